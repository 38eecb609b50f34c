/*
 * Posts a comment and star rating for the merchant in the extra shop_id. onClick sends logged-out
 * users to LoginActivity and checks that there is text and at least one star. It then sends the
 * request through ProtocolHelper.addComment, and the callbacks turn the reply into a message code
 * for handler on the main thread. On success the handler asks the CouponDetailView left in Cache
 * under "coupondetail" to reload, sets result 1 and closes.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.CouponDetailView;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.CommentResponse;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

/**
 * 评价: a comment with 1 to 5 stars on the merchant of the extra shop_id. The server keeps it and
 * lists it first among the merchant's comments.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes the protocol callbacks send to handler.
	 */
	private final int COMMENT_SUCCESS = 1;
	private final int COMMENT_FAILURE = 2;
	private final int COMMENT_EXCEPTION = 3;

	private String shopId;
	private EditText commentField;
	private RatingBar ratingBar;
	/**
	 * Set by onResult before its message is sent, then read by handler for the score and message.
	 */
	private CommentResponse commentResponse;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMENT_SUCCESS:
				String str = "评价成功";
				// For example, a score of 3 gives "评价成功，积分+3"; a score of 0 or less shows only the
				// first part.
				if (commentResponse.score > 0) {
					str = str + "，积分+" + commentResponse.score;
				}
				Toast.makeText(CommentActivity.this, str, Toast.LENGTH_LONG).show();
				// The merchant's page that opened this one shows the newest comment again.
				Object obj = Cache.remove("coupondetail");
				if (obj instanceof CouponDetailView) {
					((CouponDetailView) obj).getCommentNew();
				}
				// A caller that started this screen for a result can test for 1 to know a comment
				// was added.
				setResult(1);
				finish();
				break;
			case COMMENT_FAILURE:
				DialogHelper.commonDialog(commentResponse.message);
				break;
			case COMMENT_EXCEPTION:
				Toast.makeText(CommentActivity.this, "网络请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		shopId = getIntent().getStringExtra("shop_id");
		((TextView) findViewById(R.id.title_text)).setText("评价");
		commentField = (EditText) findViewById(R.id.comment_field);
		ratingBar = (RatingBar) findViewById(R.id.edit_ratingBar);
		findViewById(R.id.comment_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String cid = SharePersistent.getPerference(this, "customer_id");
		if (StringUtils.isEmpty(cid)) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		String content = commentField.getText().toString().trim();
		// The rating is truncated to whole stars, so 0.5 becomes 0 and is refused below.
		int star = (int) ratingBar.getRating();
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
		} else if (star < 1) {
			Toast.makeText(this, "请给商家评分", Toast.LENGTH_LONG).show();
		} else {
			Param params = new Param();
			params.append("cid", cid).append("content", content).append("star", String.valueOf(star));
			CProtocol cp = ProtocolHelper.addComment(this, shopId, params, "add_comment", false);
			cp.startTransForUser(new Protocol.OnJsonProtocolResult(CommentResponse.class) {
				@Override
				public void onResult(String url, Object o) {
					// A null reply is treated like a failed request, not a refusal.
					if (o == null) {
						handler.sendEmptyMessage(COMMENT_EXCEPTION);
						return;
					}
					commentResponse = (CommentResponse) o;
					// Code 0 means success; any other code shows the server's message in a dialog.
					handler.sendEmptyMessage(commentResponse.code == 0 ? COMMENT_SUCCESS
							: COMMENT_FAILURE);
				}

				@Override
				public void onException(String url, Exception e) {
					handler.sendEmptyMessage(COMMENT_EXCEPTION);
				}
			}, params);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
