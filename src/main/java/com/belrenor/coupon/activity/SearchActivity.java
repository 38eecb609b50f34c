/*
 * Hosts the search page and the shake page. The title icons, the first-use cover and the shake
 * page are published as static views for other screens to toggle. ShakeHelper is set up with this
 * activity's handler in onCreate and must get onResume and onPause in step with the activity. Four
 * areas each open their own screen through opens.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.belrenor.coupon.view.ShakeHelper;
import com.belrenor.movie.activity.FilmMainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Tab 3 of MainActivity, the first shown: the search page and, one drag to the right, the shake
 * page that ShakeHelper runs. The search page leads to the keyword search, the fast-food brands,
 * the featured events and the movie section.
 */
public class SearchActivity extends BaseActivity {
	/** The first-use cover over the pages; MainActivity's BACK hides it. */
	public static View cover;
	/** Title bar buttons: to the shake page, and back to the search page. */
	public static View shakeIcon, backIcon;
	/**
	 * Created on the main thread and passed to ShakeHelper.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		// Each onCreate overwrites the statics, so they always point at the latest instance's
		// views.
		cover = findViewById(R.id.cover);
		shakeIcon = findViewById(R.id.shake_icon);
		backIcon = findViewById(R.id.back_icon);
		ShakeHelper.initShake(this, handler);
		shakeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1 shows the shake page and 0 the search page, matching the two title icons.
				ShakeHelper.showShake(1);
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShakeHelper.showShake(0);
			}
		});
		opens(R.id.main_input_search, SearchActivity_S.class);
		opens(R.id.kuancan_Layout, KuaicanActivity.class);
		opens(R.id.activities, WonderfulRecommendActivity.class);
		opens(R.id.yp_layout, FilmMainActivity.class);
	}

	/**
	 * Registers a click on the view with this id that starts screen; screen is final so the
	 * listener can capture it.
	 */
	private void opens(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchActivity.this, screen));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// ShakeHelper's hooks are called after the analytics hooks, in both resume and pause.
		ShakeHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ShakeHelper.onPause();
	}

	/** BACK is MainActivity's: it closes the shake page, then the cover, then asks to quit. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
