/*
 * Lays the adapter's tab views out in a row and keeps the focused tab's index in focusIndex, which
 * taps and changeFocus both update. setAdapter must run before either, since it creates the tabs
 * array they index.
 */
package com.belrenor.coupon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrenor.android.view.SegmentControlAdapter;

/**
 * The bottom tab bar. Its tabs come from a SegmentControlAdapter; the focused one is marked
 * selected. A tap on another tab moves the focus and calls onFocus, a tap on the focused one
 * calls onBack.
 */
public class BottomTabGroup extends LinearLayout {

	private SegmentControlAdapter adapter;
	private View[] tabs;
	private int focusIndex = -1;

	public BottomTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(SegmentControlAdapter adapter) {
		this.adapter = adapter;
		tabs = new View[adapter.getCount()];
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i] = adapter.getView(i);
			// Tabs that the layout already holds stay where they are.
			if (tabs[i].getParent() == null) {
				// Width 0 with weight 1 gives each tab an equal share of the row.
				addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			}
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTab(index);
				}
			});
		}
		// Clearing the index first stops changeFocus from using an index from the previous
		// adapter, which could be out of range for the new tabs.
		focusIndex = -1;
		changeFocus(adapter.getDefaultFocusIndex());
	}

	private void onTab(int index) {
		// While the adapter reports disable(), every tap is ignored, including one on the focused
		// tab.
		if (adapter.disable()) {
			return;
		}
		if (index == focusIndex) {
			adapter.onBack();
			return;
		}
		if (focusIndex >= 0) {
			// The old tab gets onBlur before the focus moves, then the new one gets onFocus.
			adapter.onBlur(tabs[focusIndex], focusIndex);
		}
		changeFocus(index);
		adapter.onFocus(tabs[index], index);
	}

	/** Moves the focus mark only; the adapter is not called. */
	public void changeFocus(int index) {
		if (focusIndex >= 0) {
			tabs[focusIndex].setSelected(false);
		}
		focusIndex = index;
		// index must lie within the adapter's count.
		tabs[index].setSelected(true);
	}
}
