/*
 * TextView that keeps its marquee scrolling without real focus by always claiming focus. Its three
 * constructors only pass their arguments through.
 */
package com.belrenor.movie.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 类描述:始终滚动的跑马灯文字(the layout sets singleLine and ellipsize marquee)
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
	}

	/**
	 * This is the constructor that layout inflation uses.
	 */
	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// The marquee runs only while focused, so it always reports focus.
	@Override
	public boolean isFocused() {
		return true;
	}
}
