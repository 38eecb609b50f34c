/*
 * Shows one bank-card offer and lets a logged-in user save it. The caller leaves a BankCoupon list
 * in Cache under "coupon" and the chosen index under "position"; both entries are read and left in
 * place. onCreate resolves the offer and closes the screen when it cannot, then fills the title
 * and description. initFavButton then either shows the offer as already stored, when the caller
 * set "fav", or wires a click. That click saves the offer locally and then syncs it to the server
 * on a background thread.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.BankCoupon;
import com.belrenor.protocol.json.BankCouponDetail;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

/**
 * 银行卡优惠: one bank-card offer of a merchant, handed over in Cache "coupon" (BankCoupon) and
 * "position". It can be saved to favourites as type 3 (the 卡优惠 tab of the favourites).
 */
public class BankCouponDetailActivity extends BaseActivity {

	/**
	 * The offer being shown. It stays null when the Cache entries are missing, of another type, or
	 * point outside details, and onCreate then finishes before any view uses it.
	 */
	private BankCouponDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_detail);
		Object coupon = Cache.getCache("coupon");
		Object position = Cache.getCache("position");
		// Example: with three details, position 2 picks the last one, while 3 or -1 leaves detail
		// null.
		if (coupon instanceof BankCoupon && position instanceof Integer
				&& (Integer) position >= 0 && (Integer) position < ((BankCoupon) coupon).details.size()) {
			detail = ((BankCoupon) coupon).details.get((Integer) position);
		}
		if (detail == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.title_text)).setText(detail.getBank());
		((TextView) findViewById(R.id.description)).setText(detail.discount);
		initFavButton();
	}

	private void initFavButton() {
		final ImageView favButton = (ImageView) findViewById(R.id.favorite_ImageView);
		// A non-null "fav" means the offer was opened from the favourites: stored already.
		if (Cache.remove("fav") != null) {
			favButton.setImageResource(R.drawable.ticket_stored);
			favButton.setEnabled(false);
			return;
		}
		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userId = SharePersistent.getPerference(BankCouponDetailActivity.this,
						"customer_id");
				// Without a stored customer id the tap only opens the login screen, and the user
				// must tap again after logging in.
				if (StringUtils.isEmpty(userId)) {
					startActivityForResult(new Intent(BankCouponDetailActivity.this,
							LoginActivity.class), 0);
					return;
				}
				GenericDAO dao = GenericDAO.getInstance(BankCouponDetailActivity.this);
				// The local check stops a second tap from storing the same offer twice; only a new
				// entry is also sent to the server.
				if (dao.containsFav(3, detail)) {
					Toast.makeText(BankCouponDetailActivity.this, "该优惠已存在", Toast.LENGTH_SHORT).show();
					return;
				}
				dao.saveFav(3, detail);
				Toast.makeText(BankCouponDetailActivity.this, "已添加到收藏夹", Toast.LENGTH_SHORT).show();
				// Synced to the server's favourites as type 5, the type the favourites list
				// deletes for bank offers; the result is not needed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Param params = new Param();
						params.append("userId", userId).append("resourceId", String.valueOf(detail.id))
								.append("type", "5");
						CProtocol cp = ProtocolHelper.storeUpRequest(BankCouponDetailActivity.this,
								params, false);
						cp.startTransForUserGet(new Protocol.OnJsonProtocolResult() {
							@Override
							public void onResult(String url, Object o) {
							}

							@Override
							public void onException(String url, Exception e) {
							}
						}, params);
					}
				}).start();
			}
		});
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
