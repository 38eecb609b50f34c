/*
 * Runs a shake-for-recommendations screen: an accelerometer shake or the reshake button sends a
 * request for nearby shops, and up to three results are animated in, then shown for tapping. All
 * state lives in one static singleton, and initShake must run first to bind views, register the
 * sensor and load the sound. onPause releases the sensor and onResume registers it again. A shake
 * sends the location, the previous result's shop ids, three random indexes and the chosen category
 * id, and only the response to the latest request is shown. The lock flag and the n counter hold
 * off new shakes while a request or an animation is running.
 */
package com.belrenor.coupon.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.DoubleDragViewGroup;
import com.belrenor.android.view.DragViewGroupNavigation;
import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.AroundActivity;
import com.belrenor.coupon.activity.DetailActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.activity.SearchActivity;
import com.belrenor.coupon.db.Category;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.Common;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.RandomUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.Tag;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.protocol.json.AllResultDetail;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.ShakeCount;
import com.tencent.weibo.utils.Cache;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShakeHelper implements SensorEventListener {
	private static final int MAX_N = 4;
	private static ShakeHelper instance=new ShakeHelper();
	private DoubleDragViewGroup drag;
	private ImageView shakeImg;
	private View shakeResult,shakeResult2,reshake;
	/**
	 * Set true when a result animation step ends; after that, returning to the shake page shows
	 * the reshake button again.
	 */
	private boolean shaked;
	/**
	 * True only while page 1 of the drag group is current; onSensorChanged ignores every event
	 * otherwise.
	 */
	public static boolean canShake;
	/**
	 * Set by doShake and cleared by a 3 s timer, by notifyException, by the end of each animation
	 * step, or by onPause, whichever comes first.
	 */
	public static boolean lock;
	private long lastUpdate;
	private SoundPool soundPool;
	private int soundId;
	private TranslateAnimation tAnimation;
	private GenericDAO dao;
	public static String type = "0";
	private List<Category> topCategories;
	/**
	 * Index into typeArrayList: the dialog highlights this row, and doShake sends that category's
	 * id.
	 */
	static int selectPosition = 0;
	private Button selectButton;
	static Dialog dialog;
	
	public static void initShake(final Activity activity,Handler handler){
		instance.handler=handler;
		instance.drag=(DoubleDragViewGroup) activity.findViewById(R.id.drag);
		instance.shakeImg=(ImageView) activity.findViewById(R.id.shake_img);
		instance.shakeResult=activity.findViewById(R.id.shake_result);
		instance.reshake=activity.findViewById(R.id.reshake);
		
		instance.selectButton = (Button) activity.findViewById(R.id.selectbutton);
		instance.dao = GenericDAO.getInstance(activity);
		if(instance.dao != null) {
			instance.topCategories = instance.dao.listCategories();
			if (instance.topCategories!=null) {
				// The type list holds the categories under the second top-level category.
				typeArrayList = instance.dao.listCategories(instance.topCategories.get(1));
			}
		}
		
		final TypeDialogAdapter adapter = new TypeDialogAdapter(activity);
		instance.selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					dialog = new AlertDialog.Builder(activity)
					.setTitle("选择您中意的口味")
					.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// Only the picked index is stored; the next shake reads it.
							selectPosition = which;
							
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}
					).create();
					dialog.setCancelable(true);
					dialog.show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		instance.shakeResult2=activity.findViewById(R.id.shake_result3);
		// Height of the bounce that freefall adds after the first drop, scaled from 20.
		instance.mY=Common.getScaleY()*20;
		// Slot yao_1..yao_3 opens the detail screen at result position 0..2.
		instance.shakeResult2.findViewById(R.id.yao_1).setOnClickListener(instance.new OnResultClickListener(0));
		instance.shakeResult2.findViewById(R.id.yao_2).setOnClickListener(instance.new OnResultClickListener(1));
		instance.shakeResult2.findViewById(R.id.yao_3).setOnClickListener(instance.new OnResultClickListener(2));
		shake_location=(TextView) activity.findViewById(R.id.shake_location);
		DragViewGroupNavigation n=new DragViewGroupNavigation() {
			@Override
			public void onChange(int cur, int old, int total) {
				// Leaving page 1 turns shaking off, so the accelerometer does nothing on other
				// pages.
				canShake=cur == 1 ;
				// Reaching the shake page also hides the first-run cover if it is still showing.
				View v=activity.findViewById(R.id.cover);
				if(v.getVisibility()==View.VISIBLE&&canShake){
					v.setVisibility(View.GONE);
				}
				if(canShake){
					Drawable d=instance.shakeImg.getDrawable();
					if(d instanceof AnimationDrawable){
						AnimationDrawable ad=(AnimationDrawable) d;
						ad.stop();
						ad.start();
					}
					SearchActivity.shakeIcon.setVisibility(View.GONE);
					SearchActivity.backIcon.setVisibility(View.VISIBLE);
					if(instance.shaked){
						instance.reshake.setVisibility(View.VISIBLE);
					}
					
					// The shown count is refreshed on every return to the shake page, using the
					// type value at the moment of the call.
					instance.requestCount(activity);
					type = "0";
				}else{
					SearchActivity.shakeIcon.setVisibility(View.VISIBLE);
					SearchActivity.backIcon.setVisibility(View.GONE);
					activity.findViewById(R.id.reshake).setVisibility(View.GONE);
				}
			}
		};
		instance.drag.setNavigation(n);
		View mainShake=activity.findViewById(R.id.shake);
		initShakeView(activity, mainShake);
		
		// Registration happens here and again in onResume, so initShake is expected before the
		// first onResume or onPause.
		SensorManager mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(instance, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		
		instance.soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC, 100);// 1代表能同时播放1个音频
		instance.soundId = instance.soundPool.load(activity, R.raw.shake, 1);
		
		instance.reshake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.doShake();
			}
		});
		
		// On the first run the preference is empty: it is set to "1", and the cover stays up until
		// skip is tapped or the shake page is reached. The empty listener keeps taps from reaching
		// views beneath it.
		if(StringUtils.isEmpty(SharePersistent.get("shake"))){
			SharePersistent.set("shake", "1");
			activity.findViewById(R.id.cover).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			activity.findViewById(R.id.yao_skip).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.findViewById(R.id.cover).setVisibility(View.GONE);
				}
			});
		}else{
			activity.findViewById(R.id.cover).setVisibility(View.GONE);
		}
		
		// These views are shown while a request is pending and hidden as soon as the result
		// animation starts.
		instance.initViews.add(activity.findViewById(R.id.shake_img));
		instance.initViews.add(activity.findViewById(R.id.line1));
		instance.initViews.add(activity.findViewById(R.id.line2));
		instance.initViews.add(activity.findViewById(R.id.shake_count));
	}
	private static void initShakeView(final Activity activity,final View shakeView){
		shakeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	public static void onResume() {
		instance.drag.dragable=true;
		// Listens again, after onPause let go of the sensor.
		SensorManager sensorManager = (SensorManager) instance.drag.getContext().getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(instance, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		// Resets the animation counter so the sensor gate, which accepts only n<=2 or n>5, opens
		// even if a bounce was cut off.
		instance.n=2;
		if(canShake){
			// Restarts the frame animation from its first frame, 100 ms after resuming, while the
			// shake page is current.
			instance.handler.postDelayed(new Runnable() {
				public void run() {
					Drawable d=instance.shakeImg.getDrawable();
					if(d instanceof AnimationDrawable){
						AnimationDrawable ad=(AnimationDrawable) d;
						ad.stop();
						ad.start();
					}
				}
			}, 100);
		}
	}
	public static void onPause() {
		instance.drag.dragable=false;
		// The accelerometer is not kept running while the screen is away; onResume listens again.
		((SensorManager) instance.drag.getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(instance);
		// Releases the lock so a request that never returned cannot block shaking after the screen
		// comes back.
		lock=false;
	}
	public static void showShake(int msg){
		instance.drag.change(msg);
	}
	private Handler handler;
	
	/**
	 * Asks the server how many shakes there have been for the current type and shows the number.
	 * Both callbacks post to the handler, so the text changes on the UI thread.
	 */
	public void requestCount(final Activity activity) {
		ProtocolHelper.shakeCount(type).startTrans(new Protocol.OnJsonProtocolResult(ShakeCount.class){
			@Override
			public void onResult(String url, final Object object) {
				final TextView tv=(TextView) activity.findViewById(R.id.shake_count);
				handler.post(new Runnable(){
					public void run() {
						ShakeCount response=(ShakeCount) object;
						tv.setText(response.result+"人摇过");
					}
				});
			}

			@Override
			public void onException(String url, Exception ex) {
				final TextView tv=(TextView) activity.findViewById(R.id.shake_count);
				// The failure text replaces the label only while it still starts with 正, so a
				// count already shown is kept.
				if(tv.getText().toString().startsWith("正")){
					handler.post(new Runnable(){
						public void run() {
									tv.setText("读取失败\u3000");
								}
							});
						}
			}});
	}
	public static TextView shake_location;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent e) {
		int sensorType = e.sensor.getType();
		float[] values = e.values;
		// Reads the static through the singleton; both checks must pass before any axis is looked
		// at.
		if(!canShake||!instance.drag.dragable){
			return;
		}
         if (sensorType == Sensor.TYPE_ACCELEROMETER) {

             // The sum of absolute axis values must exceed 28; e.g. 10+12+9=31 counts as a shake,
             // 9+9+9=27 does not.
             if ((Math.abs(values[0]) + Math.abs(values[1]) + Math.abs(values[2])) > 28) {

                 long currentTime = System.currentTimeMillis();
                 // Needs more than 1000 ms since the last shake, and an animation counter either
                 // idle (2) or past the end of the sequence (6).
                 if (currentTime - lastUpdate > 1000&&(n<=2||n>5)) {
                	 doShake();
                 }
             }
         }
	}
	private List<View> initViews=new ArrayList<View>();
	private float mY;
	private AllResult allResult=new AllResult();
	/**
	 * Starts one shake: sets the lock, plays the sound, sends the request and shows the waiting
	 * views. Without a known location it only shows a message and leaves the lock to the 3 s
	 * timer.
	 */
	private void doShake() {
		if(lock){
			return;
		}
		lock=true;
		// The timer runs on its own thread and clears the lock after 3 s even when no response
		// comes.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				lock = false;
			}
		}, 3000);
		// Read by the sensor's 1000 ms gate and by onResult's 700 ms check.
		lastUpdate = System.currentTimeMillis();
		soundPool.play(soundId, 1, 1, 0, 0, 1);//开始播放声音
		if(AroundActivity.location!=null){
			MapUtil.LatAndLon l=AroundActivity.location;
			// 上次结果的商户id
			StringBuilder lastIds=new StringBuilder();
			// The previous result's ids are joined by commas, e.g. details with ids 12, 40 and 7
			// give "12,40,7"; with no details it stays empty.
			for (AllResultDetail detail : instance.allResult.details) {
				if(lastIds.length()>0){
					lastIds.append(",");
				}
				lastIds.append(detail.id);
			}
			// Each shake takes three values from getRandom, e.g. "17,3,42".
			String indexes=new StringBuilder().append(getRandom()).append(",")
				.append(getRandom()).append(",").append(getRandom()).toString(); 
			protocol=ProtocolHelper.shake(	l.getLatitude(),
												l.getLongitude(),
												lastIds.toString(),
												indexes,
												String.valueOf(typeArrayList.get(selectPosition).id)
												);
			// Kept so that callbacks from older requests, whose URL differs, are ignored.
			lastUrl=protocol.getAbsoluteUrl();
			protocol.startTrans(new AllProtocolResult(AllResult.class));
			shakeImg.setImageResource(R.drawable.shake0001);
			shakeResult2.setVisibility(View.INVISIBLE);
			Activity a=ActivityManager.getCurrent();
			// The progress dialog is not opened over the detail screen, and a second one is not
			// opened while one is showing.
			if(!(a instanceof DetailActivity)){
				if(prograssDialog==null)
					prograssDialog=DialogHelper.getProgressBar("正在推荐商户，请稍候...");
			}
			for (View v : initViews) {
				v.setVisibility(View.VISIBLE);
			}
		}else{
			DialogHelper.commonDialog("还没有确定您所在的位置，请稍后重试。");
		}
	}
	private String lastUrl;
	
	
	private class AllProtocolResult extends Protocol.OnJsonProtocolResult{
		private AllProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onResult(String url, final Object object) {
			// A response is used only if it belongs to the latest shake.
			if(lastUrl.equals(url)){
				if(object==null){
					notifyException();
				}else{
					allResult=(AllResult) object;
					// An empty list is treated like a failure and shows the not-found alert.
					if(allResult.details.isEmpty()){
						notifyException();
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								fillContent(allResult.details.get(0), shakeResult.findViewById(R.id.yao_1));
								fillContent(allResult.details.get(0), shakeResult2.findViewById(R.id.yao_1));
								// Both panels get the same content; a slot with no shop is hidden,
								// and fillContent makes it visible again on a later shake.
								if(allResult.details.size()>=2){
									fillContent(allResult.details.get(1), shakeResult.findViewById(R.id.yao_2));
									fillContent(allResult.details.get(1), shakeResult2.findViewById(R.id.yao_2));
								}else{
									shakeResult.findViewById(R.id.yao_2).setVisibility(View.GONE);
									shakeResult2.findViewById(R.id.yao_2).setVisibility(View.GONE);
								}
								if(allResult.details.size()>=3){
									fillContent(allResult.details.get(2), shakeResult.findViewById(R.id.yao_3));
									fillContent(allResult.details.get(2), shakeResult2.findViewById(R.id.yao_3));
								}else{
									shakeResult.findViewById(R.id.yao_3).setVisibility(View.GONE);
									shakeResult2.findViewById(R.id.yao_3).setVisibility(View.GONE);
								}
								// Resets the bounce: first a drop from 0 to endY, with n starting
								// again at 2.
								fromY=0;
								n=2;
								down=true;
								// Measured only once: the vertical offset in the window from the
								// animated panel down to the resting panel, then cached.
								if(endY==0){
									int[] p=new int[2];
									shakeResult2.getLocationInWindow(p);
									int py=p[1];
									shakeResult.getLocationInWindow(p);
									endY=py-p[1];
								}
								toY=height=endY;
								long now=System.currentTimeMillis();
								// If the response took more than 700 ms it is shown at once; a
								// faster one waits in showDelayed, so the result never appears
								// right after the shake.
								if(now-lastUpdate>700){
									shakeResult.setVisibility(View.VISIBLE);
									shakeResult.clearAnimation();
									if(prograssDialog!=null){prograssDialog.dismiss();prograssDialog=null;}
									freefall();
								}else{
									showDelayed();
								}
							}
						});
					}
				}
			}
		}

		@Override
		public void onException(String url, Exception ex) {
			if(lastUrl.equals(url)){
				notifyException();
			}
		}
		
		/**
		 * Releases the lock at once, then on the UI thread closes any progress dialog (except over
		 * the detail screen) and shows the alert.
		 */
		private void notifyException(){
			lock = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					Activity a=ActivityManager.getCurrent();
					if(!(a instanceof DetailActivity)){
						if(prograssDialog!=null){prograssDialog.dismiss();prograssDialog=null;}
					}
					DialogHelper.alert("查询失败", "没有找到合适的商家。");
				}
			});
		}
	}
	
	private int[] randoms;
	private int index=0;

	/**
	 * Hands out values from a batch of 60 fetched when index is 0, refilling after the 60th. At
	 * three per shake, one batch lasts exactly 20 shakes.
	 */
	public int getRandom() {
		if(index==0){
			randoms=RandomUtil.get(60);
		}
		int r=randoms[index];
		index++;
		if(index>=60){
			index=0;
		}
		return r;
	}
	private class OnResultClickListener implements OnClickListener{
		
		private int position;
		
		public OnResultClickListener(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("position",position);
			intent.putExtra("use_gps",true);
			intent.putExtra("shake",true);
			// The detail screen gets the result and the protocol through the cache under the keys
			// "coupon" and "protocol".
			allResult.total=allResult.details.size();
			Cache.put("coupon", allResult);
			Cache.put("protocol", protocol);
			Activity a=ActivityManager.getCurrent();
			intent.setClass(a,DetailActivity.class);
			ActivityManager.getCurrent().startActivity(intent);
		}
	}
	/**
	 * Animation state for freefall: the current start and end offsets, the resting offset, the
	 * step counter and the direction of the next step.
	 */
	private float fromY=0;
	private float toY=0;
	private int height=0;
    private int n=2;
    private boolean down=true;
	private int endY;
	
	/**
	 * Each call runs one step and sets up the next. Traced from the reset: n=2 drops 0→endY; n=3
	 * rises endY→endY-mY; n=4 drops back to endY. n then reaches 5 and the end listener stops the
	 * chain.
	 */
	private void freefall() {
		if(down){
			tAnimation=new TranslateAnimation(0, 0, fromY, toY);
		    tAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		    startAnimation();
		    down=false;
		    fromY=toY;
		    toY-=mY;
		}else{
			tAnimation=new TranslateAnimation(0, 0, fromY, toY);
		    tAnimation.setInterpolator(new DecelerateInterpolator());
		    startAnimation();
		    down=true;
		    fromY=toY;
		    toY=height;
		}
		n++;
	}
	
	public void startAnimation() {
		for (View iv : initViews) {
			iv.setVisibility(View.GONE);
		}
		// Uses n before freefall increments it, so the three steps start at n 2, 3 and 4, and each
		// lasts 500 ms.
		tAnimation.setDuration(n>=5?250:500);//动画时间
	    tAnimation.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) {
	        }
	        public void onAnimationRepeat(Animation animation) {
	        }
	        public void onAnimationEnd(Animation animation) { 
	        	// Chains the next step while n is at most 4; at 5 the moving panel is swapped for
	        	// the resting one.
	        	if(n<=4){
	        		freefall();
	        	}else{
	        		shakeResult.setVisibility(View.INVISIBLE);
	        		shakeResult2.setVisibility(View.VISIBLE);
	        		// Moves n to 6, which opens the sensor gate for the next shake.
	        		n++;
	        	}
	        	instance.shaked = true;
		        if(canShake)reshake.setVisibility(View.VISIBLE);
	            lock=false;
	        }
	    });
	    shakeResult.startAnimation(tAnimation);//开始播放动画
	}
	
	/**
	 * Shows the result at least a second after the response: the dialog closes after 700 ms and
	 * the panel starts falling 300 ms later. A background thread sleeps and posts each step to the
	 * handler.
	 */
	private void showDelayed() {
		shakeResult.setVisibility(View.INVISIBLE);
		if(tAnimation!=null){
			tAnimation.reset();
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(700);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(prograssDialog!=null){prograssDialog.dismiss();prograssDialog=null;}
						}
					});
					Thread.sleep(300);
					handler.post(new Runnable() {
						@Override
						public void run() {
							shakeResult.setVisibility(View.VISIBLE);
							freefall();
						}
					});
				} catch (Exception e) {
					LogUtils.e("", e);
				}
				
			}}).start();
	}
	/**
	 * Fills one result slot from a shop's details: name, distance, stars, price, tag, reason and
	 * image.
	 */
	private void fillContent(final AllResultDetail detail,View s) {
		// A slot hidden by an earlier shake with fewer shops shows again.
		s.setVisibility(View.VISIBLE);
		TextView name=(TextView) s.findViewById(R.id.coupon_name);
		name.setText(detail.name);
		TextView distanceTextView = (TextView)s.findViewById(R.id.distance);
		// -1 hides the distance. 1 to 1000 is shown in metres. Above 1000 it is shown in
		// kilometres with one decimal, so 1530 becomes "1.5公里". 0 and other negatives leave the
		// text unchanged. A distance hidden for an earlier shop shows again.
		distanceTextView.setVisibility(View.VISIBLE);
		if (detail.distance == -1) {
			distanceTextView.setVisibility(View.GONE);
		} else if (detail.distance > 0 && detail.distance <= 1000) {
			distanceTextView.setText(detail.distance + "米");
		} else if (detail.distance > 1000) {
			double kilometre = Double.parseDouble(detail.distance + "") / 1000;
			DecimalFormat df2 = new DecimalFormat("###.0");
			distanceTextView.setText(df2.format(kilometre) + "公里");
		}
		RatingBar ratingBar = (RatingBar)s.findViewById(R.id.star);
		ratingBar.setRating(detail.star);
		TextView price = (TextView)s.findViewById(R.id.price);
		if(detail.price<=0){
			price.setVisibility(View.GONE);
			// Shown again below when there are stars: then without an earlier shop's price.
			price.setText("");
		}else{
			price.setText("人均："+detail.price+"元");
		}
		// The price row is hidden only when there is neither a price nor a rating.
		if(detail.price<=0&&String.valueOf(detail.star).equalsIgnoreCase("0.0")){
			price.setVisibility(View.GONE);
		}else{
			price.setVisibility(View.VISIBLE);
		}
		TextView couponTag=(TextView) s.findViewById(R.id.coupon_tag);
		StringBuilder sb=new StringBuilder();
		// The tag is the first word of the landmark, cut to 10 characters plus "...", then "/" and
		// the trade name, all cut to 20 characters plus "...". For example, "ABCDEFGHIJKL road"
		// and "Food" give "ABCDEFGHIJ.../Food".
		if(!StringUtils.isEmpty(detail.landmark)){
			String lm=detail.landmark.split(" ")[0];
			if(lm.length()>10){
				lm=lm.substring(0, 10)+"...";
			}
			sb.append(lm);
		}
		if(!StringUtils.isEmpty(detail.trade_name)){
			if(sb.length()!=0)sb.append("/");
			sb.append(detail.trade_name);
		}
		String tag=sb.toString();
		if(StringUtils.isEmpty(tag)){
			couponTag.setText("其他");
		}else{
			if(tag.length()>20){
				couponTag.setText(tag.substring(0, 20)+"...");
			}else{
				couponTag.setText(tag);
			}
		}
		TextView reason=(TextView) s.findViewById(R.id.coupon_reason);
		reason.setText("推荐理由："+detail.reason);
		
		ImageView image=(ImageView) s.findViewById(R.id.coupon_image);
		//回收
		if(image.getTag()==Tag.IMG_CHANGED){
			Drawable d=image.getDrawable();
			Bitmap bmp=((BitmapDrawable)d).getBitmap();
			bmp.recycle();
			image.setTag(null);
		}
		image.setImageResource(R.drawable.store);
		// The image is requested only for a positive shop id, wrapped in an encoded URL for a
		// 105×105 image; otherwise the placeholder stays.
		String imageUrl=detail.shop_id>0?"http://www.coupons.example/vlife/image?id="+
				detail.shop_id+"&type=2":null;
		if(imageUrl!=null){
			imageUrl="http://www.coupons.example/tuan/viewimage?u="+URLEncoder.encode(imageUrl)+"&w=105&h=105";
			new ImageProtocol(s.getContext(), imageUrl).startTrans(image);
		}
	}
	private Protocol protocol;
	private Dialog prograssDialog;
	
	/**
	 * Lists the category names in the picker dialog, with the current selection shown in yellow.
	 */
	static class TypeDialogAdapter extends BaseAdapter {
		private Context context;
		public TypeDialogAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return typeArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeArrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// A new row is inflated each time, and its background is set in both branches.
			convertView = inflater.inflate(R.layout.address_item_layout, null);
			if (position == selectPosition) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.yellow));
			} else {
				convertView.setBackgroundDrawable(null);
			}
			TextView textView = (TextView)convertView.findViewById(R.id.city_item_title);
			textView.setText(typeArrayList.get(position).name);
			return convertView;
		}
	}
	/**
	 * Filled in initShake; the adapter and doShake both read it.
	 */
	private static List<Category> typeArrayList= new ArrayList<Category>();
}
