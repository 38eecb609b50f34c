/*
 * Gives coupon screens a bottom tab bar that mirrors MainActivity's five tabs. initSegment wires a
 * BottomTabGroup to an adapter built from the parallel BUTTON_ID and image arrays, and highlights
 * the tab held in the shared static segmentPosition. Any tap stores the new tab there and then
 * brings MainActivity forward, which reads it.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.view.SegmentControlAdapter;
import com.belrenor.coupon.view.BottomTabGroup;
import com.belrenor.movie.activity.SuperActivity;

/**
 * Base screen of the coupon side: SuperActivity's screen (no title bar, portrait only, kept in
 * ActivityManager) whose bottom bar holds MainActivity's tabs and leads back to MainActivity.
 */
public class BaseActivity extends SuperActivity {

	/**
	 * MainActivity's current tab, 0 周边 to 4 我的; the movie screens keep their own
	 * SuperActivity.segmentPosition.
	 */
	public static int segmentPosition;
	/** Indexed by tab, like BUTTON_TEXT; the icons of MainActivity's own bar. */
	private static final int[] FOCUS_IMAGE_ID = {
		R.drawable.around,
		R.drawable.recommend,
		R.drawable.search,
		R.drawable.tuan,
		R.drawable.quan
	};
	/**
	 * Icons for the tabs that are not current, in the same order as FOCUS_IMAGE_ID and BUTTON_ID.
	 */
	private static final int[] UNFOCUS_IMAGE_ID = {
		R.drawable.around_blue,
		R.drawable.recommend_blue,
		R.drawable.search_blue,
		R.drawable.tuan_blue,
		R.drawable.quan_blue
	};
	/**
	 * Tab views inside bottom_bar. This array's length is the tab count the adapter reports, so
	 * every array here must keep the same five entries in the same order.
	 */
	private static final int[] BUTTON_ID = {
		R.id.button_arround,
		R.id.button_recommand,
		R.id.button_more,
		R.id.button_group,
		R.id.button_store
	};

	/**
	 * Needs a content view holding the layout bottom_bar. A tap on a tab chooses it and returns to
	 * MainActivity, which shows that tab on resume.
	 */
	@Override
	protected void initSegment() {
		BottomTabGroup segment = (BottomTabGroup) findViewById(R.id.bottom_button_group);
		// Copied once, so the adapter's default focus stays the tab that was current when the bar
		// was set up, even after segmentPosition changes.
		final int defaultPosition = segmentPosition;
		segment.setAdapter(new SegmentControlAdapter() {
			@Override
			public View getView(int position) {
				return buildButton(position, false);
			}
			@Override
			public int getDefaultFocusIndex() {
				return defaultPosition;
			}
			@Override
			public boolean disable() {
				return false;
			}
			@Override
			public int getCount() {
				return BUTTON_ID.length;
			}
			@Override
			public void onBack() {
				backToMain();
			}
			@Override
			public void onBlur(View view, int position) {
			}
			@Override
			public void onFocus(View view, int position) {
				segmentPosition = position;
				backToMain();
			}
		});
		segment.changeFocus(segmentPosition);
		// Passing true gives the current tab its focused icon and white text; the other tabs keep
		// the look getView gave them.
		buildButton(segmentPosition, true);
	}

	/**
	 * Looks up the existing tab view by index and sets its icon, label and text colour rather than
	 * building a new view. position must be 0 to 4, or the array lookups throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private View buildButton(int position, boolean focus) {
		View tab = findViewById(BUTTON_ID[position]);
		ImageView img = (ImageView) tab.findViewById(R.id.image);
		img.setImageResource(focus ? FOCUS_IMAGE_ID[position] : UNFOCUS_IMAGE_ID[position]);
		TextView tv = (TextView) tab.findViewById(R.id.text);
		tv.setText(BUTTON_TEXT[position]);
		tv.setTextColor(focus ? 0xffffffff : 0xfff7cc3f);
		return tab;
	}

	/**
	 * Brings the running MainActivity back to the front. It is never finished here: its finish
	 * ends the process.
	 */
	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes the screens above MainActivity in its task. SINGLE_TOP then delivers
		// the intent to that existing instance instead of creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
