/*
 * Lets the user post a coupon's text and picture to QQ Zone, or sends them to the QQ login screen
 * first. initUI takes the ticket id, image URL and text that were left in Cache, shows them and
 * loads a 400x400 preview. A submit click with a stored open id and access token sends them
 * through TencentOpenAPI.addShare while a progress dialog shows, and the static handler closes
 * that dialog and shows a toast. Without credentials, or after a login click, control passes to
 * TencentQQActivity.
 */
package com.belrenor.coupon.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.image.ImageProtocol;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.http.Callback;
import com.tencent.weibo.utils.Cache;

import java.net.URLEncoder;

public class TecentQQShareActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText contentText;
	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	private Integer ticketId;
	private String image;
	private String content;
	private String imgUrl;

	/**
	 * Only ordinal() is used, as the what code of handler messages, so sender and handler agree as
	 * long as the two values keep their order.
	 */
	private enum Share {
		SHARE_SUCCESS, SHARE_FAIURE
	}

	/**
	 * Static so the share callback can reach it; it checks the static dialog, so a message that
	 * arrives after the dialog is gone shows no toast.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Share.SHARE_SUCCESS.ordinal()) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						Toast.makeText(ActivityManager.getCurrent(),
								"分享成功", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == Share.SHARE_FAIURE.ordinal()) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						Toast.makeText(ActivityManager.getCurrent(),
								"网络异常，请稍后重试。", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Shared by all instances and replaced on each submit, so the static handler dismisses the
	 * dialog of the latest share.
	 */
	private static ProgressDialog dialog = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String open_id = SharePersistent.getInstance().get("QQ_OPEN_ID");
			String access_token = SharePersistent.getInstance().get(
					"QQ_ACCESS_TOKEN");

			// Both stored values must be non-empty; if either is missing, the user is sent to log
			// in instead of sharing.
			if (!StringUtils.isEmpty(open_id)
					&& !StringUtils.isEmpty(access_token)) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "示例优惠站");
				bundle.putString("url", "http://www.coupon-site.example");
				// What the box holds now, with the user's edits.
				bundle.putString("summary", contentText.getText().toString());
				bundle.putString("images", imgUrl);
				bundle.putString("type", "4");

				dialog = DialogHelper.getProgressBar("正在发送QQ空间信息，请稍候...");
				dialog.show();
				TencentOpenAPI.addShare(access_token, "YOUR_QQ_APP_ID", open_id,
						bundle, new Callback() {
							@Override
							public void onFail(int ret, String msg) {
								handler.sendEmptyMessage(Share.SHARE_FAIURE
										.ordinal());
							}

							@Override
							public void onSuccess(Object obj) {
								handler.sendEmptyMessage(Share.SHARE_SUCCESS
										.ordinal());
								// The handler reaches the dialog through the static field rather
								// than this activity, so the message posted above is still handled
								// after finish.
								finish();
							}
						});

			} else {
				Intent itent = new Intent(this, TencentQQActivity.class);
				startActivity(itent);
				finish();
			}
			break;
		case R.id.login:// 登录操作绑定
			// Dropping the stored open id and token makes TencentQQActivity fail its credential
			// check and start a fresh authorisation.
			SharePersistent.getInstance().removePerference(
					ActivityManager.getCurrent(),
					TencentQQActivity.OPENID);
			SharePersistent.getInstance().removePerference(
					ActivityManager.getCurrent(),
					TencentQQActivity.ACCESSTOKEN);
			Cache.put("weibo_ticket_id", ticketId);
			// The picture and the text as shown, so the reopened screen shows them again.
			Cache.put("weibo_group_id", imgUrl);
			Cache.put("weibo_content", contentText.getText().toString());
			Intent itent = new Intent(this, TencentQQActivity.class);
			startActivity(itent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();

		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		submit.setText("发布到QQ空间");

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("分享到QQ空间");

		View view = findViewById(R.id.login);
		view.setOnClickListener(this);

	}

	@Override
	public void finish() {
		super.finish();
	}

	private void initUI() {
		setContentView(R.layout.tencent_weibo);
		contentText = (EditText) findViewById(R.id.content);
		// remove rather than get, so each cached value serves one opening only and a later share
		// screen starts empty unless it is refilled.
		ticketId = (Integer) Cache.remove("weibo_ticket_id");
		imgUrl = (String) Cache.remove("weibo_group_id");
		content = (String) Cache.remove("weibo_content");
		contentText.setText(content);
		// A ticket id wins over a cached image URL: with id 42, the preview and the shared picture
		// both become the image endpoint with id=42, whatever URL was cached.
		if (ticketId != null) {
			imgUrl = "http://www.coupon-site.example/vlife/image?id=" + ticketId;
			loadImage(imgUrl);
		} else if (imgUrl != null) {
			loadImage(imgUrl);
		}
	}

	private void loadImage(String imgUrl) {
		ImageView img = (ImageView) findViewById(R.id.image);
		img.setVisibility(View.VISIBLE);
		// The picture URL is passed encoded as the u parameter, so its own ? and & characters
		// don't split the outer query.
		String url = "http://www.coupon-site.example/tuan/viewimage?u="
				+ URLEncoder.encode(imgUrl)
				+ "&w=400&h=400";
		ImageProtocol imgProtocol = new ImageProtocol(this, url);
		imgProtocol.startTrans(img);
	}
}
