/*
 * Clamps every page number to an existing child and places each child by its own index, so laying
 * out or snapping never targets a child that is not there.
 */
package com.belrenor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * DoubleDragViewGroup with one child per page: child i is laid out at x = i * width, and the
 * navigation is told page numbers.
 */
public class DragViewGroup extends DoubleDragViewGroup {

	public DragViewGroup(Context context) {
		super(context);
	}

	public DragViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int slot(int page) {
		// With 3 children, 5 gives 2 and -1 gives 0; with no children, every page gives 0.
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	@Override
	protected int doRender(int l, View child) {
		// Every child keeps its own place, whichever page asks for it.
		return super.doRender(indexOfChild(child) * child.getMeasuredWidth(), child);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first layout shows page position at once, with no animation.
		if (init) {
			childIndex = position;
			layoutIndex = position + 1;
			// position times the group's width jumps straight to that page: position 2 at width
			// 480 scrolls to x 960.
			scrollX = position * (r - l);
			scrollTo(scrollX, 0);
			init = false;
		}
		for (int i = 0; i < getChildCount(); i++) {
			doRender(0, getChildAt(i));
		}
	}

	@Override
	public void snapToScreen(int whichScreen) {
		super.snapToScreen(slot(whichScreen));
	}
}
