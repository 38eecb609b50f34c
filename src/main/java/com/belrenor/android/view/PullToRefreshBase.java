/*
 * The constructor stacks the header above the refreshable view and hides the header.
 * onInterceptTouchEvent takes a downward drag that starts at the top away from the child.
 * onTouchEvent turns the drag into header padding and a state, which setState shows as arrow,
 * progress and label. Subclasses supply the view and report when its top is shown.
 */
package com.belrenor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenor.coupon.activity.R;

/**
 * A view with a pull header above it. The header sits out of sight (negative top padding);
 * pulling down from the top of the view shows it, and a release once it is fully out refreshes.
 * It stays out, refreshing, until onRefreshComplete; a new pull is taken meanwhile.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	/** The header moves half as far as the finger. */
	static final float FRICTION = 2.0f;

	protected T refreshableView;
	private View header;
	private TextView headerText;
	private ImageView headerImage;
	private ProgressBar headerProgress;
	private int headerHeight;
	private int state = PULL_TO_REFRESH;
	private float startY;
	private int touchSlop;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is inflated with this as parent only to get layout params, then added first,
		// so it sits above the refreshable view.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		addView(header);
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the refreshable view all the height the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			header.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			headerText.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();

		// The header is measured without constraints to get its natural height, say 60 px;
		// showHeader(0) then sets top padding -60, which hides it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		showHeader(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so that a pull down may start. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		state = PULL_TO_REFRESH;
		headerProgress.setVisibility(View.GONE);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		showHeader(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a move more than touchSlop below the down point, while the top is shown, is
			// taken; upward or small moves stay with the child.
			return ev.getY() - startY > touchSlop && isReadyForPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The pull is half the finger's travel: 130 px down gives pull 65, and every case below
		// uses it.
		int pull = (int) ((ev.getY() - startY) / FRICTION);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The gesture is claimed only if a pull could start now.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				// The header is already fully out, so the pull adds to its height.
				showHeader(headerHeight + pull);
			} else {
				showHeader(pull);
				// With headerHeight 60: pull 40 shows 40 px in PULL_TO_REFRESH; pull 70 gives
				// padding +10 and RELEASE_TO_REFRESH.
				setState(pull > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// This release's pull decides, not state, so a second full pull during a refresh calls
			// onRefresh again.
			if (pull > headerHeight) {
				setState(REFRESHING);
				// The header goes back to exactly headerHeight, so all of it is in view while
				// refreshing.
				showHeader(headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				return true;
			}
			// A shorter pull falls back to where it started.
		case MotionEvent.ACTION_CANCEL:
			// A refresh in progress keeps the header out; otherwise onRefreshComplete resets the
			// arrow, label and padding.
			if (state == REFRESHING) {
				showHeader(headerHeight);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	private void setState(int newState) {
		// Repeated moves within one state leave the header's views alone.
		if (state == newState) {
			return;
		}
		state = newState;
		if (newState == REFRESHING) {
			headerImage.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
		} else if (newState == RELEASE_TO_REFRESH) {
			headerImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
			headerText.setText(R.string.pull_to_refresh_release_label);
		} else {
			headerImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
			headerText.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	/** Shows the header's lower shown pixels, 0 = out of sight. */
	private void showHeader(int shown) {
		// Padding is shown - headerHeight, and a shown value below 0 counts as 0, so the header
		// never moves higher than hidden.
		setPadding(0, Math.max(shown, 0) - headerHeight, 0, 0);
	}
}
