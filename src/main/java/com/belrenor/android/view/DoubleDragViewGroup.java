/*
 * Pages horizontally through an unbounded run of pages using two children: page n is drawn by
 * child slot(n) and laid out at n times the child width, so the scroll offset picks the page.
 * childIndex is the shown page and layoutIndex the page the other child sits at. A horizontal drag
 * moves that child to the neighbour being revealed and scrolls with the finger; on release
 * snapToScreen animates a Scroller to a page. computeScroll drives the animation and, once it
 * ends, makes nextIndex the shown page.
 */
package com.belrenor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

public class DoubleDragViewGroup extends ViewGroup {

	protected DragViewGroupNavigation navigation;
	protected int childIndex;
	/**
	 * Held in nextIndex when no snap is pending, which lets dispatchDraw take its single-child
	 * path.
	 */
	protected static final int INVALID_SCREEN = Integer.MIN_VALUE;
	protected static final int SNAP_VELOCITY = 250;
	protected static final int STATE_REST = 0;
	protected static final int STATE_DRAGGING = 1;
	protected int deltaX;
	protected int nextIndex;
	protected float lastMotionX;
	protected int state;
	protected boolean allowLongPress;
	/**
	 * Wall-clock milliseconds of the last snap that snapToScreen accepted.
	 */
	protected long lastSnapped;
	protected Scroller mScroller;
	/**
	 * The group's own copy of its horizontal offset, kept in step by drags and by computeScroll;
	 * snapToScreen starts each animation from it.
	 */
	protected int scrollX;
	protected int scrollY;
	/**
	 * True until the first layout, so a snap requested before then jumps with zero duration.
	 */
	protected boolean init = true;
	public int position;
	protected static final float MOVE_DISTANCE = 75f * Common.getScale();
	public float moveDistance = MOVE_DISTANCE;
	public boolean dragable = true;
	protected HashMap<View, ArrayList<Rect>> cannotInterceptRect;
	/**
	 * -0x7FFFFFFF marks that no drag start is recorded; setDraggingState fills it in on the next
	 * move.
	 */
	float startX = -0x7FFFFFFF;
	/**
	 * The page at which the non-current child was last placed, so it is moved only when the drag
	 * changes side.
	 */
	int layoutIndex;
	public float touchSlop = 50f * Common.getScale();

	public DoubleDragViewGroup(Context context) {
		super(context);
		init();

	}

	public DoubleDragViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		mScroller = new Scroller(getContext());
	}

	public boolean rest() {
		return state == STATE_REST;
	}

	public long getLastSnapped() {
		return lastSnapped;
	}

	public void setNavigation(DragViewGroupNavigation navigation) {
		this.navigation = navigation;
	}

	/**
	 * Lays the child out from l at the top with its measured size and returns its right edge; a
	 * GONE child is not placed and l comes back unchanged.
	 */
	protected int doRender(int l, View child) {
		if (child.getVisibility() != View.GONE) {
			int childWidth = child.getMeasuredWidth();
			child.layout(l, 0, l + childWidth, child.getMeasuredHeight());
			l += childWidth;
		}
		return l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places the shown page's child at childIndex widths from the left: with width 480 and
		// childIndex 3, child 1 goes at x 1440. The first layout also places child 1 one width to
		// the right as page 1.
		View child = getChildAt(slot(childIndex));
		doRender(childIndex * child.getMeasuredWidth(), child);

		if (init) {
			layoutIndex = 1;
			child = getChildAt(1);
			doRender(child.getMeasuredWidth(), child);
		}

		init = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!dragable) {
			return super.onInterceptTouchEvent(ev);
		}
		/*
		 * Once a horizontal drag has been detected, the gesture is handled in
		 * this view instead of being passed on to the children.
		 */
		final int action = ev.getAction();
		boolean intercept = false;
		final int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			allowLongPress = true;
			// A down that lands while a snap is still animating counts as dragging, so the gesture
			// is taken from the children at once.
			state = mScroller.isFinished() ? STATE_REST : STATE_DRAGGING;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			clearChildrenCache();
			// A gesture that a child took ends here too, so the next one measures from its own
			// start.
			startX = -0x7FFFFFFF;
			break;
		case MotionEvent.ACTION_MOVE:
			setDraggingState(x);
			break;

		}

		// Intercepts whenever not at rest, that is after the finger has moved past touchSlop or
		// during a running snap.
		intercept = state != STATE_REST;
		return intercept;
	}

	public boolean isScrolling() {
		return !mScroller.isFinished();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragable) {
			return super.onTouchEvent(event);
		}
		// Touches are ignored until the current snap animation finishes.
		if (!mScroller.isFinished()) {
			return false;
		}
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			setDraggingState((int) x);
			if (state == STATE_DRAGGING) {
				// Previous x minus current x, so a finger moving left gives a positive delta and
				// scrolls toward the next page; scrollX is advanced by the same amount.
				deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				scrollBy(deltaX, 0);
				scrollX += deltaX;
				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (state == STATE_DRAGGING) {
				// Compares the lift point with startX, which is reset whenever the drag changes
				// direction. With a scale of 1 the threshold is 75: startX 300 and lift at 200
				// give 100 > 75, so the next page is chosen; lift at 360 gives -60, so the page
				// stays.
				if (startX - x < -moveDistance) {
					snapToScreen(childIndex - 1);
				} else if (startX - x > moveDistance) {
					snapToScreen(childIndex + 1);
				} else {
					snapToScreen(childIndex);
				}
				clearChildrenCache();

			}
			allowLongPress = false;
			state = STATE_REST;
			startX = -0x7FFFFFFF;
			break;
		case MotionEvent.ACTION_CANCEL:
			state = STATE_REST;
			startX = -0x7FFFFFFF;
			break;
		}

		return false;
	}

	protected void setDraggingState(int x) {

		// The first move of a gesture only records its start point.
		if (startX == -0x7FFFFFFF) {
			startX = x;
		}
		// A finger moving right reveals the previous page, so the spare child is moved there. With
		// childIndex 3 and width 480, page 2 uses child 0 placed at x 960; moving left does the
		// same for page childIndex + 1.
		if (x - startX > 0 && layoutIndex != (childIndex - 1)) {
			startX = x;
			layoutIndex = childIndex - 1;

			View child2 = getChildAt(slot(layoutIndex));
			doRender(layoutIndex * child2.getMeasuredWidth(), child2);
		} else if (x - startX < 0 && layoutIndex != (childIndex + 1)) {
			startX = x;
			layoutIndex = childIndex + 1;

			View child2 = getChildAt(slot(layoutIndex));
			doRender(layoutIndex * child2.getMeasuredWidth(), child2);
		}
		// Distance from lastMotionX, which onInterceptTouchEvent sets at the down, compared with
		// touchSlop (50 pixels times the scale).
		final int xDiff = (int) Math.abs(x - lastMotionX);
		final int touchSlop = (int) this.touchSlop;

		boolean xMoved = xDiff > touchSlop;

		if (xMoved) {
			// Scroll if the user moved far enough along the X axis

			state = STATE_DRAGGING;
			enableChildrenCache();
		}

		if (state == STATE_DRAGGING) {
			// allowLongPress is set only at a down, so the current page's child has its long press
			// cancelled once per gesture.
			if (xMoved && allowLongPress) {
				// Greedy algorithm: once we've decided we're dragging, don't
				// allow the children to get
				// touch events until the gesture is finished.
				allowLongPress = false;
				View currentScreen = getChildAt(slot(childIndex));

				currentScreen.cancelLongPress();

			}
		}

	}

	/**
	 * 0 requests the previous page and 1 the next. The spare child is moved there unless
	 * layoutIndex already names that page, then the snap goes to layoutIndex; any other value
	 * snaps to wherever layoutIndex points. Nothing happens while a snap is running.
	 */
	public void change(int whichScreen) {
		if (mScroller.isFinished()) {

			if (whichScreen == 0 && layoutIndex != (childIndex - 1)) {
				layoutIndex = childIndex - 1;
				View child2 = getChildAt(slot(layoutIndex));
				doRender(layoutIndex * child2.getMeasuredWidth(), child2);
			} else if (whichScreen == 1 && layoutIndex != (childIndex + 1)) {
				layoutIndex = childIndex + 1;
				View child2 = getChildAt(slot(layoutIndex));
				doRender(layoutIndex * child2.getMeasuredWidth(), child2);
			}

			snapToScreen(layoutIndex);
		}
	}

	public void snapToScreen(int whichScreen) {
		snapToScreen(whichScreen, true);
	}

	/**
	 * Requests made while a snap is still animating are dropped.
	 */
	void snapToScreen(int whichScreen, boolean notify) {
		if (mScroller.isFinished()) {
			lastSnapped = System.currentTimeMillis();
			boolean changingScreens = whichScreen != childIndex;

			nextIndex = whichScreen;
			View focusedChild = getFocusedChild();
			// Focus is cleared only when the page changes and the focused view is the child of the
			// page being left.
			if (focusedChild != null && changingScreens && focusedChild == getChildAt(slot(childIndex))) {
				focusedChild.clearFocus();
			}

			if (notify && changingScreens && navigation != null) {
				// The navigation receives child slots, not page numbers: moving from page 3 to
				// page 4 reports onChange(0, 1, 2) for two children.
				navigation.onChange(slot(nextIndex), slot(childIndex), getChildCount());
			}
			int startx = scrollX;
			final int delta = whichScreen * getChildAt(slot(childIndex)).getWidth() - startx;
			// Scrolls from scrollX to the target page's offset over twice the distance in
			// milliseconds: at width 480, going from page 1 (scrollX 480) to page 2 takes 960 ms.
			// Before the first layout the jump is immediate.
			mScroller.startScroll(startx, 0, delta, 0, init ? 0 : Math.abs(delta) * 2);
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// At rest with no pending snap only the shown page's child is drawn; if that throws, every
		// child is drawn instead.
		boolean fastDraw = state != STATE_DRAGGING && nextIndex == INVALID_SCREEN;
		if (fastDraw) {
			try {
				drawChild(canvas, getChildAt(slot(childIndex)), getDrawingTime());
			} catch (Exception e) {
				LogUtils.log("test", e);
				doDraw(canvas);
			}
		} else {
			doDraw(canvas);
		}

	}

	public void doDraw(Canvas canvas) {
		final long drawingTime = getDrawingTime();

		// During a snap between adjacent pages both children are drawn; otherwise every child is
		// drawn.
		if (nextIndex >= 0 && nextIndex < getChildCount() && (Math.abs(childIndex - nextIndex) == 1)) {
			drawChild(canvas, getChildAt(slot(childIndex)), drawingTime);
			drawChild(canvas, getChildAt(slot(nextIndex)), drawingTime);
		} else {

			final int count = getChildCount();

			for (int i = 0; i < count; i++) {
				drawChild(canvas, getChildAt(i), drawingTime);
			}
		}

	}

	void enableChildrenCache() {

		setChildrenDrawnWithCacheEnabled(true);

	}

	public void clearChildrenCache() {

		setChildrenDrawnWithCacheEnabled(false);

	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {

		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// Each child gets this group's own measure specs, so child widths match the group and
			// page n sits at n times that width.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	/**
	 * Finds the direct child that is, or contains, the given view and appends the rect to that
	 * child's list, creating the map and list when first needed. An unrelated view raises
	 * IllegalArgumentException.
	 */
	public void addCannotInterceptTouchEventChildRect(View child, Rect r) {

		int childCount = this.getChildCount();
		boolean hasFound = false;
		for (int i = 0; i < childCount; i++) {
			View thisClassChild = getChildAt(i);
			if (thisClassChild == child || isChild(thisClassChild, child)) {

				if (cannotInterceptRect == null) {
					cannotInterceptRect = new HashMap<View, ArrayList<Rect>>();
				}
				ArrayList<Rect> arrayList = cannotInterceptRect.get(thisClassChild);
				if (arrayList == null) {
					arrayList = new ArrayList<Rect>();
				}
				arrayList.add(r);

				cannotInterceptRect.put(getChildAt(i), arrayList);
				hasFound = true;

				break;
			}
		}
		if (!hasFound) {
			throw new IllegalArgumentException("Cannot find the argumnet child in children!");
		}
	}

	protected boolean isChild(View parent, View child) {
		// Only views that are ViewParents can contain others; the child's parent chain is then
		// walked upward until this view is met or the top is reached.
		if (parent instanceof ViewParent) {
			ViewParent childParentNode = child.getParent();
			while (childParentNode != null) {

				if (childParentNode == parent) {
					return true;
				} else {
					childParentNode = childParentNode.getParent();
				}

			}
			return false;
		} else {
			return false;
		}

	}

	public void computeScroll() {
		// While the Scroller runs, each frame applies its current offset and asks for another
		// redraw. After it ends, a pending nextIndex becomes the shown page, and resetting
		// nextIndex to INVALID_SCREEN re-enables the fast draw path.
		if (mScroller.computeScrollOffset()) {
			scrollX = mScroller.getCurrX();
			scrollY = mScroller.getCurrY();
			scrollTo(scrollX, scrollY);

			postInvalidate();
		} else if (nextIndex != INVALID_SCREEN) {
			childIndex = nextIndex;
			nextIndex = INVALID_SCREEN;
			clearChildrenCache();
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		int focusableScreen;
		// Focus goes to the page being snapped to if a snap is pending, otherwise to the shown
		// page; the result is always false.
		if (nextIndex != INVALID_SCREEN) {
			focusableScreen = nextIndex;
		} else {
			focusableScreen = childIndex;
		}
		int i = slot(focusableScreen);
		try {
			getChildAt(i).requestFocus(direction, previouslyFocusedRect);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getFocusIndex() {
		return childIndex;
	}

	/**
	 * The child that shows page n: n & 1 here. DragViewGroup, which has one child per page,
	 * answers the page itself.
	 */
	protected int slot(int page) {
		// Negative pages work as well: -1 & 1 is 1, so page -1 uses child 1 and sits one width
		// left of page 0.
		return page & 1;
	}
}
