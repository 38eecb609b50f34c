/*
 * Shows the account tab, with either the login entries or the user header. Which one shows depends
 * on a stored customer id, checked on every resume and on login and logout broadcasts. When the
 * user is logged in, refresh starts the auto-login refresh through ThreadManger, and
 * onCallbackFromThread fills the header from its reply. Every row in ROWS shares one click
 * handler, which picks a target screen and sends logged-out users to LoginActivity for rows that
 * need an account. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.belrenor.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.json.User;
import com.belrenor.protocol.json.UserSignShopCompoent;

/**
 * Tab 5 of MainActivity, "我的豆角": logged out, the login and sign-up entries; logged in, the
 * user's name, level, points and counts (task 40). Its rows open the user's own screens.
 */
public class BelrenorActivity extends BaseActivity implements View.OnClickListener, ThreadCallBack {

	/**
	 * Each id must exist in the belrenor layout, since onCreate sets the listener without a null
	 * check. R.id.apps is the only one not named in onClick's switch, so it reaches the default
	 * branch.
	 */
	private static final int[] ROWS = { R.id.store_img, R.id.store_text, R.id.order_history,
			R.id.mylike, R.id.savemoney_trace, R.id.myshop_layout, R.id.mark_history,
			R.id.setting_user_button, R.id.invite_btn, R.id.apps,
			R.id.logindoujiao_layout, R.id.registerdoujiao_layout };
	private View loginLayout, userInfo;
	private TextView nameTv, levelTv, markTv, signTv, likeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.belrenor);
		loginLayout = findViewById(R.id.tab_login_reg_layout);
		userInfo = findViewById(R.id.userinfo);
		nameTv = (TextView) findViewById(R.id.user_name);
		levelTv = (TextView) findViewById(R.id.level_left);
		markTv = (TextView) findViewById(R.id.name_mark);
		signTv = (TextView) findViewById(R.id.sign_text);
		likeTv = (TextView) findViewById(R.id.like_text);
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		// Both actions go to the same receiver, which only calls refresh, so the header follows
		// whichever one happened.
		IntentFilter filter = new IntentFilter("belrenor.loginOn");
		filter.addAction("belrenor.logoff");
		registerReceiver(receiver, filter);
	}

	/** Log-in and log-out (MainActivity's menu) change the header while this tab shows. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** The same instance comes back on every tab switch, so the header follows the login here. */
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		String cid = SharePersistent.getPerference(this, "customer_id");
		// isEmpty covers both a missing and an empty id, so a cleared preference counts as logged
		// out.
		if (StringUtils.isEmpty(cid)) {
			loginLayout.setVisibility(View.VISIBLE);
			userInfo.setVisibility(View.GONE);
		} else {
			loginLayout.setVisibility(View.GONE);
			userInfo.setVisibility(View.VISIBLE);
			// The header keeps the text of the last result until the reply arrives. The query
			// carries only the cid.
			ThreadManger.exeTask(this, APIConstants.AUTOLOGIN_FRESH, null, APIConstants.AUTOLOGINOR_REFRESH + "?cid=" + cid, false);
		}
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// Replies for other task ids, a null result or an empty list leave the header unchanged.
		if (taskId != 40 || resultData == null || resultData.getArrayList().isEmpty()) {
			return;
		}
		UserSignShopCompoent info = (UserSignShopCompoent) resultData.getArrayList().get(0);
		User user = info.getUser();
		// A non-zero code or a missing user also keeps the old text.
		if (info.getRequestState().getCode() != 0 || user == null) {
			return;
		}
		nameTv.setText(user.customername);
		levelTv.setText(user.levelName);
		// A null mark is shown as 0, giving "积分：0".
		markTv.setText("积分：" + (user.mark == null ? 0 : user.mark));
		signTv.setText("签到 " + info.getSignNumber());
		likeTv.setText("喜欢 " + info.getLikeNumber());
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		// Most rows need an account; the cases that set this to false open their screen for
		// anyone.
		boolean needLogin = true;
		switch (v.getId()) {
		case R.id.logindoujiao_layout: target = LoginActivity.class; break;
		case R.id.registerdoujiao_layout: target = RegisterActivity.class; needLogin = false; break;
		// favourites and orders show their own login button
		case R.id.store_img:
		case R.id.store_text: target = MyStoreActivity.class; needLogin = false; break;
		case R.id.order_history: target = MyOrdersActivity.class; needLogin = false; break;
		case R.id.mylike: target = MyLikesActivity.class; break;
		case R.id.savemoney_trace: target = MySaveTraceActivity.class; break;
		case R.id.myshop_layout: target = MyShopsActivity.class; break;
		case R.id.mark_history: target = MarkHistoryActivity.class; break;
		case R.id.setting_user_button: target = EditUserDataActivity.class; break;
		case R.id.invite_btn: target = InviteActivity.class; break;
		default: target = AppActivity.class; needLogin = false; break;
		}
		// Example: a logged-out tap on mylike opens LoginActivity instead of MyLikesActivity,
		// while order_history still opens MyOrdersActivity.
		if (needLogin && StringUtils.isEmpty(SharePersistent.getPerference(this, "customer_id"))) {
			target = LoginActivity.class;
		}
		startActivity(new Intent(this, target));
	}

	/** BACK belongs to MainActivity, which closes the shake page, the cover, then asks to quit. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skipping super for BACK keeps the Activity's default handling from closing this tab, and
		// returning false reports the key as unhandled here.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The key-up half gets the same treatment, so neither half of a BACK press reaches the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(keyCode, event);
	}
}
