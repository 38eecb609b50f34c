/*
 * One flag, set by setHaveScrollbar and read in onMeasure, switches the grid between normal
 * scrolling and full height.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that can be told not to scroll: it is then as tall as all its rows, for a page that
 * scrolls as a whole, and shows no scrollbar.
 */
public class MyGridView extends GridView {

	private boolean haveScrollbar = true;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
		setVerticalScrollBarEnabled(haveScrollbar);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top
			// two bits carry the mode; AT_MOST with that size lets GridView measure every row.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
