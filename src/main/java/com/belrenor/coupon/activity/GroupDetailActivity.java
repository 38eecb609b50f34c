/*
 * Opens one group deal from a list another screen left in Cache. It finishes at once when the
 * hand-over is missing or the position is past the list. Otherwise it gives the deal and the close
 * flag to GroupDetailView and passes the activity's destroy on to that view.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;

import com.belrenor.coupon.view.GroupDetailView;
import com.belrenor.protocol.json.Group;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

/**
 * One group deal of the list handed over in Cache "group" at "position", shown by GroupDetailView.
 * With extra close (the default) its shops lead back to the merchant that opened it; without, they
 * open the merchant.
 */
public class GroupDetailActivity extends BaseActivity {
	private GroupDetailView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Group group = (Group) Cache.getCache("group");
		Integer position = (Integer) Cache.getCache("position");
		// A position equal to the size is rejected: with 10 deals, positions 0 to 9 are valid.
		if (group == null || position == null || position >= group.details.size()) {
			finish();
			return;
		}
		// The layout root itself is the GroupDetailView, so it is inflated and cast rather than
		// found by id.
		view = (GroupDetailView) getLayoutInflater().inflate(R.layout.group_detail, null);
		setContentView(view);
		view.onCreate(group.details.get(position), null, false, getIntent().getBooleanExtra("close", true));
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

	@Override
	protected void onDestroy() {
		// view stays null when onCreate finished early.
		if (view != null) {
			view.onDestroy();
		}
		super.onDestroy();
	}
}
