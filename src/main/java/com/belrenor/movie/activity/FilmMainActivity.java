/*
 * Hosts the movie section as one screen whose header and five-button bottom bar swap child
 * activities into a single container. Each tab or header toggle clears the container, sets which
 * header toggles are visible, starts the matching child through the local activity manager under a
 * fixed id string, and adds that child's decor view. The chosen tab is kept in the static
 * SuperActivity.segmentPosition: click handlers write it and onResume reads it to rebuild the same
 * screen and bar highlight. The options menu offers settings, city choice, login or logout, a dial
 * shortcut, feedback and an about dialog, most of them launched from ActivityManager's current
 * activity.
 */
package com.belrenor.movie.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.Browsers;
import com.belrenor.coupon.activity.CityActivity;
import com.belrenor.coupon.activity.FeedbackActivity;
import com.belrenor.coupon.activity.InviteActivity;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.MainActivity;
import com.belrenor.coupon.activity.MydoujiaoSettingActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Extends ActivityGroup so child activities can run inside this window with their views embedded,
 * and handles every click it registers itself.
 */
public class FilmMainActivity extends ActivityGroup implements View.OnClickListener {
	
	/**
	 * Dialog ids for onCreateDialog; only DIALOG_QUIT builds a dialog here, and any other id goes
	 * to the default handler.
	 */
	public static int DIALOG_LOCATION = 100;
	public static int DIALOG_QUIT = 101;
	
	/**
	 * Toggles for the cinema-lines tab: my_cinema shows while the full cinema list is on screen
	 * and leads to the user's cinemas, and all_cinemas shows on that screen and leads back.
	 */
	private View  allCinemasImageView,myCinemaImageView;
	
	/**
	 * mGalleryModel and mlistViewModel switch the now-showing tab between FilmActivity and
	 * FilmGalleryActivity; the pair ending in 1 does the same for upcoming between UpComeActivity
	 * and FilmGalleryActivity_U. Each branch in onClick and onResume leaves at most one of the
	 * four visible, and that one leads to the form not on screen.
	 */
	private View mGalleryModel;
	private View mlistViewModel;
	private View mGalleryModel1;
	private View mlistViewModel1;
    View  around_layout; // 返回首页按钮
	View  youhui_layout; // 电影院线按钮
	View  search_layout; // 正在热映按钮
	View  tuan_layout; 	// 即将上映按钮
	View  my_layout; 	// 我的订单按钮
	ImageView  aroundImageView;			// 返回首页Icon
	ImageView  youhuiImageView;; 		// 电影院线Icon
	ImageView  searchImageView;			// 正在热映Icon
	ImageView  tuanImageView; 			// 即将上映Icon
	ImageView  myImageView; 			// 我的订单Icon
	TextView titleTextView;
	/**
	 * Window of the child activity most recently started from onResume or onClick.
	 */
	Window subActivity;
	
	boolean first = true;
	Handler handler = new Handler();
	/**
	 * Holds the decor view of the one embedded child; it is emptied before each new child is
	 * added, so screens do not stack.
	 */
	LinearLayout container;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registers this activity with ActivityManager; menu actions later start screens from
		// ActivityManager.getCurrent().
		ActivityManager.push(this);
		setContentView(R.layout.film_main);
		// initTitle and initBottomBar fill the fields that setBottomBarState and initSearch
		// dereference, and container must be looked up before initSearch adds to it, so these
		// calls must keep this order.
		initTitle();
		initBottomBar();
		// Index 2 highlights the now-showing icon, matching the screen initSearch opens.
		setBottomBarState(2);
		container = (LinearLayout) findViewById(R.id.LinearLayout);
		initSearch();
		// Sets a static flag on Browsers; what it triggers is decided in that class.
		Browsers.clearCache=true;
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		
		// The four header toggles and the two cinema toggles all route their clicks to onClick
		// below.
		mGalleryModel = findViewById(R.id.mGalleryModel);
		mlistViewModel = findViewById(R.id.mlistModel);
		mGalleryModel1 = findViewById(R.id.mGalleryModel1);
		mlistViewModel1 = findViewById(R.id.mlistModel1);
		myCinemaImageView = findViewById(R.id.my_cinema);
		allCinemasImageView = findViewById(R.id.all_cinemas);
		titleTextView = (TextView) findViewById(R.id.title_text);
		
		mGalleryModel.setOnClickListener(this);
		mlistViewModel.setOnClickListener(this);
		mGalleryModel1.setOnClickListener(this);
		mlistViewModel1.setOnClickListener(this);
		myCinemaImageView.setOnClickListener(this);
		allCinemasImageView.setOnClickListener(this);
		
		titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText("示例电影票");
	}

	/**
	 * 初始化底部bar
	 */
	private void initBottomBar() {
		// Each bar button routes its click to onClick, which switches on the view id.
		around_layout = findViewById(R.id.around_layout);
		around_layout.setOnClickListener(this);
		youhui_layout = findViewById(R.id.youhui_layout);
		youhui_layout.setOnClickListener(this);
		search_layout = findViewById(R.id.search_layout);
		search_layout.setOnClickListener(this);
		tuan_layout = findViewById(R.id.tuan_layout);
		tuan_layout.setOnClickListener(this);
		my_layout = findViewById(R.id.my_layout);
		my_layout.setOnClickListener(this);

		// Icons whose backgrounds setBottomBarState swaps between chosen and default drawables.
		aroundImageView = (ImageView) findViewById(R.id.around_image);
		youhuiImageView = (ImageView) findViewById(R.id.youhui_image);
		searchImageView = (ImageView) findViewById(R.id.search_image);
		tuanImageView = (ImageView) findViewById(R.id.tuan_image);
		myImageView = (ImageView) findViewById(R.id.my_image);
	}

	/**
	 * 底部Bar的设置，可传入页面序号或按钮的view id
	 */
	private void setBottomBarState(int state) {
		// Cases 0 to 4 are tab indexes as stored in segmentPosition (passed by onCreate and
		// onResume); the R.id cases are bar button ids passed from onClick. Each case marks
		// exactly one icon chosen and the other four default. For example, onResume with
		// segmentPosition 3 and a tap on tuan_layout both end with the upcoming icon chosen. Ids
		// with no case, such as the header toggles, fall to default and leave the bar unchanged.
		switch (state) {
		case 0:
			aroundImageView.setBackgroundResource(R.drawable.backto_shouye_choiced);
			youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
			searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
			tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
			myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case 1:
			aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
			youhuiImageView.setBackgroundResource(R.drawable.yuanxian_choiced);
			searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
			tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
			myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case 2:
		    aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
            youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
            searchImageView.setBackgroundResource(R.drawable.movie_introduce_choice);
            tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
            myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case 3:
			aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
			youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
			searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
			tuanImageView.setBackgroundResource(R.drawable.upcome_movie_choiced);
			myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case 4:
			aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
			youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
			searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
			tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
			myImageView.setBackgroundResource(R.drawable.myorder_choiced);
			break;
		// Same drawables as case 3, reached by button id instead of index.
		case R.id.tuan_layout:
		    aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
            youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
            searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
            tuanImageView.setBackgroundResource(R.drawable.upcome_movie_choiced);
            myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case R.id.youhui_layout:
		    aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
            youhuiImageView.setBackgroundResource(R.drawable.yuanxian_choiced);
            searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
            tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
            myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case R.id.search_layout:
		    aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
            youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
            searchImageView.setBackgroundResource(R.drawable.movie_introduce_choice);
            tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
            myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		case R.id.my_layout:
		    aroundImageView.setBackgroundResource(R.drawable.backto_shouye_default);
            youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
            searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
            tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
            myImageView.setBackgroundResource(R.drawable.myorder_choiced);
			break;
		case R.id.around_layout:
		    aroundImageView.setBackgroundResource(R.drawable.backto_shouye_choiced);
            youhuiImageView.setBackgroundResource(R.drawable.yuanxian_default);
            searchImageView.setBackgroundResource(R.drawable.movie_introduce_default);
            tuanImageView.setBackgroundResource(R.drawable.upcome_movie_default);
            myImageView.setBackgroundResource(R.drawable.myorder_default);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化正在热映页面
	 */
	private void initSearch() {
		
		// The starting tab is now showing in list form, so the gallery toggle is the one that
		// should show.
		mlistViewModel.setVisibility(View.GONE);
		mGalleryModel.setVisibility(View.VISIBLE);
		mlistViewModel1.setVisibility(View.GONE);
		mlistViewModel1.setVisibility(View.GONE);
		myCinemaImageView.setVisibility(View.GONE);
		allCinemasImageView.setVisibility(View.GONE);
		
		// Records the tab so onResume, which runs right after onCreate, rebuilds this same screen.
		SuperActivity.segmentPosition = 2;
		
		Intent intent = new Intent();
		intent.setClass(this, FilmActivity.class);
		// The id string names this child in the local activity manager; every place that opens
		// FilmActivity uses this same id.
		Window subActivity = getLocalActivityManager().startActivity("subActivity3",
				intent);
		// The child's decor view becomes the content of the container.
		container.addView(subActivity.getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again so that, after returning from another screen, ActivityManager's current
		// activity is this one.
		ActivityManager.push(this);
		setBottomBarState(SuperActivity.segmentPosition);
		// On first start this also removes the child added by initSearch, and the branch for tab 2
		// adds it back.
		container.removeAllViews();
		// Tab 0 means home: this screen hands off to MainActivity and closes instead of embedding
		// a child. A segmentPosition outside 0 to 4 matches no branch and leaves the container
		// empty.
		if (SuperActivity.segmentPosition == 0) {
			// 返回首页
			Intent intent = new Intent(FilmMainActivity.this, MainActivity.class);
            startActivity(intent);
			finish();
		} else if (SuperActivity.segmentPosition == 1) {
			// 电影院线
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			mlistViewModel1.setVisibility(View.GONE);
			// Cinema lines reopen with the full list even if the user's cinemas were on screen
			// when leaving, so only the my-cinema toggle shows.
			myCinemaImageView.setVisibility(View.VISIBLE);
			allCinemasImageView.setVisibility(View.GONE);
			
			Intent intent = new Intent();
			intent.setClass(this, CinemaLineActivity.class);
			subActivity = getLocalActivityManager().startActivity(
					"subActivity2", intent);
			container.addView(subActivity.getDecorView());
			
        } else if (SuperActivity.segmentPosition == 2) {
            // 正在热映
        	 mlistViewModel.setVisibility(View.GONE);
    		 mGalleryModel.setVisibility(View.VISIBLE);
    		 mGalleryModel1.setVisibility(View.GONE);
    		 mlistViewModel1.setVisibility(View.GONE);
    		 myCinemaImageView.setVisibility(View.GONE);
    		 allCinemasImageView.setVisibility(View.GONE);
    		 
         	// This branch always starts FilmActivity, so now showing reopens in list form even if
         	// the gallery was on screen when the user left.
         	Intent intent = new Intent();
     		intent.setClass(this, FilmActivity.class);
     		subActivity = getLocalActivityManager().startActivity("subActivity3",intent);
     		container.addView(subActivity.getDecorView());
        } else if (SuperActivity.segmentPosition == 3) {
            // 即将上映
        	mlistViewModel.setVisibility(View.GONE);
    		mGalleryModel.setVisibility(View.GONE);
    		// Upcoming likewise reopens in list form with its gallery toggle shown, even if
    		// FilmGalleryActivity_U was on screen before.
    		mGalleryModel1.setVisibility(View.VISIBLE);
    		mlistViewModel1.setVisibility(View.GONE);
    		myCinemaImageView.setVisibility(View.GONE);
    		allCinemasImageView.setVisibility(View.GONE);
    		
        	Intent intent = new Intent();
            intent.setClass(this, UpComeActivity.class);
            subActivity = getLocalActivityManager().startActivity(
                    "subActivity4", intent);
            container.addView(subActivity.getDecorView());
          
        } else if (SuperActivity.segmentPosition == 4) {
            // 我的订单
        	mlistViewModel.setVisibility(View.GONE);
    		mGalleryModel.setVisibility(View.GONE);
    		mGalleryModel1.setVisibility(View.GONE);
    		mlistViewModel1.setVisibility(View.GONE);
    		myCinemaImageView.setVisibility(View.GONE);
    		allCinemasImageView.setVisibility(View.GONE);
    		
    		Intent intent = new Intent();
    		intent.setClass(this, MovieOrdersActivity.class);
    		// Orders use their own child id and show no header toggle.
    		subActivity = getLocalActivityManager().startActivity("subActivity5",intent);
    		container.addView(subActivity.getDecorView());
    		
        }
	}

	/**
	 * 退出程序对话框
	 */
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_QUIT is built here; dialogs from onCreateDialog are created once per id by
		// the framework and reused on later showDialog calls.
		if (id == DIALOG_QUIT) {
			return new AlertDialog.Builder(this).setTitle("提示").setMessage(
					"是否退出示例优惠？").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirm closes this screen and then calls MapUtil.stop(); the cancel
							// listener is empty, so that button only dismisses the dialog as every
							// AlertDialog button does.
							FilmMainActivity.this.finish();
							MapUtil.stop();
						}
					}).setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onClick(View v) {
		// The container is cleared before every click, header toggles and the home button
		// included, so each branch has to add a child view or the content area stays blank.
		container.removeAllViews();
		Intent intent = new Intent();
		// Bar buttons change the highlight here; header toggle ids have no case in
		// setBottomBarState and leave it as it was.
		setBottomBarState(v.getId());
		switch (v.getId()) {
		case R.id.around_layout:
			// Home starts MainActivity and finishes this group rather than embedding a child.
			Intent intent1 = new Intent(FilmMainActivity.this, MainActivity.class);
	        startActivity(intent1);
	        finish();
	        // MobclickAgent.onEvent logs an analytics event with id "Movie" and the tab name as
	        // label; only the five bar buttons log events, the header toggles do not.
	        MobclickAgent.onEvent(FilmMainActivity.this, "Movie", "返回首页");
			break;
		case R.id.youhui_layout:
			// Each bar branch writes segmentPosition first so that onResume later rebuilds the
			// same tab.
			SuperActivity.segmentPosition = 1;
			titleTextView = (TextView) findViewById(R.id.title_text);
			// The title is set again because the orders tab replaces it with its own text.
			titleTextView.setText("示例电影票");
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			mlistViewModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.VISIBLE);
			allCinemasImageView.setVisibility(View.GONE);
			
			intent.setClass(this, CinemaLineActivity.class);
			subActivity = getLocalActivityManager().startActivity(
					"subActivity2", intent);
			container.addView(subActivity.getDecorView());
			MobclickAgent.onEvent(FilmMainActivity.this, "Movie", "电影院线");
			
			
			break;
		case R.id.search_layout:
			SuperActivity.segmentPosition = 2;
			titleTextView = (TextView) findViewById(R.id.title_text);
			titleTextView.setText("示例电影票");
			
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel.setVisibility(View.VISIBLE);
			mGalleryModel1.setVisibility(View.GONE);
			mlistViewModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			
			
			intent.setClass(this, FilmActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity3",intent);
			container.addView(subActivity.getDecorView());
			MobclickAgent.onEvent(FilmMainActivity.this, "Movie", "正在热映");
			
			
			break;
		case R.id.tuan_layout:
			SuperActivity.segmentPosition = 3;
			titleTextView = (TextView) findViewById(R.id.title_text);
			titleTextView.setText("示例电影票");
			
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.VISIBLE);
			mlistViewModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			
			
			intent.setClass(this, UpComeActivity.class);
			subActivity = getLocalActivityManager().startActivity(
					"subActivity4", intent);
			container.addView(subActivity.getDecorView());
			MobclickAgent.onEvent(FilmMainActivity.this, "Movie", "即将上映");
			break;
		case R.id.my_layout:
			SuperActivity.segmentPosition = 4;
			titleTextView = (TextView) findViewById(R.id.title_text);
			// The orders tab is the only one that changes the title text.
			titleTextView.setText("我的订单");
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			mlistViewModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			
			
            intent.setClass(this, MovieOrdersActivity.class);
            subActivity = getLocalActivityManager().startActivity("subActivity5",intent);
			container.addView(subActivity.getDecorView());
			MobclickAgent.onEvent(FilmMainActivity.this, "Movie", "我的订单");
			
			break;
		// From gallery back to list: FilmActivity returns under its usual id and the gallery
		// toggle becomes the visible one.
		case R.id.mlistModel:
			
			mlistViewModel1.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel.setVisibility(View.VISIBLE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			SuperActivity.segmentPosition = 2;
			intent.setClass(this, FilmActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity3",intent);
			container.addView(subActivity.getDecorView());
			
			break;
		// From list to gallery: FilmGalleryActivity gets extra type "1" and the list toggle
		// appears for the way back. segmentPosition stays 2, so the bar and onResume still treat
		// this as now showing.
		case R.id.mGalleryModel:
			mGalleryModel.setVisibility(View.GONE);
			mlistViewModel.setVisibility(View.VISIBLE);
			mlistViewModel1.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			SuperActivity.segmentPosition = 2;
			intent.setClass(this, FilmGalleryActivity.class);
			intent.putExtra("type", "1");
			subActivity = getLocalActivityManager().startActivity("subActivity6",intent);
			container.addView(subActivity.getDecorView());
			break;
		// Upcoming from gallery back to list: UpComeActivity returns under the same id the bar
		// button uses.
		case R.id.mlistModel1:
			mGalleryModel.setVisibility(View.GONE);
			mlistViewModel.setVisibility(View.GONE);
			
			mlistViewModel1.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.VISIBLE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			SuperActivity.segmentPosition = 3;
			intent.setClass(this, UpComeActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity4",intent);
			container.addView(subActivity.getDecorView());
			break;
		// Upcoming gallery uses FilmGalleryActivity_U with extra type "2" under its own id, while
		// segmentPosition stays 3.
		case R.id.mGalleryModel1:
			mGalleryModel.setVisibility(View.GONE);
			mlistViewModel.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			mlistViewModel1.setVisibility(View.VISIBLE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.GONE);
			SuperActivity.segmentPosition = 3;
			intent.setClass(this, FilmGalleryActivity_U.class);
			intent.putExtra("type", "2");
			subActivity = getLocalActivityManager().startActivity("subActivity7",intent);
			container.addView(subActivity.getDecorView());
			break;
		// Shows the user's cinemas with extra from "fromallcinema" and swaps to the all-cinemas
		// toggle; segmentPosition stays 1 so the cinema-lines icon remains chosen.
		case R.id.my_cinema:
			mGalleryModel.setVisibility(View.GONE);
			mlistViewModel.setVisibility(View.GONE);
			
			mlistViewModel1.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.GONE);
			allCinemasImageView.setVisibility(View.VISIBLE);
			SuperActivity.segmentPosition = 1;
			intent.setClass(this, MyCinemaActivity.class);
			intent.putExtra("from", "fromallcinema");
			subActivity = getLocalActivityManager().startActivity("subActivity8",intent);
			container.addView(subActivity.getDecorView());
			break;
		// Back to the full list under "subActivity2", the same id that the bar button and onResume
		// use for CinemaLineActivity.
		case R.id.all_cinemas:
			mGalleryModel.setVisibility(View.GONE);
			mlistViewModel.setVisibility(View.GONE);
			mlistViewModel1.setVisibility(View.GONE);
			mGalleryModel1.setVisibility(View.GONE);
			myCinemaImageView.setVisibility(View.VISIBLE);
			allCinemasImageView.setVisibility(View.GONE);
			SuperActivity.segmentPosition = 1;
			intent.setClass(this, CinemaLineActivity.class);
			subActivity = getLocalActivityManager().startActivity("subActivity2",intent);
			container.addView(subActivity.getDecorView());
			break;
		}

	}
	
	/**
	 * 创建选项Menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items use ids 0 to 5, which onOptionsItemSelected switches on; each order equals its id,
		// so entries appear in id order.
		super.onCreateOptionsMenu(menu);
		// clear() removes anything the superclass added, so only these six items remain.
		menu.clear();
		menu.add(0, 0, 0, "设置").setIcon(R.drawable.menu_setting);
		menu.add(0, 1, 1, "城市设置").setIcon(R.drawable.changecity);
    	// An empty stored customer_id means logged out, which picks login rather than logout for
    	// item 2.
    	if(StringUtils.isEmpty(SharePersistent.get("customer_id"))){
    		menu.add(0, 2, 2, "登录").setIcon(R.drawable.login_menu);
    	}else{
    		menu.add(0, 2, 2, "退出登录").setIcon(R.drawable.loginoff_menu);
    	}
		menu.add(0, 3, 3, "客服电话").setIcon(R.drawable.phone);
		menu.add(0, 4, 4, "意见反馈").setIcon(R.drawable.feedback);
		menu.add(0, 5, 5, "关于").setIcon(R.drawable.about);
		return true;
	}
	
	/**
	 * 按登录状态刷新登录/退出登录菜单项
	 */
	public boolean onPrepareOptionsMenu (Menu menu){
		// Runs before each showing of the menu; removing and re-adding item 2 with the same id and
		// order keeps its place while its label follows any login or logout since the menu was
		// created.
		menu.removeItem(2);
    	if(StringUtils.isEmpty(SharePersistent.get("customer_id"))){
    		menu.add(0, 2, 2, "登录").setIcon(R.drawable.login_menu);
    	}else{
    		menu.add(0, 2, 2, "退出登录").setIcon(R.drawable.loginoff_menu);
    	}
    	return true;
	}

	/**
	 * 选项Menu的选择监听
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true, marking every selection as handled, ids with no case included.
		super.onOptionsItemSelected(item);
		Intent intent = new Intent();
		// Most items launch from ActivityManager.getCurrent() rather than from this group, so the
		// new screen starts from whichever activity last registered itself as current.
		switch (item.getItemId()) {
		case 0:
			// 设置
			startActivity(new Intent(ActivityManager.getCurrent(),MydoujiaoSettingActivity.class));
			break;
		case 1:
			// 城市设置
			intent.setClass(ActivityManager.getCurrent(), CityActivity.class);
			ActivityManager.getCurrent().startActivity(intent);
			break;
		case 2:
			// An empty customer_id counts as logged out. Logging out drops the stored id,
			// broadcasts "belrenor.logoff" to any listeners, and closes an InviteActivity if it is
			// the current one.
			if (StringUtils.isEmpty(SharePersistent.get("customer_id"))) {
				// 登录
				Intent updateIntent = new Intent(FilmMainActivity.this,LoginActivity.class);
				startActivity(updateIntent);
			}else{
			    SharePersistent.getInstance().removePerference(FilmMainActivity.this, "customer_id");
				Intent broadCastIntent = new Intent();
				broadCastIntent.setAction("belrenor.logoff");
				sendBroadcast(broadCastIntent);
				if((ActivityManager.getCurrent()) instanceof InviteActivity){
				    ActivityManager.getCurrent().finish();
				}
			}
			break;
		case 3:
			// 客服电话
			Intent callIntent = new Intent("android.intent.action.DIAL");
			callIntent.setData(Uri.parse("tel:" + "4001234567"));
			ActivityManager.getCurrent().startActivity(callIntent);
			break;
		case 4:
			// 意见反馈
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(ActivityManager.getCurrent(),FeedbackActivity.class);
			ActivityManager.getCurrent().startActivity(feedbackIntent);
			break;
		case 5:
			// 关于
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityManager.getCurrent());
			String info="示例优惠\n\n版本 4.2.1\n\n网址: http://www.coupon.example";
			builder.setTitle("关于");
			builder.setMessage(info);
			builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
				
				}
			});
			builder.show();
			break;
		}
		return true;
	}

	@Override
	public void finish() {
		// Adds nothing beyond the superclass finish; the quit dialog, the home button and the tab
		// 0 path in onResume all end here.
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Only the superclass teardown runs here.
		super.onDestroy();
	}
}
