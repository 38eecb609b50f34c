/*
 * Only target's background changes, whichever view the listener is attached to; the drawable saved
 * on each down is what the next up or cancel restores.
 */
package com.belrenor.android.view;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.belrenor.coupon.activity.R;

/**
 * Pressed look for a clickable row: the press colour while the finger is down, its own
 * background again after. Never consumes the touch, so the row's click listener still fires.
 */
public class OnTouchListenerImpl implements View.OnTouchListener {

	private View target;
	private Drawable background;

	public OnTouchListenerImpl(View target) {
		this.target = target;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The background is saved anew on every down, so one changed between touches is the
			// one put back.
			background = target.getBackground();
			target.setBackgroundResource(R.color.relative_press_color);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			target.setBackgroundDrawable(background);
			break;
		}
		return false;
	}
}
