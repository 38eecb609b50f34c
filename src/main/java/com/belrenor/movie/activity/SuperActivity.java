/*
 * Base screen for the movie activities: it removes the title bar, fixes portrait orientation and
 * keeps the screen on ActivityManager's stack from create and resume until finish pops it.
 * initSegment fills the bottom tab bar from four parallel arrays indexed by tab position. The
 * static segmentPosition is shared by every screen and remembers which tab has focus. Focusing a
 * tab stores its position and starts FilmMainActivity, and the back action starts FilmMainActivity
 * too.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.android.view.SegmentControlAdapter;
import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.Common;
import com.belrenor.coupon.view.BottomTabGroup;

public class SuperActivity extends Activity {

	public final static String Base = "BaseActivity";
	/**
	 * Focused tab index shared across all instances; it must stay within 0 to 4, the bounds of the
	 * arrays below.
	 */
	public static int segmentPosition;
	/**
	 * FOCUS_IMAGE_ID, UNFOCUS_IMAGE_ID, BUTTON_TEXT and BUTTON_ID are parallel: entry i of each
	 * belongs to tab i, and getCount uses BUTTON_TEXT.length, so all four must keep the same
	 * length.
	 */
	public static final int[] FOCUS_IMAGE_ID = {
		R.drawable.backto_shouye_choiced, 
		R.drawable.yuanxian_choiced,
		R.drawable.movie_introduce_choice, 
		R.drawable.upcome_movie_choiced, 
		R.drawable.myorder_choiced
    };

    public static final int[] UNFOCUS_IMAGE_ID = {
    	R.drawable.backto_shouye_default,
    	R.drawable.yuanxian_default, 
    	R.drawable.movie_introduce_default,
    	R.drawable.upcome_movie_default, 
    	R.drawable.myorder_default
    };

    public static final String[] BUTTON_TEXT = {"周边","优惠","搜索","团购","我的豆角"};
    public static final int[] BUTTON_ID = {
    	R.id.backto_shouye, 
    	R.id.movie_fav,
        R.id.movie_introduce, 
        R.id.upcome_movie, 
        R.id.my_order };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题栏风格
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 加入应用程序控制器
		ActivityManager.push(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// push runs in onCreate and again on every resume; a screen already stacked moves to the
		// top, so the one pop of finish still matches it.
		ActivityManager.push(this);
	}

	@Override
	public void finish() {
		super.finish();

		ActivityManager.pop();
	}

	protected void initSegment() {
		BottomTabGroup segment = (BottomTabGroup)findViewById(R.id.bottom_button_group);
		// Captured when the bar is built, so a later change to segmentPosition does not move this
		// adapter's default focus.
		final int defaultPosition = segmentPosition;
		segment.setAdapter(new SegmentControlAdapter(){
			//设置每个选项
			@Override
			public View getView(int position) {
				return buildButton(position);
			}
			//设置底部初始化到哪一页
			@Override
			public int getDefaultFocusIndex() {
				return defaultPosition;
			}
			//底部按钮是否禁用
			@Override
			public boolean disable() {
				return false;
			}
			@Override
			public int getCount() {
				return BUTTON_TEXT.length;
			}
			//按下后的行为
			@Override
			public void onBack() {
				Common.startActivity(FilmMainActivity.class);
			}
			@Override
			public void onBlur(View view, int position) {
			}
			//按下后的行为，主要实现跳转绑定事件
			@Override
			public void onFocus(View view, int position) {
				// Stored before starting FilmMainActivity so the next bar built on any screen
				// opens on this tab.
				segmentPosition = position;
				Common.startActivity(FilmMainActivity.class);
			}
			
		});
    	// After the adapter is set, the focused tab is painted by hand with its focus icon and
    	// opaque white text, over the unfocused look that buildButton gave it.
    	segment.changeFocus(segmentPosition);
    	View v = segment.findViewById(BUTTON_ID[segmentPosition]);
        ImageView img = (ImageView)v.findViewById(R.id.image);
        img.setImageDrawable(getFocusImageDrawable(segmentPosition));
        TextView tv = (TextView)v.findViewById(R.id.text);
        tv.setTextColor(0xffffffff);
	}
	
	private View buildButton(int position) {
		// Reuses the button view already in the layout, found by id, instead of inflating one, so
		// the layout must contain every id in BUTTON_ID.
		RelativeLayout linear = (RelativeLayout)findViewById(BUTTON_ID[position]);
		ImageView img = (ImageView)linear.findViewById(R.id.image);
		img.setImageDrawable(getUnfocusImageDrawable(position));
		TextView tv= (TextView)linear.findViewById(R.id.text);
		tv.setText(BUTTON_TEXT[position]);
		// Unfocused tabs get this opaque ARGB text color.
		tv.setTextColor(0xfff7cc3f);
		return linear;
	}

	private Drawable getFocusImageDrawable(int position){
		// Loaded through the application context's resources, using the same tab index that picks
		// from FOCUS_IMAGE_ID.
		return this.getApplicationContext().getResources().getDrawable(FOCUS_IMAGE_ID[position]);
	}
	private Drawable getUnfocusImageDrawable(int position){
		return this.getApplicationContext().getResources().getDrawable(UNFOCUS_IMAGE_ID[position]);
	}
}
