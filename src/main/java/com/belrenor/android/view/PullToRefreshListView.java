/*
 * Gives PullToRefreshBase a ListView built from the same attrs and tells it when the list shows
 * its very top; setOnScrollListener goes straight to the list.
 */
package com.belrenor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView under a pull header. The list itself has no header rows, so positions equal the
 * callers' data indexes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's list attributes (divider, selector …) apply to the list; the id stays ours.
		ListView list = new ListView(context, attrs);
		// Without this, the list would also take the wrapper's android:id from attrs.
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		View first = refreshableView.getChildAt(0);
		// The list is ready when row 0 is first and not scrolled above the top padding; an empty
		// list has no child and counts as ready.
		return refreshableView.getFirstVisiblePosition() == 0
				&& (first == null || first.getTop() >= refreshableView.getPaddingTop());
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}
}
