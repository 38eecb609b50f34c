/*
 * Shows one cinema's schedule: a gallery of film posters, the selected film's details, and a grid
 * of showtimes for one of three days. onCreate reads the cinema id, address and phone from the
 * intent and requests the schedule, and onCallbackFromThread fills the gallery from the first
 * result. Each gallery selection loads that film's day map and shows day "1". The day tabs switch
 * between keys "1", "2" and "3", and the info image fetches the film's details into a dialog.
 * Poster bitmaps are tracked in urlList so onDestroy can remove and recycle them.
 */
package com.belrenor.movie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.MyGridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.movie.bean.FilmIllustration;
import com.belrenor.movie.bean.FilmPlanAll;
import com.belrenor.movie.bean.FilmPlanBean;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class CinemaMovieShowActivity extends SuperActivity implements ThreadCallBack,View.OnClickListener {

	private Gallery gallery;
	private FilmPlanAll filmPlanAll;
	private IconAdapter iconAdapter = null;
	/**
	 * Cache keys ("cinemamovie" plus the poster URL) of every bitmap shown in the gallery;
	 * onDestroy walks this list to release them.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	
	private MyGridView grid;
	private TextView todayTv,tomorrowTv,houtianTv;
	private TextView filmNameTv,scoreTv,screentimeTv,lengthTv,noPaiqiTextView;
	/**
	 * Day map of the selected film, keyed "1", "2", "3" for the today, tomorrow and houtian tabs;
	 * null until the first gallery selection, so day clicks do nothing before then.
	 */
	private HashMap<String, ArrayList<String>> screetimeHash;
	
	/**
	 * Film currently selected in the gallery; the info-image click reads its id, so it must be set
	 * by onItemSelected first.
	 */
	private FilmPlanBean filmPlanBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinemamovie_show);
		initWidget();
		// Every selection reloads the details and resets the day highlight to today, so the tab
		// highlight and the grid always describe the same film and day.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				filmPlanBean = filmPlanAll.getFimArrayList().get(position);
				initUI(filmPlanBean);
				
				screetimeHash = filmPlanBean.getDayHash();

				// A missing "1" key gives null, and initScreenTime then leaves the previous grid
				// in place.
				ArrayList<String> timeArryList = screetimeHash.get("1");
				
				tomorrowTv.setBackgroundDrawable(null);
				houtianTv.setBackgroundDrawable(null);
				todayTv.setBackgroundResource(R.drawable.cinema_sort_selected);
				
				initScreenTime(timeArryList, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		Intent intent = getIntent();
		String cid = intent.getStringExtra("cid");
		// Without a cid no request is sent, so the gallery stays empty and no film can be
		// selected.
		if(!StringUtils.isEmpty(cid)){
			String address = intent.getStringExtra("cinema_address");
			String telephone = intent.getStringExtra("cinema_tel");
			TextView addressTextView = (TextView) findViewById(R.id.shop_address);
			TextView telephoneTextView = (TextView) findViewById(R.id.shop_tel);
			if (!StringUtils.isEmpty(address)) addressTextView.setText(address);
			if (!StringUtils.isEmpty(telephone)) {
				telephoneTextView.setText(telephone);
				telephoneTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click records an analytics event through MobclickAgent.
						MobclickAgent.onEvent(CinemaMovieShowActivity.this, "telephone", "用户拨打电话");
					}
				});
			}
			
			String city = MapUtil.getCity(this);
			sendToServer(cid,city);
		}
	}
	
	private void initUI(FilmPlanBean filmBean) {
		filmNameTv.setText(filmBean.getName());
		scoreTv.setText(filmBean.getScore());
		screentimeTv.setText("上映时间："+filmBean.getBegin());
		// Appends the minutes unit only when the server value lacks it; for example a length of
		// "120" becomes "片长：120分钟", while "120分钟" is shown unchanged.
		if(!filmBean.getLength().contains("分钟")){
			lengthTv.setText("片长："+filmBean.getLength()+"分钟");
		}else{
			lengthTv.setText("片长："+filmBean.getLength());
		}
		
	}

	/**
	 * A null list changes nothing on screen; an empty list shows the no-schedule label over an
	 * empty grid. The adapter is rebuilt on each call with the clock read at that moment, so
	 * today's past-time marking reflects the time of the tap.
	 */
	private void initScreenTime(ArrayList<String> arraList, boolean isToday) {
		if(arraList!=null){
			if (arraList.size() == 0) {
				noPaiqiTextView.setVisibility(View.VISIBLE);
			} else {
				noPaiqiTextView.setVisibility(View.GONE);
			}
			
			String date = StringUtils.getHourAndMinute(System.currentTimeMillis());
			grid.setAdapter(new GridViewAdapter(CinemaMovieShowActivity.this,arraList, isToday, date));
		}
	}

	private void initWidget() {
		gallery = (Gallery) this.findViewById(R.id.gallery);
		filmNameTv = (TextView)findViewById(R.id.film_name);
		scoreTv = (TextView)findViewById(R.id.score);
		screentimeTv = (TextView)findViewById(R.id.screentime);
		lengthTv = (TextView)findViewById(R.id.length);
		grid = (MyGridView) this.findViewById(R.id.main_GridView);
		grid.setHaveScrollbar(false);
		todayTv = (TextView) findViewById(R.id.today);
		todayTv.setOnClickListener(this);
		tomorrowTv = (TextView) findViewById(R.id.tomorrow);
		tomorrowTv.setOnClickListener(this);
		houtianTv = (TextView) findViewById(R.id.houtian);
		houtianTv.setOnClickListener(this);
		findViewById(R.id.checkyinxun_img).setOnClickListener(this);
		noPaiqiTextView = (TextView) findViewById(R.id.no_paiqi);
	}
	
	 private void sendToServer(String cid,String city) {
		 String	urlcodeCity = null;
		 try {
			// An empty city falls back to MapUtil.getCity; either value is URL-encoded as UTF-8 so
			// it can sit in the query string.
			if(StringUtils.isEmpty(city)){
				urlcodeCity = java.net.URLEncoder.encode(MapUtil.getCity(this),"UTF-8");
			}else{
				urlcodeCity = java.net.URLEncoder.encode(city,"UTF-8");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Uses fixed p=0 and size=500 parameters; cid is inserted without encoding.
		String reqUrl = APIConstants.CINEMAPLANLIST_URL+"?"+"p=0&size=500&cid="+cid+"&c=" + urlcodeCity ;
		// The task id given here is the one onCallbackFromThread compares against to route the
		// reply to the schedule branch.
		ThreadManger.exeTask(this, APIConstants.CINEMAPLANLIST, null, reqUrl, true);
	}
	 
	 private void sendToServerForFilmIllustration(String filmId) {
		 String reqUrl = APIConstants.GETFILM_ILLUSTRATION+"?fid="+filmId;
		 // Reply arrives in the GET_FILM_ILLUSTARTION branch of onCallbackFromThread.
		 ThreadManger.exeTask(this, APIConstants.GET_FILM_ILLUSTARTION, null, reqUrl, true);
	 }
	
	@Override
	public void onCallbackFromThread(ResultData resultData, int taskId) {
		if(APIConstants.CINEMAPLANLIST==taskId){
			if(resultData == null) {
				Toast.makeText(this, "获取放映信息失败，请您稍后再试!", Toast.LENGTH_LONG).show();
			}else{
				try {
					ArrayList<FilmPlanAll> filmPlanAllList = resultData.getArrayList();
					if(filmPlanAllList!=null&&filmPlanAllList.size()>0){
						// Only the first FilmPlanAll of the result is used. The adapter is created
						// on the first non-empty result and bound to that list; later results only
						// call notifyDataSetChanged.
						filmPlanAll = filmPlanAllList.get(0);
						this.findViewById(R.id.jiujiu_img).setVisibility(View.VISIBLE);
						if (iconAdapter == null) {
							iconAdapter = new IconAdapter(this, filmPlanAll.getFimArrayList());
							gallery.setAdapter(iconAdapter);
						} else {
							iconAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(this, "获取放映信息失败，请您稍后再试!", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(APIConstants.GET_FILM_ILLUSTARTION==taskId){
			try {
				if(resultData==null){
					Toast.makeText(this, "获取影讯失败，请您稍后再试!", Toast.LENGTH_LONG).show();
				}else{
					ArrayList<FilmIllustration> filmIllusList = resultData.getArrayList();
					if(filmIllusList!=null&&filmIllusList.size()>0){
						// A new dialog is built for each reply; the close image dismisses it
						// through this final reference captured by the listener.
						final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						FilmIllustration filmIllustration = filmIllusList.get(0);
						LayoutInflater inflater = this.getLayoutInflater();
						View movieInfoView = inflater.inflate(R.layout.movie_info, null);
						TextView filmnameTv = (TextView) movieInfoView.findViewById(R.id.film_name);
						filmnameTv.setText(filmIllustration.getName());
						TextView directorTv = (TextView) movieInfoView.findViewById(R.id.director);
						directorTv.setText(filmIllustration.getDirector());
						TextView actorTv = (TextView) movieInfoView.findViewById(R.id.actor);
						actorTv.setText(filmIllustration.getActor());
						TextView typeTv = (TextView) movieInfoView.findViewById(R.id.type);
						typeTv.setText(filmIllustration.getType());
						TextView introTv = (TextView) movieInfoView.findViewById(R.id.intro);
						introTv.setText(filmIllustration.getIntro());
						
						ImageView imageView = (ImageView) movieInfoView.findViewById(R.id.close_dialog);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						
						// Zero spacing lets the inflated layout fill the dialog edge to edge.
						alertDialog.setView(movieInfoView, 0, 0, 0, 0);
						alertDialog.show();
					}else{
						Toast.makeText(this, "获取影讯失败，请您稍后再试!", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gallery adapter over the film list. getItem returns the poster URL rather than the bean, and
	 * onItemSelected maps the position back into filmPlanAll's list, so both must hold the same
	 * order.
	 */
	class IconAdapter extends BaseAdapter {
		Context context;
		ArrayList<FilmPlanBean> arrayList;

		public IconAdapter(Context context, ArrayList<FilmPlanBean> l) {
			this.context = context;
			this.arrayList = l;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			String url = arrayList.get(position).getImgUrl();
			return url;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler;
			// Inflates a cell only when the gallery has no view to reuse; the holder cached in the
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				LayoutInflater inflter = ((Activity) context).getLayoutInflater();
				convertView = inflter.inflate(R.layout.filmpriview_item, null);
				viewhodler.filmImage = (ImageView) convertView.findViewById(R.id.imageid);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}
			final Viewhodler viewhodler1 = viewhodler;
			String url = arrayList.get(position).getImgUrl();
			// Requests a 140 by 180 resized poster, with the original image URL encoded into the u
			// parameter.
			final String imgUrl = "http://images.example/tuan/viewimage?u=" + java.net.URLEncoder.encode(url) + "&w=140&h=180";
			// The loader either returns a cached bitmap at once or delivers it later through the
			// callback. Both paths record the key "cinemamovie" plus imgUrl, the form onDestroy
			// passes to removeImageMap.
			Bitmap drawable = AsyncImageLoader.loadDrawableFrom(imgUrl, "cinemamovie", new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						urlList.add("cinemamovie"+imgUrl);
						viewhodler1.filmImage.setImageBitmap(imageDrawable);
					}
				}
			});
			if (drawable != null) {
				urlList.add("cinemamovie"+imgUrl);
				viewhodler.filmImage.setImageBitmap(drawable);
			}
			return convertView;
		}

		class Viewhodler {
			ImageView filmImage;
		}
	}

	/**
	 * Grid adapter for one day's showtimes; isToday enables marking of times already past, using
	 * the date string captured when the adapter was built.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private ArrayList<String> timeList;
		private Context context;
		private boolean isToday;
		private String date; 
		public GridViewAdapter(Context context, ArrayList<String> timeList,boolean isToday,String date) {
			this.context = context;
			this.timeList = timeList;
			this.isToday = isToday;
			this.date = date;
		}

		// padded up to full rows of four cells
		@Override
		public int getCount() {
			// Example: 5 times gives 5 / 4 + 1 = 2 rows, so 8 cells, and positions 5 to 7 become
			// hidden padding. 8 times gives exactly 8, and 0 times gives 0 cells.
			if (timeList != null) {
				if (timeList.size() % 4 == 0) {
					return timeList.size();
				} else {
					return (timeList.size() / 4 + 1) * 4;
				}
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both branches inflate the same cell layout; they differ only in that today's branch
			// marks times earlier than now.
			if(isToday){
				Viewhodler viewholder = null;
				if (convertView == null) {
					viewholder = new Viewhodler();
					LayoutInflater inflater = ((Activity) context).getLayoutInflater();
					convertView = inflater.inflate(R.layout.screentime_item, null);
					viewholder.pointImage = (ImageView) convertView.findViewById(R.id.point_img);
					viewholder.timeTextView = (TextView) convertView.findViewById(R.id.time);
					convertView.setTag(viewholder);
				} else {
					viewholder = (Viewhodler) convertView.getTag();
				}
				if (viewholder.timeTextView == null) {
					LogUtils.log("test", "timeTextView isnull");
				} else if (timeList == null) {
					LogUtils.log("test", "timeList is null");
				} else {
					// Positions beyond the real list are padding cells from getCount, so their
					// text and marker are hidden.
					if (position > timeList.size()-1) {
						viewholder.timeTextView.setVisibility(View.GONE);
						viewholder.pointImage.setVisibility(View.GONE);
					}else{
						// Plain string comparison, so it orders times correctly only when both
						// strings share the same fixed-width hour-and-minute format; for example
						// "14:30" against "13:00" is positive, so 13:00 gets the past marker.
						if(date.compareTo(timeList.get(position))>0){
							viewholder.pointImage.setImageResource(R.drawable.point_after);
						}
						viewholder.timeTextView.setText(timeList.get(position));
					}
				}
				
			}else{
				Viewhodler viewholder = null;
				if (convertView == null) {
					viewholder = new Viewhodler();
					LayoutInflater inflater = ((Activity) context).getLayoutInflater();
					convertView = inflater.inflate(R.layout.screentime_item, null);
					viewholder.pointImage = (ImageView) convertView.findViewById(R.id.point_img);
					viewholder.timeTextView = (TextView) convertView.findViewById(R.id.time);
					convertView.setTag(viewholder);
				} else {
					viewholder = (Viewhodler) convertView.getTag();
				}
				if (viewholder.timeTextView == null) {
					LogUtils.log("test", "timeTextView isnull");
				} else if (timeList == null) {
					LogUtils.log("test", "timeList is null");
				} else {
					if (position > timeList.size()-1) {
						viewholder.timeTextView.setVisibility(View.GONE);
						viewholder.pointImage.setVisibility(View.GONE);
					}else{
						viewholder.timeTextView.setText(timeList.get(position));
					}
				}
			}
			
			return convertView;
		}
		
		class Viewhodler {
			TextView timeTextView;
			ImageView pointImage;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkyinxun_img:
			// Does nothing until a film has been selected in the gallery.
			if(filmPlanBean!=null){
				sendToServerForFilmIllustration(filmPlanBean.getId());
			}
			break;
		case R.id.today:
			// Each day case clears the other two highlights before setting its own; only the today
			// case passes true so past times are marked.
			tomorrowTv.setBackgroundDrawable(null);
			houtianTv.setBackgroundDrawable(null);
			todayTv.setBackgroundResource(R.drawable.cinema_sort_selected);
			if (screetimeHash != null) {
				initScreenTime(screetimeHash.get("1"), true);
			}
			break;
		case R.id.tomorrow:
			todayTv.setBackgroundDrawable(null);
			houtianTv.setBackgroundDrawable(null);
			tomorrowTv.setBackgroundResource(R.drawable.cinema_sort_selected);
			if (screetimeHash != null) {
				initScreenTime(screetimeHash.get("2"), false);
			}
			break;
		case R.id.houtian:
			todayTv.setBackgroundDrawable(null);
			tomorrowTv.setBackgroundDrawable(null);
			houtianTv.setBackgroundResource(R.drawable.cinema_sort_selected);
			if (screetimeHash != null) {
				initScreenTime(screetimeHash.get("3"), false);
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes each recorded bitmap from the loader's cache and recycles it; null results
			// are skipped, and any failure is printed so that destruction still completes.
			for(int i=0;i<urlList.size();i++){
				String url = urlList.get(i);
				Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
				if(bitmap!=null)
				     bitmap.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
