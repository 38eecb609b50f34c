/*
 * Shows shops on a Baidu map and lets the user open one. onCreate turns the CouponDetail list from
 * the "detail" extra into shop markers, adds a marker for the user's location when AroundActivity
 * has one, adds a hidden popup view and centres the map. When message 0 reaches the handler, a
 * search runs; AllProtocolResult may refill mGeoList and always posts message 1, and the handler
 * then rebuilds every overlay. Tapping a shop fills and places the shared popup, and clicking the
 * popup opens MerchantDetailActivity. BMapManager is started, stopped and destroyed with the
 * activity, and the activity is pushed to ActivityManager in onCreate and popped in finish.
 */
package com.belrenor.coupon.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.BelrenorMapView;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.Protocol;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapActivity extends MapActivity {

	/**
	 * Being static, these two are shared by every instance of the activity; onDestroy sets them to
	 * null, and the handler's message-1 branch checks mMapView for that.
	 */
	static View mPopView = null;
	static BelrenorMapView mMapView = null;
	/**
	 * Created in onCreate; the lifecycle methods act on it only while it is non-null, and
	 * onDestroy nulls it so destroy runs once.
	 */
	BMapManager mBMapMan = null;
	private Dialog progressDialog;
	/**
	 * The shop items, first from the intent and later from search results; each shop OverItemT is
	 * handed this same list object rather than a copy.
	 */
	List<DetailOverlayItem> mGeoList = new ArrayList<DetailOverlayItem>();
	Drawable myMarker = null;
	Drawable pressMarker = null;
	Drawable shopMarker = null;

	/**
	 * Created with no Looper argument while the activity is built, so it runs on the main thread;
	 * that lets the search callback post message 1 and have overlays and dialogs touched on the UI
	 * thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 starts a search around the BelrenorMapView's getX_2/getY_2 point. Message 1
			// ends it: it rebuilds the overlays from mGeoList, which AllProtocolResult refilled when
			// the search found merchants.
			if (msg.what == 0) {
				try {
					// Kept in the field so the message-1 branch can dismiss it.
					progressDialog = DialogHelper.getProgressBar("加载数据中，请稍候...");
					progressDialog.show();
					Protocol p = ProtocolHelper.buildSearchByLatLon(
							mMapView.getX_2(), mMapView.getY_2(), 2, 255, 0, 0);
					// The reply goes to AllProtocolResult, whose onResult and onException both
					// post message 1.
					p.startTrans(new AllProtocolResult(AllResult.class));
				} catch (Exception e) {
					// If building or starting the search throws, nothing here posts message 1.
					e.printStackTrace();
				}
			}

			// A search answered after the screen was destroyed (mMapView null) has no map to
			// draw on.
			else if (msg.what == 1 && mMapView != null) {
				try {
					progressDialog.dismiss();
					progressDialog = null;
					// The overlays are rebuilt in order: the pressed point, then the user's
					// location when it is known, then the shop markers.
					mMapView.getOverlays().clear();
					// createOverLays takes latitude first, so getX_2 is used as latitude and
					// getY_2 as longitude, matching the search call.
					createOverLays(pressMarker, mMapView.getX_2(),
							mMapView.getY_2());
					if (AroundActivity.location != null) {
						createOverLays(myMarker, AroundActivity.location.lat,
								AroundActivity.location.lon);
					}
					// shopMarker gets no setBounds here; the OverItemT constructor gives it bounds
					// through boundCenterBottom.
					OverItemT overitem = new OverItemT(shopMarker,
							BaiduMapActivity.this, mGeoList);
					mMapView.getOverlays().add(overitem);
				} catch (Exception e) {
					Toast.makeText(ActivityManager.getCurrent(), "失败",
							Toast.LENGTH_SHORT).show();
				}

				// Runs even after a failure, so whatever overlays were added before it are drawn.
				mMapView.invalidate();
			}
		}

	};

	/**
	 * Wraps one point in its own single-item overlay. Degrees are scaled to integer microdegrees
	 * and truncated, e.g. 39.915123 becomes 39915123. The item has a null detail, so tapping it
	 * only moves the map and never opens the popup.
	 */
	private void createOverLays(Drawable marker, double lat, double lon) {
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		List<DetailOverlayItem> myLocation = new ArrayList<DetailOverlayItem>();
		GeoPoint locpoint = new GeoPoint((int) (lat * 1000000),
				(int) (1000000 * lon));
		myLocation.add(new DetailOverlayItem(locpoint, "", "", null));
		OverItemT overitemL = new OverItemT(marker, this, myLocation);
		mMapView.getOverlays().add(overitemL);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Paired with ActivityManager.pop in finish.
		ActivityManager.push(this);
		setContentView(R.layout.baidu_map);
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(("YOUR_BAIDU_MAP_KEY"), null);
		super.initMapActivity(mBMapMan);
		mMapView = (BelrenorMapView) findViewById(R.id.webview);
		mMapView.setBuiltInZoomControls(true);
		// The view is given the handler; message 0 on it starts a search around the view's point.
		mMapView.setHandler(handler);
		mMapView.setDoubleClickZooming(false);
		myMarker = getResources().getDrawable(R.drawable.mylocation);
		pressMarker = getResources().getDrawable(R.drawable.press_location);
		shopMarker = getResources().getDrawable(R.drawable.iconmarka);
		// Stays null when no location is known, which chooses the centring branch below.
		GeoPoint locpoint = null;
		if (AroundActivity.location != null) {
			locpoint = new GeoPoint((int) (AroundActivity.location.lat * 1000000),
					(int) (AroundActivity.location.lon * 1000000));
			createOverLays(myMarker, AroundActivity.location.lat, AroundActivity.location.lon);
		}

		// GeoPoint takes latitude first, so each detail's y is read as latitude and x as
		// longitude.
		List<CouponDetail> detail = (List<CouponDetail>) getIntent().getExtras()
				.get("detail");

		for (CouponDetail d : detail) {
			GeoPoint point = new GeoPoint((int) (d.y * 1000000),
					(int) (d.x * 1000000));
			mGeoList.add(new DetailOverlayItem(point, "", "", d));

		}
		// A separately loaded copy of the shop icon, with its bounds set here, is used for the
		// first shop overlay.
		Drawable marker = getResources().getDrawable(R.drawable.iconmarka);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		OverItemT overitem = new OverItemT(marker, BaiduMapActivity.this,
				mGeoList);
		mMapView.getOverlays().add(overitem);
		mMapView.invalidate();
		// Inflated once and added hidden; onTap moves it to a tapped shop and shows it.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		// 51 = top | left
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 51));

		mPopView.setVisibility(View.GONE);
		// One shop, or no known location, centres on the first shop at zoom 12; otherwise the map
		// centres on the user at zoom 16. For example, three shops plus a location centre on the
		// user, and one shop plus a location centres on the shop.
		if ((detail != null && detail.size() == 1) || locpoint == null) {
			CouponDetail d = detail.get(0);
			GeoPoint point = new GeoPoint((int) (d.y * 1000000),
					(int) (d.x * 1000000));
			mMapView.getController().setCenter(point);
			mMapView.getController().animateTo(point);
			mMapView.getController().setZoom(12);
		} else {
			mMapView.getController().setCenter(locpoint);
			mMapView.getController().animateTo(locpoint);
			mMapView.getController().setZoom(16);
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clearing the statics here makes a search answer that arrives later skip its redraw.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
			mMapView = null;
			mPopView = null;
			mGeoList.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map manager is stopped while the screen is paused and started again in onResume.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}

	/**
	 * Exposes a list of DetailOverlayItem to ItemizedOverlay through size and createItem, and
	 * shows the popup for items that carry a detail.
	 */
	class OverItemT extends ItemizedOverlay<DetailOverlayItem> {
		private List<DetailOverlayItem> mGeoList = null;
		private Drawable marker;
		private Context mContext;

		public OverItemT(Drawable marker, Context context,
				List<DetailOverlayItem> geoList) {
			// boundCenterBottom sets the marker bounds so the bottom centre of the image sits on
			// the point.
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			this.mGeoList = geoList;
			// Called after the list is stored, because it reads items through size and createItem.
			populate();
		}

		@Override
		protected DetailOverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected boolean onTap(final int i) {
			setFocus(mGeoList.get(i));
			GeoPoint pt = mGeoList.get(i).getPoint();
			mMapView.getController().animateTo(pt);
			final CouponDetail detail = mGeoList.get(i).getDetail();
			if (detail != null) {
				TextView textView = (TextView) findViewById(R.id.title);
				textView.setText(detail.name);
				TextView tagView = (TextView) findViewById(R.id.coupon_tag);
				// A trade name longer than 20 characters is cut, e.g. 25 characters show the first
				// 20 plus "..."; an empty one shows a fallback label.
				String tag = detail.trade_name;
				if (StringUtils.isEmpty(tag)) {
					tagView.setText("其他");
				} else {
					if (tag.length() > 20) {
						tagView.setText(tag.substring(0, 20) + "...");
					} else {
						tagView.setText(tag);
					}
				}
				TextView priceView = (TextView) findViewById(R.id.price);
				// The popup is reused, so what an earlier shop hid shows again.
				if (detail.price <= 0) {
					priceView.setVisibility(View.GONE);
				} else {
					priceView.setText("人均：" + detail.price + "元");
					priceView.setVisibility(View.VISIBLE);
				}
				RatingBar ratingBar = (RatingBar) findViewById(R.id.star);
				// Compares the text form of star, so only a zero rating such as 0.0 hides the bar;
				// a value like 3.5 is shown.
				if (String.valueOf(detail.star).equalsIgnoreCase("0.0")) {
					ratingBar.setVisibility(View.GONE);
				} else {
					ratingBar.setRating(detail.star);
					ratingBar.setVisibility(View.VISIBLE);
				}
				// 81 = bottom | center horizontal
				mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						pt, 81));
				// The listener is replaced on each tap, so a click opens the detail screen with
				// the itemId of the shop tapped last.
				mPopView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("itemId", detail.getId());
						intent.putExtras(bundle);
						intent.setClass(ActivityManager.getCurrent(),
								MerchantDetailActivity.class);
						ActivityManager.getCurrent().startActivity(intent);

					}
				});
				mPopView.setVisibility(View.VISIBLE);
			}
			// Returns true for location markers too, so the tap is consumed.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			// Hides the popup before the super call hands the tap to any item hit, which can then
			// show the popup again.
			mPopView.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}
	}

	/**
	 * Receives the search reply parsed as AllResult and reports back through the handler.
	 */
	protected class AllProtocolResult extends Protocol.OnJsonProtocolResult {
		public AllProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onResult(String url, Object result) {
			// On a null or empty result the shop list stays as it is; the message is sent all the
			// same, so the progress dialog closes and the overlays are drawn again from that list.
			if (result != null) {
				AllResult allResult = (AllResult) result;
				LogUtils.log("map", allResult.getDetails().size());
				if (!allResult.details.isEmpty()) {
					mGeoList.clear();
					for (AllResultDetail detail : allResult.details) {
						GeoPoint point = new GeoPoint((int) (detail.y * 1000000),
								(int) (detail.x * 1000000));
						mGeoList.add(new DetailOverlayItem(point, "", "", detail));

					}
				}
			}
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onException(String url, Exception e) {
			// A failed search closes its progress dialog too; the overlays stay as they are.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * A map item that carries the shop details behind its marker; location and pressed-point items
	 * carry null.
	 */
	class DetailOverlayItem extends OverlayItem {

		CouponDetail detail;

		public CouponDetail getDetail() {
			return detail;
		}

		public void setDetail(CouponDetail detail) {
			this.detail = detail;
		}

		public DetailOverlayItem(GeoPoint point, String string, String string2,
				CouponDetail detail) {
			super(point, string, string2);
			this.detail = detail;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Removes the activity from ActivityManager once it is finishing, undoing the push in
		// onCreate.
		ActivityManager.pop();
	}
}
