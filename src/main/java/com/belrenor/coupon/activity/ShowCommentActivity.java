/*
 * Lists a merchant's comments and offers buttons to write a comment or report an error.
 * loadComments fetches the list off the main thread and posts it to the handler, which replaces
 * the adapter's data and toggles the empty text. Both child screens start for a result, and result
 * code 1 from either one reloads the list.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Comment;
import com.belrenor.protocol.json.CommentResponse;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价列表: the comments on the merchant of the extra shop_id, newest first. From here the user
 * writes a comment or reports an error, and the list reloads when either succeeds.
 */
public class ShowCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for the handler: a fetched list or a failed fetch.
	 */
	private final int GET_COMMENTS = 1;
	private final int GET_COMMENTEXCEPTION = 2;

	private String shopId;
	/**
	 * The adapter's backing list, changed only in the handler on the main thread.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentAdapter adapter;
	private TextView noResultText;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_COMMENTS:
				comments.clear();
				// A reply replaces the whole list, so a reload after a new comment shows no
				// duplicates.
				comments.addAll((List<Comment>) msg.obj);
				adapter.notifyDataSetChanged();
				noResultText.setText("还没有人评论");
				// The empty text is set again here because an earlier failure may have replaced
				// it.
				noResultText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case GET_COMMENTEXCEPTION:
				// The last shown comments stay on screen under the error text.
				noResultText.setText("未取到数据，请检查网络是否正常！");
				noResultText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_comment);
		shopId = getIntent().getStringExtra("shop_id");
		Object detail = Cache.getCache("coupondetail");
		TextView title = (TextView) findViewById(R.id.title_text);
		// The title is the cached coupon detail's name when that entry holds a CouponDetail, else
		// a fixed label.
		title.setText(detail instanceof CouponDetail ? ((CouponDetail) detail).name : "评价");
		noResultText = (TextView) findViewById(R.id.no_result_text);
		adapter = new CommentAdapter();
		((ListView) findViewById(R.id.comment_listview)).setAdapter(adapter);
		findViewById(R.id.comment_button).setOnClickListener(this);
		findViewById(R.id.feedback_button).setOnClickListener(this);
		// The first load starts here. Later loads come only from onActivityResult.
		loadComments();
	}

	private void loadComments() {
		Param params = new Param();
		CProtocol cp = ProtocolHelper.addComment(this, shopId, params, "get_commentnew", false);
		cp.startTransForUserGet(new Protocol.OnJsonProtocolResult(CommentResponse.class) {
			@Override
			public void onResult(String url, Object o) {
				// A null parse result is treated the same as a network failure.
				if (o == null) {
					handler.sendEmptyMessage(GET_COMMENTEXCEPTION);
				} else {
					handler.obtainMessage(GET_COMMENTS, ((CommentResponse) o).commentList)
							.sendToTarget();
				}
			}

			@Override
			public void onException(String url, Exception e) {
				handler.sendEmptyMessage(GET_COMMENTEXCEPTION);
			}
		}, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_button:
			// No stored customer id means not logged in: the login screen opens instead. Nothing
			// reloads after the login, since it is not started for a result.
			if (StringUtils.isEmpty(SharePersistent.getPerference(this, "customer_id"))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, CommentActivity.class);
				intent.putExtra("shop_id", shopId);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.feedback_button:
			Intent intent = new Intent(this, ErrorReportActivity.class);
			intent.putExtra("id", shopId);
			// item_type 0 with this shop id as id.
			intent.putExtra("item_type", 0);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the comment and the error report answer 1 when the server took them.
		if (resultCode == 1) {
			loadComments();
		}
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through convertView; every field is set again on each call so no old
		 * data stays.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.show_comment_item, null);
			}
			Comment comment = comments.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(comment.name);
			((RatingBar) convertView.findViewById(R.id.item_rating)).setRating(comment.starNum);
			((TextView) convertView.findViewById(R.id.date)).setText(comment.date);
			((TextView) convertView.findViewById(R.id.content)).setText(comment.content);
			return convertView;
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
