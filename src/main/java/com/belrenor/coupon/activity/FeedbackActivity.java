/*
 * Sends the feedback text and an optional contact to the server's feedback operation, with
 * error_category 0. sendFeedback checks the text, shows the progress dialog and starts the
 * request. Both callbacks store the reply and send a message code to handler. handler dismisses
 * the dialog, then either thanks the user and closes or shows the reason for the failure.
 */
package com.belrenor.coupon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.Param;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.CommentResponse;
import com.belrenor.protocol.json.Protocol;
import com.umeng.analytics.MobclickAgent;

/**
 * App feedback (options menu item 4). The text goes to the server's "feedback" operation, the one
 * ErrorReportActivity uses, without an item_id.
 */
public class FeedbackActivity extends BaseActivity {

	private EditText contentEt, mailEt;
	/**
	 * Created once in onCreate and shown only while a request is open; handler dismisses it on
	 * every outcome.
	 */
	private ProgressDialog pd;
	private CommentResponse commentResponse;
	/**
	 * Message codes for handler; any code other than ACCESSSUCCESS is treated as a failure.
	 */
	private final int ACCESSSUCCESS = 3;
	private final int ACCESSFAILURE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		((TextView) findViewById(R.id.title_text)).setText("意见反馈");
		contentEt = (EditText) findViewById(R.id.feedback_field);
		mailEt = (EditText) findViewById(R.id.mail_field);
		findViewById(R.id.submit_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		pd = DialogHelper.getProgressBarNoShow("正在提交，请稍候...");
	}

	private void sendFeedback() {
		String content = contentEt.getText().toString().trim();
		// The content is required; the contact may stay empty.
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		pd.show();
		Param params = new Param();
		params.append("content", content).append("contact", mailEt.getText().toString().trim())
				.append("error_category", "0");
		new CProtocol(this, null, "feedback", params, false).startTrans(
				new Protocol.OnJsonProtocolResult(CommentResponse.class) {
					@Override
					public void onResult(String url, Object object) {
						commentResponse = (CommentResponse) object;
						// A null reply or a non-zero code both count as failure.
						handler.sendEmptyMessage(commentResponse != null && commentResponse.code == 0
								? ACCESSSUCCESS : ACCESSFAILURE);
					}

					@Override
					public void onException(String url, Exception e) {
						// Cleared so the dialog falls back to the generic text instead of an older
						// reply's message.
						commentResponse = null;
						handler.sendEmptyMessage(ACCESSFAILURE);
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == ACCESSSUCCESS) {
				Toast.makeText(FeedbackActivity.this, "感谢您的反馈!", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// The server's message is shown when there is one; with no reply or an empty
				// message the generic network text is used.
				String message = commentResponse == null || StringUtils.isEmpty(commentResponse.message)
						? "由于网络原因提交失败，请您稍候再试!" : commentResponse.message;
				new AlertDialog.Builder(FeedbackActivity.this).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		}
	};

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
