/*
 * Sends a check-in for the merchant whose id, name, address and picture come in the starting
 * intent. onClick gathers the stored customer id, the shop id, the city, the typed text, the flag
 * extra and the last known position. It then posts them on a background thread, which keeps the
 * parsed CheckIn in a field and sends an outcome code to handler. handler runs on the main thread
 * and shows a toast, a dialog, or opens CheckInSucessActivity. Logged-out users are sent to
 * LoginActivity instead.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.BaseParamProvider;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.checkin.bean.CheckIn;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.net.NetManger;
import com.belrenor.movie.net.ParseManger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 签到: checks the user in at the merchant of the extra shopid, with a few optional words. The
 * check-in then shows in the merchant's check-in list and icons.
 */
public class CheckInActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes the worker thread sends to handler; only these three are acted on.
	 */
	private final int CHECKIN_SUCCESS = 1;
	private final int CHECKIN_FAILURE = 2;
	private final int CHECKIN_EXCEPTION = 3;

	private String shopid;
	/**
	 * Sent unchanged as the request's flag; it is 0 when the starter gave none.
	 */
	private int flag;
	private EditText editText;
	/**
	 * Written by the worker before it sends its message, and read by handler for the score and the
	 * failure text.
	 */
	private CheckIn checkIn;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECKIN_SUCCESS:
				String str = "签到成功";
				// The score is added only when positive; for example, a score of 5 gives
				// "签到成功，积分+5".
				if (checkIn.getScore() > 0) {
					str = str + "，积分+" + checkIn.getScore();
				}
				Toast.makeText(CheckInActivity.this, str, Toast.LENGTH_LONG).show();
				startActivity(new Intent(CheckInActivity.this, CheckInSucessActivity.class));
				finish();
				break;
			case CHECKIN_FAILURE:
				// A refused check-in shows the server's own message.
				DialogHelper.commonDialog(checkIn.getMessage());
				break;
			case CHECKIN_EXCEPTION:
				Toast.makeText(CheckInActivity.this, "网络请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in);
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		flag = intent.getIntExtra("flag", 0);
		((TextView) findViewById(R.id.title_text)).setText("签到");
		((TextView) findViewById(R.id.detail_name)).setText(intent.getStringExtra("name"));
		((TextView) findViewById(R.id.detail_address)).setText(intent.getStringExtra("address"));
		editText = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.checkin_now).setOnClickListener(this);
		String shopUrl = intent.getStringExtra("shop_url");
		if (!StringUtils.isEmpty(shopUrl)) {
			final ImageView image = (ImageView) findViewById(R.id.shop_image);
			// loadDrawable may return an image at once or deliver it later through the callback.
			// Both paths set the view, and the callback ignores a null image.
			Bitmap bitmap = AsyncImageLoader.loadDrawable(shopUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						image.setImageBitmap(imageDrawable);
					}
				}
			});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final String cid = SharePersistent.getPerference(this, "customer_id");
		if (StringUtils.isEmpty(cid)) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("cid", cid);
		map.put("sid", shopid);
		map.put("c", MapUtil.getCity(this));
		map.put("content", editText.getText().toString().trim());
		map.put("flag", String.valueOf(flag));
		// The user's own position when it is known.
		if (AroundActivity.location != null) {
			map.put("x", String.valueOf(AroundActivity.location.lon));
			map.put("y", String.valueOf(AroundActivity.location.lat));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// BaseParamProvider's parameters go on the query string, and the map is passed
				// separately to doPost.
				String url = APIConstants.CHECKIN + "?" + BaseParamProvider.getParam();
				String response = NetManger.doPost(url, map, CheckInActivity.this);
				ResultData data = ParseManger.getCheckInData(response);
				// A failed request, an unparsable reply and an empty list all count as a network
				// failure rather than a server refusal.
				if (data == null || data.getArrayList() == null || data.getArrayList().isEmpty()) {
					handler.sendEmptyMessage(CHECKIN_EXCEPTION);
					return;
				}
				checkIn = (CheckIn) data.getArrayList().get(0);
				// Code 0 means success; any other code shows the server's message.
				handler.sendEmptyMessage(checkIn.getCode() == 0 ? CHECKIN_SUCCESS : CHECKIN_FAILURE);
			}
		}).start();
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
