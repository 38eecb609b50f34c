/*
 * Adds long-press detection to the map view. ACTION_DOWN stamps the time, and an ACTION_UP more
 * than LONGPRESSINTERVAL milliseconds later turns the lifted pixel into a map coordinate, stores
 * it, sets isLongPress and sends empty message 0 to the handler. That handler must be given
 * through setHandler before such a press. Every event still reaches the map's own handling.
 */
package com.belrenor.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

public class BelrenorMapView extends MapView {
	long time;
	boolean isLongPress = false;
	/**
	 * Press length in milliseconds; the press must last strictly longer than this.
	 */
	static final int LONGPRESSINTERVAL = 2000;
	double x = 0;
	double y = 0;
	Handler handler = null;

	public BelrenorMapView(Context context) {
		super(context);
	}

	public BelrenorMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BelrenorMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			time = System.currentTimeMillis();
			isLongPress = false;
			break;
		case MotionEvent.ACTION_UP:

			// A long press stores the touched location and notifies the handler
			if (System.currentTimeMillis() - time > LONGPRESSINTERVAL) {
				int xl = (int) event.getX();
				int yl = (int) event.getY();
				GeoPoint pt = getProjection().fromPixels(xl, yl);
				// E6 values are degrees times a million, so a latitude of 39915000 becomes 39.915;
				// x keeps latitude and y longitude, which getX_2 and getY_2 return.
				x = pt.getLatitudeE6() / 1E6;
				y = pt.getLongitudeE6() / 1E6;
				isLongPress = true;
				handler.sendEmptyMessage(0);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public double getX_2() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY_2() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

}
