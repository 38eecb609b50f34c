/*
 * Adds no behaviour to ScrollView; the two-argument constructor is the one that layout inflation
 * calls.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The merchant detail's scroll view (in this package, as the detail screen imports it).
 */
public class CouponDetailScrollView extends ScrollView {

	public CouponDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
