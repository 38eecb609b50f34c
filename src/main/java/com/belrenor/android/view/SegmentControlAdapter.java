/*
 * Declares only the tab views and the reactions to taps; an implementor supplies both and keeps
 * any state.
 */
package com.belrenor.android.view;

import android.view.View;

/**
 * Feeds a BottomTabGroup: its tabs and what a tap on one does.
 */
public interface SegmentControlAdapter {
	/** The tab at position, a view of the bar itself. */
	View getView(int position);

	/**
	 * Position of the tab that has the focus before any tap.
	 */
	int getDefaultFocusIndex();

	/** True: taps on the tabs do nothing. */
	boolean disable();

	int getCount();

	/** The focused tab was tapped again. */
	void onBack();

	/** The tab at position loses the focus. */
	void onBlur(View view, int position);

	/** The tab at position was tapped and now has the focus. */
	void onFocus(View view, int position);
}
