/*
 * Tabbed host built on ActivityGroup with three tabs. Each tab starts a child activity through the
 * LocalActivityManager and places that child's decor view into container. changeView marks the
 * chosen tab green with its selected drawable, resets the other two, and swaps in the child. The
 * screen opens on the hottest tab. Back asks for confirmation before finishing.
 */
package com.belrenor.coupon.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YouhuiActivity extends ActivityGroup implements View.OnClickListener, View.OnTouchListener {
	private TextView hottestTv;
	private TextView lattestTv;
	private TextView recommendTv;
	private View hotView;
	private View newView;
	private View recView;
	private LinearLayout container;

	/**
	 * Dialog id that onCreateDialog answers with the quit confirmation.
	 */
	private int DIALOG_QUIT = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui);
		initUI();
		changeView(R.id.hottest_view);
	}

	public void onClick(View v) {
		changeView(v.getId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so only the dialog's confirm button finishes this
			// activity.
			showDialog(DIALOG_QUIT);
			handled = true;
		}
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_QUIT) {
			// Built on getParent(), the activity hosting this group; the dialog asks whether to
			// quit, the positive button finishes and the negative one only dismisses.
			return new AlertDialog.Builder(getParent()).setTitle("提示").setMessage("是否退出豆角优惠？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
		}
		// Any other id falls back to the default handling.
		return super.onCreateDialog(id);
	}

	private void initUI() {
		container = (LinearLayout) findViewById(R.id.container);
		hottestTv = (TextView) findViewById(R.id.hottest_txt);
		lattestTv = (TextView) findViewById(R.id.lattest_txt);
		recommendTv = (TextView) findViewById(R.id.doujiaorec_txt);

		hotView = findViewById(R.id.hottest_view);
		// The hottest and latest tabs switch on both click and touch; the recommend tab switches
		// on click only.
		hotView.setOnClickListener(this);
		hotView.setOnTouchListener(this);
		newView = findViewById(R.id.lattest_view);
		newView.setOnClickListener(this);
		newView.setOnTouchListener(this);
		recView = findViewById(R.id.recommend_view);
		recView.setOnClickListener(this);
		recView.setOnClickListener(this);
	}

	private void changeView(int viewId) {
		// The previous child's view is removed before the switch, so an unknown id leaves
		// container empty.
		container.removeAllViews();
		Intent openActivity = null;
		switch (viewId) {
		case R.id.hottest_view:
			hottestTv.setTextColor(this.getResources().getColor(R.color.green));
			lattestTv.setTextColor(this.getResources().getColor(R.color.deep_color));
			recommendTv.setTextColor(this.getResources().getColor(R.color.deep_color));
			hotView.setBackgroundResource(R.drawable.left_tab_selected);
			newView.setBackgroundResource(R.drawable.center_tab_normal);
			recView.setBackgroundResource(R.drawable.right_tab_normal);
			openActivity = new Intent(this, HottestFavorActivity.class);
			// A fixed id per tab (subActivity0 to subActivity2) lets the LocalActivityManager keep
			// one child per tab across switches.
			container.addView(getLocalActivityManager().startActivity("subActivity0", openActivity).getDecorView());
			break;
		case R.id.lattest_view:
			hottestTv.setTextColor(this.getResources().getColor(R.color.deep_color));
			lattestTv.setTextColor(this.getResources().getColor(R.color.green));
			recommendTv.setTextColor(this.getResources().getColor(R.color.deep_color));
			hotView.setBackgroundResource(R.drawable.left_tab_normal);
			newView.setBackgroundResource(R.drawable.center_tab_selected);
			recView.setBackgroundResource(R.drawable.right_tab_normal);
			openActivity = new Intent(this, LatestFavorActivity.class);
			container.addView(getLocalActivityManager().startActivity("subActivity1", openActivity).getDecorView());
			break;
		case R.id.recommend_view:
			hottestTv.setTextColor(this.getResources().getColor(R.color.deep_color));
			lattestTv.setTextColor(this.getResources().getColor(R.color.deep_color));
			recommendTv.setTextColor(this.getResources().getColor(R.color.green));
			hotView.setBackgroundResource(R.drawable.left_tab_normal);
			newView.setBackgroundResource(R.drawable.center_tab_normal);
			recView.setBackgroundResource(R.drawable.right_tab_selected);
			openActivity = new Intent(this, BelrenorRecommendFavorActivity.class);
			container.addView(getLocalActivityManager().startActivity("subActivity2", openActivity).getDecorView());
			break;
		default:
			break;
		}
	}

	/**
	 * Every touch event on a tab switches to it; returning true consumes the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		changeView(v.getId());
		return true;
	}
}
