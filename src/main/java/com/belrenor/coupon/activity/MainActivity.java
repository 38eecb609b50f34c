package com.belrenor.coupon.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.android.net.BaseParamProvider;
import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.PhoneUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.UserConfig;
import com.belrenor.coupon.view.ShakeHelper;
import com.belrenor.movie.common.AppContext;
import com.belrenor.protocol.CommonProtocolHelper;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.CheckVersionResponse;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.push.NotificationService;
import com.belrenor.update.AppUpdateHelper;
import com.tencent.weibo.utils.Cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hosts five tabs as child activities inside this ActivityGroup. Each tab has a fixed id,
 * "subActivity1" to "subActivity5", and its decor view is placed in container.
 * BaseActivity.segmentPosition (0 to 4) records the current tab, and onResume rebuilds the screen
 * from it, so every tab switch must update it.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {

	private ImageView aroundImageView, youhuiImageView, searchImageView,
			tuanImageView, myImageView;
	private LinearLayout container;
	private LinearLayout linearlayout01;

	public static int DIALOG_LOCATION = 100;
	public static int DIALOG_QUIT = 101;

	private boolean loginChecked = false;
	private Window subActivity;
	private RelativeLayout location_layout;
	View around_layout, search_layout, tuan_layout, youhui_layout, my_layout;

	public MainActivity() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActivityManager.push(this);
		setContentView(R.layout.main);
		BaseParamProvider.initParam(this);

		Intent pushService = new Intent(this, NotificationService.class);
		startService(pushService);

		// The address view is published before any location request, because requestLocation hands
		// it to MapUtil.regist.
		AroundActivity.addressTv = (TextView) findViewById(R.id.location);
        initBottomBar();
		container = (LinearLayout) this.findViewById(R.id.LinearLayout);
		linearlayout01 = (LinearLayout) findViewById(R.id.linearlayout01);
		location_layout=(RelativeLayout) findViewById(R.id.location_layout);
		// initSearch uses container and location_layout, so it must stay after the lookups above.
		initSearch();
		// The guest registration does blocking network I/O in doPost, so it runs off the main
		// thread. Its response is not used.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = getActivateParam();
				CProtocol cProtocol = new CProtocol(null, null,
						"guest_register", null);
				String requestUrl = cProtocol.getUrl();
				doPost(requestUrl, params, MainActivity.this);
			}
		}).start();
		// The city list is loaded only when nothing is cached yet, and on a background thread.
		if (GenericDAO.list.isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					GenericDAO.initCityList(MainActivity.this);
				}
			}).start();
		}
		// The city-change prompt appears only when a GPS city is stored and it differs from the
		// chosen city.
		String gpsCity = SharePersistent.get("gps_city");
		if (!StringUtils.isEmpty(gpsCity)) {
			String city = SharePersistent.get("city_name");
			if (!StringUtils.equals(gpsCity, city)) {
				MapUtil.showCityChanged(gpsCity, this);
			}
		}
		Browsers.clearCache = true;
		if (AroundActivity.location == null) {
			requestLocation();
		}
	}

	private void requestLocation() {
		if (AroundActivity.location == null) {
			// The flag is set before registering so the thread in onResume does not start a second
			// registration. It is cleared only when the observer accepts a fix.
			AroundActivity.locationing = true;
			MapUtil.regist(ob, handler, AroundActivity.addressTv, this);
		}
	}

	private MapUtil.LocationObserver ob = new MapUtil.LocationObserver() {
		@Override
		public void onLocationChanged(MapUtil.LatAndLon location) {
			try {
				// A null location is ignored and leaves locationing true.
				if (location != null) {
					MapUtil.LatAndLon old = AroundActivity.location;
					// ignore movements smaller than about 0.001 degrees
					if (old != null
							&& Math.abs(old.lat - location.lat) < 0.001
							&& Math.abs(old.lon - location.lon) < 0.001) {
						return;
					}
					AroundActivity.location = location;
					AppContext.lat = location.lat;
					AppContext.lon = location.lon;
					AroundActivity.locationing = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed() {
			handler.sendEmptyMessage(3);
		}
	};

	private void initBottomBar() {		
		around_layout=this.findViewById(R.id.around_layout);
		around_layout.setOnClickListener(this);
		youhui_layout=this.findViewById(R.id.youhui_layout);
		youhui_layout.setOnClickListener(this);
		search_layout=this.findViewById(R.id.search_layout);
		search_layout.setOnClickListener(this);
		tuan_layout=this.findViewById(R.id.tuan_layout);
		tuan_layout.setOnClickListener(this);
		my_layout=this.findViewById(R.id.my_layout);
		my_layout.setOnClickListener(this);
		aroundImageView = (ImageView) findViewById(R.id.around_image);
		youhuiImageView = (ImageView) findViewById(R.id.youhui_image);
		searchImageView = (ImageView) findViewById(R.id.search_image);
		tuanImageView = (ImageView) findViewById(R.id.tuan_image);
		myImageView = (ImageView) findViewById(R.id.my_image);
	}

	/**
	 * Accepts either a bar view id (from onClick) or a segment index 0 to 4 (from onResume), and
	 * applies the same highlighting for both. Duplicate case labels would not compile, so the ids
	 * never equal 0 to 4. Any other value leaves the icons unchanged.
	 */
	private void setBottomBarState(int id) {
		switch (id) {
		case R.id.around_layout:
			aroundImageView.setBackgroundResource(R.drawable.around);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan_blue);
			break;
		case R.id.tuan_layout:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan);
			myImageView.setBackgroundResource(R.drawable.quan_blue);
			break;
		case R.id.youhui_layout:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan_blue);
			break;

		case R.id.search_layout:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan_blue);
			break;
		case R.id.my_layout:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan);

			break;
		case 0:
			aroundImageView.setBackgroundResource(R.drawable.around);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan_blue);

			break;
		case 1:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan_blue);

			break;
		case 2:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan_blue);

			break;
		case 3:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan);
			myImageView.setBackgroundResource(R.drawable.quan_blue);

			break;

		case 4:
			aroundImageView.setBackgroundResource(R.drawable.around_blue);
			linearlayout01.setBackgroundDrawable(null);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			youhuiImageView.setBackgroundResource(R.drawable.recommend_blue);
			searchImageView.setBackgroundResource(R.drawable.search_blue);
			tuanImageView.setBackgroundResource(R.drawable.tuan_blue);
			myImageView.setBackgroundResource(R.drawable.quan);

			break;

		default:

			break;
		}

	}

	/**
	 * The first tab shown is search, index 2. onResume then clears the container and adds the tab
	 * again from segmentPosition.
	 */
	private void initSearch() {
		BaseActivity.segmentPosition = 2;
		location_layout.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		// Reusing the same id lets LocalActivityManager resume the running child for an equal
		// intent instead of creating a second one.
		Window subActivity = getLocalActivityManager().startActivity(
				"subActivity3", intent);
		container.addView(subActivity.getDecorView());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		ActivityManager.push(this);

		// The version check runs only on the first resume. The field first is declared further
		// down.
		if (first) {
			first = false;
			checkVersion();
		}

		setBottomBarState(BaseActivity.segmentPosition);

		// Cleared before adding so the container holds exactly one child decor view.
		container.removeAllViews();

		if (BaseActivity.segmentPosition == 0) {
			Intent intent = new Intent();
			location_layout.setVisibility(View.VISIBLE);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			intent.setClass(this, AroundActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity1",
					intent);
			container.addView(subActivity.getDecorView());

		} else if (BaseActivity.segmentPosition == 1) {
			Intent intent = new Intent();
			location_layout.setVisibility(View.GONE);
			intent.setClass(this, YouhuiActivity.class);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			subActivity = getLocalActivityManager().startActivity("subActivity2",
					intent);
			container.addView(subActivity.getDecorView());

		} else if (BaseActivity.segmentPosition == 2) {
			location_layout.setVisibility(View.GONE);
			Intent intent = new Intent();
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			intent.setClass(this, SearchActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity3",
					intent);
			container.addView(subActivity.getDecorView());
		} else if (BaseActivity.segmentPosition == 3) {
			Intent intent = new Intent();
			location_layout.setVisibility(View.GONE);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			intent.setClass(this, GroupActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity4",
					intent);
			container.addView(subActivity.getDecorView());
		} else if (BaseActivity.segmentPosition == 4) {
			Intent intent = new Intent();
			location_layout.setVisibility(View.GONE);
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
			intent.setClass(this, BelrenorActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity5",
					intent);
			container.addView(subActivity.getDecorView());
		}

		if (BaseActivity.segmentPosition == 0) {
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
		} else {
			linearlayout01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_bg));
		}

		// Refreshes the address off the main thread. A new location request starts only when there
		// is no fix and none is in progress. Otherwise it reverse-geocodes only if no address is
		// cached and MapUtil is initialised.
		new Thread() {
			@Override
			public void run() {
				if (Cache.getCache("gps_address") != null) {
					MapUtil.updateAddress(AroundActivity.addressTv, handler);
				}
				if (AroundActivity.location == null && !AroundActivity.locationing) {
					requestLocation();
				} else {
					if (Cache.getCache("gps_address") != null) {
						MapUtil.updateAddress(AroundActivity.addressTv, handler);
					} else {
						if (MapUtil.isInited()) {
							MapUtil.reverseGeoCode(handler, AroundActivity.addressTv,
									MainActivity.this);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * On the search tab, back first hides the shake view, then
	 * the cover, and only then asks to quit. Back is consumed. Other keys return false without
	 * calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (BaseActivity.segmentPosition == 2) {
				if (ShakeHelper.canShake) {
					ShakeHelper.showShake(0);
				} else {
					if (SearchActivity.cover.getVisibility() == View.VISIBLE) {
						SearchActivity.cover.setVisibility(View.GONE);
					} else {
						showDialog(DIALOG_QUIT);
					}
				}
			} else {
				showDialog(DIALOG_QUIT);
			}

			flag = true;
		}
		return flag;
	}

	/**
	 * Confirming calls finish, which also ends the process.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_QUIT) {
			return new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("是否退出折扣宝？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Offers an update only while no download is in progress (state STOP). R.string.version must
	 * parse as an int. A bad value throws, is caught, and no prompt is shown. For example, local
	 * 41 against res.ver 42 prompts, while 42 against 42 does not.
	 */
	private void checkVersion() {
		CommonProtocolHelper
				.getVersion(this)
				.startTrans(
						new Protocol.OnJsonProtocolResult(CheckVersionResponse.class) {
							@Override
							public void onResult(String taskId, Object result) {
								try {
									if (AppUpdateHelper.state == AppUpdateHelper.State.STOP) {
										final CheckVersionResponse res = (CheckVersionResponse) result;
										String currentVersion = MainActivity.this.getResources()
												.getString(R.string.version);
										int current = Integer
												.parseInt(currentVersion);
										if (current < res.ver) {
											// handler was created on the main thread with the
											// activity. Posting through it builds the dialog
											// there, whichever thread delivers the result.
											handler.post(new Runnable() {
												@Override
												public void run() {
													showUpdate(res);
												}
											});
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onException(String taskid, Exception e) {
							}
						}, 30, 3);
	}

	private void showUpdate(final CheckVersionResponse res) {
		try {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(res.title)
					.setMessage(res.desc)
					.setPositiveButton("立即升级",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The version is passed on as the decimal string of res.ver.
									downFile(res.url, "" + res.ver);
								}
							})
					.setNegativeButton("暂不更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean first = true;
	Handler handler = new Handler();

	/**
	 * Logs in only when both customer_id and unicId are stored. The weibo type may be empty.
	 */
	private void login() {
		try {
			if (!loginChecked) {
				String cid = SharePersistent.get("customer_id");
				String uid = SharePersistent.get("unicId");
				String type = SharePersistent.get("weibotype");
				if (!StringUtils.isEmpty(cid) && !StringUtils.isEmpty(uid)) {
					userLogin(cid, uid, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void userLogin(String cid, String uid, String type) {
		Param params = new Param();
		params.append("cid", cid).append("uid", uid).append("lt", type);
		ProtocolHelper.loginRequest(this, params, false).startTransForUser(
				null, params);
	}

	void downFile(String url, String version) {
		AppUpdateHelper.getInstance().preDownload(this,
				R.layout.download_apk_notification, R.id.down_pb,
				R.id.down_tv, R.id.down_img, R.drawable.icon,
				getString(R.string.app_update_failure),
				getString(R.string.app_update_success),
				getString(R.string.app_update_downloading), R.drawable.icon,
				MainActivity.class, url, version);
	}

	/**
	 * System.exit ends this process right after the activity finishes, including any background
	 * threads still running.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the search tab with shake enabled, a locked shake ignores every bar tap. Tapping search
	 * again reopens the shake view instead of reloading the tab.
	 */
	@Override
	public void onClick(View v) {

		if (BaseActivity.segmentPosition == 2 && ShakeHelper.canShake
				&& ShakeHelper.lock) {
			return;
		} else if (BaseActivity.segmentPosition == 2 && v.getId() == R.id.search_layout
				&& ShakeHelper.canShake) {
			ShakeHelper.showShake(0);
			return;
		} else {
			// Only the five bar views register this listener, so one of the cases below always
			// adds a new child after this clear.
			container.removeAllViews();
			Intent intent = new Intent();
			setBottomBarState(v.getId());
			switch (v.getId()) {
			case R.id.around_layout:
				// Each index here must match the branch in onResume that starts the same child, or
				// returning to the app shows a different tab.
				BaseActivity.segmentPosition = 0;
				location_layout.setVisibility(View.VISIBLE);
				linearlayout01.setBackgroundDrawable(null);
				linearlayout01.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.menu_bg));
				intent.setClass(this, AroundActivity.class);
				subActivity = getLocalActivityManager().startActivity(
						"subActivity1", intent);
				container.addView(subActivity.getDecorView());
				break;
			case R.id.youhui_layout:
				BaseActivity.segmentPosition = 1;
				location_layout.setVisibility(View.GONE);
				linearlayout01.setBackgroundDrawable(null);
				linearlayout01.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.menu_bg));
				intent.setClass(this, YouhuiActivity.class);
				subActivity = getLocalActivityManager().startActivity(
						"subActivity2", intent);
				container.addView(subActivity.getDecorView());
				break;

			case R.id.search_layout:
				BaseActivity.segmentPosition = 2;
				location_layout.setVisibility(View.GONE);
				linearlayout01.setBackgroundDrawable(null);
				linearlayout01.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.menu_bg));
				intent.setClass(this, SearchActivity.class);
				subActivity = getLocalActivityManager().startActivity(
						"subActivity3", intent);
				container.addView(subActivity.getDecorView());
				break;
			case R.id.tuan_layout:
				BaseActivity.segmentPosition = 3;
				location_layout.setVisibility(View.GONE);
				linearlayout01.setBackgroundDrawable(null);
				linearlayout01.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.menu_bg));
				intent.setClass(this, GroupActivity.class);
				subActivity = getLocalActivityManager().startActivity(
						"subActivity4", intent);
				container.addView(subActivity.getDecorView());
				break;
			case R.id.my_layout:
				BaseActivity.segmentPosition = 4;
				location_layout.setVisibility(View.GONE);
				linearlayout01.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.menu_bg));
				intent.setClass(this, BelrenorActivity.class);
				subActivity = getLocalActivityManager().startActivity(
						"subActivity5", intent);
				container.addView(subActivity.getDecorView());
				break;
			default:

				break;
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		menu.add(Menu.NONE, 0, 0, "设置").setIcon(
				R.drawable.menu_setting);
		menu.add(Menu.NONE, 1, 1, "城市设置").setIcon(
		R.drawable.changecity);
		if (StringUtils.isEmpty(SharePersistent.get("customer_id"))) {
			menu.add(Menu.NONE, 2, 2, "登录")
					.setIcon(R.drawable.login_menu);
		} else {
			menu.add(Menu.NONE, 2, 2, "退出登录")
					.setIcon(R.drawable.loginoff_menu);
		}
		menu.add(Menu.NONE, 3, 3, "客服电话").setIcon(
				R.drawable.phone);
		menu.add(Menu.NONE, 4, 4, "意见反馈").setIcon(
				R.drawable.feedback);
		menu.add(Menu.NONE, 5, 5, "关于").setIcon(
				R.drawable.about);
		return true;
	}

	/**
	 * Item 2 is rebuilt every time the menu opens, so its label follows the current customer_id.
	 * Item ids 0 to 5 must match the cases in onOptionsItemSelected.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(2);
		if (StringUtils.isEmpty(SharePersistent.getPerference(this,
				"customer_id"))) {
			menu.add(Menu.NONE, 2, 2, "登录")
					.setIcon(R.drawable.login_menu);
		} else {
			menu.add(Menu.NONE, 2, 2, "退出登录")
					.setIcon(R.drawable.loginoff_menu);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(MainActivity.this,
					MydoujiaoSettingActivity.class));
			break;
		case 1:
			intent.setClass(this, CityActivity.class);
			ActivityManager.getCurrent().startActivity(intent);
			break;
		case 2:
			if (StringUtils.isEmpty(SharePersistent.getPerference(this,
					"customer_id"))) {
				Intent updateIntent = new Intent(this, LoginActivity.class);
				startActivity(updateIntent);
			} else {
				// Logging out removes customer_id and broadcasts "belrenor.logoff" to listeners. It
				// also closes InviteActivity if that is the current screen.
				SharePersistent.getInstance().removePerference(this,
						"customer_id");
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction("belrenor.logoff");
				sendBroadcast(broadCastIntent);
				if (ActivityManager.getCurrent() instanceof InviteActivity) {
					ActivityManager.getCurrent().finish();
				}
			}
			break;
		case 3:
			Intent callIntent = new Intent("android.intent.action.DIAL");
			callIntent.setData(Uri.parse("tel:4001234567"));
			startActivity(callIntent);
			break;
		case 4:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case 5:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String message = "折扣宝" + "\n\n版本 "
					+ "4.2.1" + "\n\n"+"网址: http://www.coupon-app.example";

			builder.setTitle("关于");
			builder.setMessage(message);
			builder.setPositiveButton("返回",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();

			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapUtil.stop();
	}

	/**
	 * If the Wi-Fi lookup throws, mac stays null. doPost drops null or blank values, so the field
	 * is then left out of the request. The same applies to imei and channel.
	 */
	private HashMap<String, String> getActivateParam() {
		final HashMap<String, String> params = new HashMap<String, String>();
		String imei = PhoneUtil.getIMEI(this);
		String channel = UserConfig.getChannelNum(this);

		String mac = null;
		try {
			WifiManager wifi = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("imei", imei);
		params.put("ct", "0");
		params.put("chn", channel);
		params.put("ver", "4.2.1");
		params.put("mac", mac);
		params.put("os", Build.VERSION.RELEASE);
		return params;
	}

	/**
	 * Returns the response body as text, or null if building the entity, executing, or reading
	 * throws. Failures are only printed.
	 */
	public String doPost(String reqUrl, HashMap<String, String> hashMap,
			Context context) {

		HttpResponse response = null;
		InputStream content = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();

		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any exception here, including a missing mobile network entry, leaves the client
			// connecting directly.
			String net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getExtraInfo();

			if ("cmwap".equals(net)) {// connect by wap

				final Uri uri = Uri
						.parse("content://telephony/carriers/preferapn");
				Cursor mCursor = context.getContentResolver().query(uri, null,
						null, null, null);
				if (mCursor != null && mCursor.moveToFirst()) {
					String proxyStr = mCursor.getString(mCursor
							.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						// The proxy port is always 80. Only the host comes from the preferred APN.
						HttpHost proxy = new HttpHost(proxyStr, 80);
						httpclient.getParams().setParameter(
								ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
				}
			}
		} catch (Exception e) {
		}

		ArrayList<org.apache.http.message.BasicNameValuePair> pairs = new ArrayList<org.apache.http.message.BasicNameValuePair>();
		HttpPost httppost = new HttpPost(reqUrl);
		String returnConnection = null;

		if (hashMap != null) {
			Iterator i = hashMap.keySet().iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				String value = hashMap.get(key);
				// Pairs with a null or blank key or value are skipped. For example, {"mac": null,
				// "ct": "0"} sends only ct=0.
				if (key != null && key.trim().length() != 0 && value != null
						&& value.trim().length() != 0) {
					pairs.add(new BasicNameValuePair(key, value));
				}

			}
		}
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");

			// Asks for gzip, but decompresses only when the response's Content-Encoding says gzip.
			httppost.addHeader("Accept-Encoding", "gzip");
			httppost.setEntity(p_entity);
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			content = entity.getContent();

			Header header = response.getFirstHeader("Content-Encoding");
			if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
				GZIPInputStream gZipInputStream = new GZIPInputStream(content);
				returnConnection = convertStreamToString(gZipInputStream);
			} else {
				returnConnection = convertStreamToString(content);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (content != null) {
				try {
					content.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A new client is made on each call, so shutting it down here releases its connections
			// every time.
			httpclient.getConnectionManager().shutdown();
		}

		return returnConnection;
	}

	/**
	 * Decodes with the platform default charset and closes the given stream. Every line, including
	 * the last, ends in "\n", so "a\r\nb" becomes "a\nb\n". On a read error it returns whatever
	 * was read so far.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
