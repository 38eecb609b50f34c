/*
 * Shows one movie-ticket group deal and counts down the time left on it. onCreate reads the
 * GroupItem, cid and name from the Intent, fills the title and prices, then asks ThreadManger for
 * the deal detail with this activity as the callback. onCallbackFromThread takes the first
 * FilmGroup of the reply, and initData fills the rest of the screen, wires the buy button to
 * FilmGroupWebViewActivity, loads the image and starts the timer. The timer posts message 1 to
 * mHandler once a minute, and the handler rewrites the remaining-time text on the UI thread.
 * initView must run before the request is sent, because the callback uses the views and the timer
 * it creates.
 */
package com.belrenor.movie.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.FilmGroup;
import com.belrenor.movie.bean.GroupItem;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.AsyncImageLoader.ImageCallback;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FilmGroupActivity extends SuperActivity implements ThreadCallBack {
	private static final long serialVersionUID = 1L;
	ArrayList arrayList = new ArrayList();
	ImageView couponimage;
	TextView timeTextView;
	TextView titleTextView;
	TextView priecTextView;
	TextView yuanjiaTextView;
	TextView boughtTextView;
	TextView descTextView;
	TextView introTextView;
	Button buy_nowButton;
	String url;
	FilmGroup filmGroup;
	Bitmap bitmap;
	String groupId;

	Timer timer;
	long second;
	String deadtime;
	String name;
	GroupItem groupItem;
	String cid;
	String goodUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.filmgroup_detail);

		initSegment();

		Intent intent = this.getIntent();
		// The caller must put a GroupItem under "group"; its id is later sent to the server as
		// qid.
		groupItem = (GroupItem) intent.getSerializableExtra("group");
		groupId = groupItem.getId();

		Bundle bundle2 = intent.getExtras();
		cid = bundle2.getString("cid");
		name = intent.getStringExtra("name");
		initView();
		sendToServer(cid, groupId);
	}

	private void initView() {
		couponimage = (ImageView) findViewById(R.id.couponimage);// 优惠劵图片
		timeTextView = (TextView) findViewById(R.id.time);
		titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(name);
		priecTextView = (TextView) findViewById(R.id.price);
		priecTextView.setText("¥" + groupItem.getPrice());
		yuanjiaTextView = (TextView) findViewById(R.id.yuanjia);
		yuanjiaTextView.setText("¥" + groupItem.getValue());
		yuanjiaTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		boughtTextView = (TextView) findViewById(R.id.bought);
		descTextView = (TextView) findViewById(R.id.desc);
		introTextView = (TextView) findViewById(R.id.intro);
		buy_nowButton = (Button) findViewById(R.id.buy_now);
		timer = new Timer();
	}

	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		// An empty list holds no deal: it fails like a missing reply.
		if (resultData != null && resultData.getArrayList() != null && !resultData.getArrayList().isEmpty()) {
			arrayList = resultData.getArrayList();
			filmGroup = (FilmGroup) arrayList.get(0);
			// The product is computed as long, so a large seconds count such as 3,000,000 gives
			// 3,000,000,000 ms instead of wrapping at the int limit.
			second = filmGroup.getSecond() * 1000L;
			initData(filmGroup);
		} else {
			ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @param filmGroup
	 */
	private void initData(final FilmGroup filmGroup) {
		// The first tick runs at once (delay 0), then every 60,000 ms; the task runs on the
		// timer's own thread, so it only posts to mHandler and leaves the views alone.
		timer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);

			}
		}, 0, 60000);

		boughtTextView.setText(String.valueOf(filmGroup.getBought()) + "人");
		introTextView.setText(filmGroup.getIntro());
		descTextView.setText(filmGroup.getTitle());
		// The listener captures this call's filmGroup, so the button opens the URL of the deal
		// that filled the screen.
		buy_nowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra(
						"url",
						filmGroup.getUrl());
				intent.putExtra("tip", "页面加载中，请稍候...");
				intent.setClass(FilmGroupActivity.this,
						FilmGroupWebViewActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(FilmGroupActivity.this, "Movie",
						"电影票团购立即抢购");

			}
		});
		downLoadImage(filmGroup.getImg());

	}

	/**
	 * 加载团购券图片
	 * 
	 * @param imageurl
	 */
	private void downLoadImage(String imageurl) {
		// The image address is percent-encoded to fit in one query parameter, and a 400 by 400
		// image is requested.
		String urlStr = "http://www.tuanapp.example/tuan/viewimage?u="
				+ URLEncoder.encode(imageurl) + "&w=400&h=400";

		url = urlStr;

		// The image is set from whichever path delivers it, the returned bitmap or the later
		// callback; a null from either one shows the group_image placeholder.
		bitmap = AsyncImageLoader.loadDrawable(urlStr,
				new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {

						if (imageDrawable != null) {
							couponimage.setBackgroundDrawable(new BitmapDrawable(
									imageDrawable));
						} else {
							couponimage
									.setBackgroundResource(R.drawable.group_image);
						}

					}
				});

		if (bitmap != null) {

			couponimage.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {

			couponimage.setBackgroundResource(R.drawable.group_image);
		}

	}

	private void sendToServer(String cid, String qid) {
		// cid and the group id are appended as they are; the reply returns through
		// onCallbackFromThread, which ignores the task id.
		String url = APIConstants.URl + "qdetail/v1?cid=" + cid + "&qid=" + qid;
		LogUtils.log("url", url);
		ThreadManger.exeTask(this, APIConstants.GROUPDETAIL, null, url, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage may update
	 * timeTextView.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				deadtime = null;
				deadtime = StringUtils.getDistanceTime(
						System.currentTimeMillis(), second);
				// A null from getDistanceTime marks the deal as expired; the timer is then
				// cancelled, so the expired text is not overwritten.
				if (deadtime == null) {
					timeTextView.setText("该团购已过期");
					timer.cancel();
				} else {
					timeTextView.setText("剩余时间：" + deadtime);
				}
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

}
