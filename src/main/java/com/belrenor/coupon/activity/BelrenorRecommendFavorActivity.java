/*
 * Shows a paged list of recommended shops, each with one coupon, fetched from a server and
 * appended page by page into four parallel lists that an inner adapter reads by position.
 * sendToServer builds each page request. onCallbackFromThread receives the reply and posts the
 * list growth and adapter notices through handler. Each row has a like button that opens a popup
 * of small photos with like and unlike choices; a choice updates the row's shop and status objects
 * in place and sends a like request, whose reply may show a points toast. The open popup is
 * tracked through state and pop, which the refresh, image-tap and pause paths check before
 * dismissing it.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AppContext;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.AsyncImageLoader_Youhui;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.json.Coupon_YouHui;
import com.belrenor.protocol.json.LikeStatus;
import com.belrenor.protocol.json.Shop_YouHui;
import com.belrenor.protocol.json.Ticket;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own callback for network tasks and its own click listener for views and dialogs.
 */
public class BelrenorRecommendFavorActivity extends BaseActivity implements ThreadCallBack, DialogInterface.OnClickListener, android.view.View.OnClickListener{

	private DownloadListView imageListView ;
	/**
	 * Rebuilt with every new popup; a non-null tag on either image marks that choice as the
	 * selected one.
	 */
	ImageView layout_un_likeImage,layout_like_image;
	/**
	 * Assigned just before state becomes 1 and cleared only when state goes back to 0, so the
	 * checks that test state == 1 before pop.isShowing() never reach a null pop.
	 */
	PopupWindow pop;

	ProgressBar loading ;
	TextView more_text;
	TextView text_loading;
	/** 1 while this screen's popup is open; per screen, so a recreated one starts without it. */
	public int state = 0;


	/**
	 * Dialog id handled by onCreateDialog.
	 */
	public static int DIALOG_QUIT = 101;

	/**
	 * Four parallel lists where index i in each belongs to the same row: shop, coupon, LikeStatus
	 * (photosList) and reason string; raw lists, so getView casts each element.
	 */
	ArrayList shopsList = new ArrayList() ;
	ArrayList couponList = new ArrayList() ;
	ArrayList photosList = new ArrayList() ;
	ArrayList reasons = new ArrayList() ;
	private int currPage = 0;
	private int lastItem = 0;
	/**
	 * Rows per page; sent as psize and used to turn the current row count into the next page
	 * number.
	 */
	private int pagenum = 5;
	/**
	 * Overwritten by each appended page; read by getMax and by the next_page check.
	 */
	private int total;
	private String cityName;
	/**
	 * Created as a field, on the thread that builds the activity, so posted runnables run there.
	 */
	private Handler handler = new Handler();

	String userId;

	View footView ;
	View layout;

	private RecommendedAdapter recAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so that the theme applies to the window
		// being built.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_imgmode);

		cityName = SharePersistent.get("city_name");
		userId = SharePersistent.getPerference(this, "customer_id");

		initImageListView();

		cityName = SharePersistent.get("city_name");

		// The lists are field initialisers and always empty on a fresh instance, so page 0 is
		// always requested here, with isshow false.
		if(couponList.isEmpty()||shopsList.isEmpty()){
			sendToServer( currPage ,cityName,false);
		}

	}

	/**
	 * One adapter is bound for the activity's lifetime; later pages only notify it.
	 */
	private void initImageListView(){
		imageListView = (DownloadListView) findViewById(R.id.listview);
		recAdapter = new RecommendedAdapter(this);
		imageListView.setAdapter(recAdapter);
	}

	@Override
	public void onCallbackFromThread(final ResultData resultData, final int taskId) {
		// A like reply only reports points: its first element is read as a RequestState, and a
		// score above zero, for example 5, shows a toast ending in +5.
		if(taskId == APIConstants.LIKE_){
			if(resultData != null){
				if(resultData.getArrayList().size()!=0){
					RequestState rs = (RequestState)resultData.getArrayList().get(0);
					if(rs.getScore()>0)
						Toast.makeText(this, "喜欢成功,积分+"+rs.getScore(), Toast.LENGTH_LONG).show();
				}
			}

		} else if(taskId == APIConstants.YOUHUI_){
			// A null result or a null second list counts as failure and goes to notifyException;
			// an empty list goes to notifyNoResult instead.
			if(resultData != null&&resultData.getArrayList2()!=null ){
				int size = resultData.getArrayList2().size();
				if(size == 0){
					handler.post(new Runnable() {

						public void run() {
							recAdapter.notifyNoResult();
						}
					});

				}else{
					handler.post(new Runnable() {

						public void run() {
							// When every shop in the reply is already in shopsList (by equals),
							// nothing is appended, so a page delivered twice does not duplicate
							// rows.
							if(!shopsList.containsAll(resultData.getArrayList2()))
							{
								total = resultData.getTotal();
								// Reply lists 2, 3, 4 and 1 are appended together so that the same
								// index still points at one shop, its coupon, its like status and
								// its reason.
								shopsList.addAll(resultData.getArrayList2());
								couponList.addAll(resultData.getArrayList3());
								photosList.addAll(resultData.getArrayList4());
								reasons.addAll(resultData.getArrayList());
								recAdapter.notifyDownloadBack();
							}
						}
					});


				}
			}else{
				handler.post(new Runnable() {

					public void run() {
						recAdapter.notifyException();
					}
				});
			}
		}


	}




	private void sendToServer(final int page,final String city,boolean isshow) {
		// Page 0 starts a new list, so the rows already shown are cleared first, all four lists
		// together so that one position keeps pointing at one shop.
		if(page == 0){
			if(!couponList.isEmpty() ||!shopsList.isEmpty()){
				couponList.clear();
				shopsList.clear();
				photosList.clear();
				reasons.clear();
			}
		}

		String c = null;
		try {
			// UTF-8 is always supported by Java, so the catch is not expected to run.
			c = URLEncoder.encode(city,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For page 2 this gives city=<encoded city>&pi=2&psize=5 followed by the stored
		// coordinates and the customer id.
		String param = "?city="+ c +"&pi="+ page +"&psize="+ pagenum 
				+ "&lat="+ AppContext.lat+ "&lng="+ AppContext.lon + "&cid="+userId;
		String reqUrl = APIConstants.YOUHUI+param;
		ThreadManger.exeTask(this, APIConstants.YOUHUI_, null, reqUrl,isshow,getParent());

	}

	/**
	 * Only what == 9 sends anything: a LIKE request with the customer id, the shop id, the city
	 * name and the status string that the caller has just stored on the LikeStatus.
	 */
	public void sendToServer(int what,String type , String shopid ,boolean isshow) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if(what == 9){
			String reqUrl = APIConstants.LIKE;
			hashMap.put("cid", userId);
			hashMap.put("sid",shopid+ "");
			hashMap.put("c", cityName);
			hashMap.put("type", type);
			ThreadManger.exeTask(this, APIConstants.LIKE_, hashMap, reqUrl,isshow);
		}

	}




	/**
	 * Every count and item comes from shopsList, so the other three lists must hold at least as
	 * many elements for getView to succeed.
	 */
	class RecommendedAdapter extends DownloadListView.DownLoadAdapter{

		Context context;

		public RecommendedAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Object getItem(int pos) {
			return shopsList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Ids are plain positions, so they change if the lists are cleared and refilled.
			return pos;
		}

		@Override
		public Context getContext() {
			return this.context;
		}


		@Override
		public int getMax() {
			return total;
		}

		@Override
		public void onNotifyDownload() {
			// Requests the next page from the current list size, pagenum rows per page: 0 rows
			// gives page 1, 5 rows gives page 2.
			sendToServer(shopsList.size()/pagenum+1,cityName,false);
		}




		@Override
		public int getListCount() {
			return shopsList.size();
		}

		@Override
		public android.view.View getView(int position) {
			final int p = position;
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View convertView = inflater.inflate(R.layout.youhui_image_model_item, null);
			final ImageView couponImageView = (ImageView)convertView.findViewById(R.id.couponimage);
			final RatingBar star = (RatingBar)convertView.findViewById(R.id.star);
			TextView price = (TextView)convertView.findViewById(R.id.price);
			TextView view = (TextView)convertView.findViewById(R.id.view);
			TextView features = (TextView)convertView.findViewById(R.id.features);
			final TextView left = (TextView)convertView.findViewById(R.id.left);
			final TextView coupon_name = (TextView)convertView.findViewById(R.id.coupon_name);
			final View comment_layout = convertView.findViewById(R.id.comment_layout);

			final Coupon_YouHui coupon_YouHui = (Coupon_YouHui)couponList.get(position);
			final Shop_YouHui shop_YouHui = (Shop_YouHui)shopsList.get(position);
			String reason = (String)reasons.get(position);
			// An empty reason hides the whole comment block rather than showing blank text.
			if(StringUtils.isEmpty(reason)){
				comment_layout.setVisibility(View.GONE);
			}else{
				features.setText(reason);
				comment_layout.setVisibility(View.VISIBLE);
			}

			//推荐人like状态
			final ImageView image_like = (ImageView) convertView.findViewById(R.id.image_like);
			final TextView help = (TextView)convertView.findViewById(R.id.help);
			final TextView like = (TextView)convertView.findViewById(R.id.like_textview);
			final LikeStatus likeStatus = (LikeStatus)photosList.get(p);
			final ArrayList arrayList = likeStatus.getArrayList();

			final String likef = likeStatus.getLike();
			// The status string picks the button's look: "1" red selected, "3" black selected, any
			// other value the plain image.
			if(likef.equalsIgnoreCase("1")){
				image_like.setBackgroundResource(R.drawable.image_like_red_selected);	
			}else if (likef.equalsIgnoreCase("3")) {
				image_like.setBackgroundResource(R.drawable.image_like_black_selected);	
			}else{
				image_like.setBackgroundResource(R.drawable.image_like);
			}

			image_like.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a customer id the tap only opens the login screen; onResume rereads
					// the id afterwards.
					if(StringUtils.isEmpty(userId)){
						Intent intent = new Intent(BelrenorRecommendFavorActivity.this, LoginActivity.class);
						startActivity(intent);
					}else{
						// While a popup is open, a tap on any row's like button closes it instead
						// of opening a second one.
						if(state == 1&&pop.isShowing()){
							state = 0;
							pop.dismiss();
							pop=null;
						}
						else{

							layout = getLayoutInflater().inflate(R.layout.pop_window, null);
							layout_like_image = (ImageView)layout.findViewById(R.id.likeImage);
							layout_un_likeImage = (ImageView)layout.findViewById(R.id.unlikeImage);
							pop = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);	

							// The new popup's selection copies the row's LikeStatus, and the tags
							// are set to match, because the click handlers below decide by tag and
							// not by the drawable.
							if(likeStatus.getLike().equalsIgnoreCase("1")){
								layout_like_image.setBackgroundResource(R.drawable.like_selected);	
								layout_like_image.setTag("layout_like_image");

							}else if (likeStatus.getLike().equalsIgnoreCase("3")) {
								layout_un_likeImage.setBackgroundResource(R.drawable.unlike_selected);
								layout_un_likeImage.setTag("layout_un_likeImage");
							}else{
								layout_like_image.setTag(null);
								layout_un_likeImage.setTag(null);
								layout_like_image.setBackgroundResource(R.drawable.like_normal);
								layout_un_likeImage.setBackgroundResource(R.drawable.unlike_normal);
							}

							// Set before the popup is shown, so the refresh, image and pause
							// handlers see it as open.
							state = 1;
							initPhotosItems(layout,arrayList);

							pop.showAsDropDown(help, 65, 20);



							layout_like_image.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {

									// An unselected like selects it: for example a count of 7
									// becomes 8, the status becomes "1", a type-"1" request is
									// sent and any unlike selection is cleared.
									if(layout_like_image.getTag()==null){


										layout_like_image.setBackgroundResource(R.drawable.like_selected);
										image_like.setBackgroundResource(R.drawable.image_like_red_selected);

										layout_like_image.setTag("layout_like_image");
										shop_YouHui.setLike(shop_YouHui.getLike()+1);

										like.setText(shop_YouHui.getLike()+"");
										likeStatus.setLike("1");

										sendToServer(9, "1",shop_YouHui.getId(), false);

										layout_un_likeImage.setTag(null);

										layout_un_likeImage.setBackgroundResource(R.drawable.unlike_normal);

									}else{
										// Tapping a selected like undoes it: the count drops by
										// one, the status becomes "2" and a type-"2" request is
										// sent.
										shop_YouHui.setLike(shop_YouHui.getLike()-1);

										like.setText(shop_YouHui.getLike()+"");

										layout_like_image.setTag(null);
										layout_like_image.setBackgroundResource(R.drawable.like_normal);

										image_like.setBackgroundResource(R.drawable.image_like);

										likeStatus.setLike("2");
										sendToServer(9, "2",shop_YouHui.getId(), false);

									}

								}
							});


							layout_un_likeImage.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
									if(layout_un_likeImage.getTag() == null){
										// When the count is negative the text is left as it is;
										// otherwise a selected like is taken back, so 8 becomes 7
										// before the status becomes "3".
										if(shop_YouHui.getLike()>=0)
											if(layout_like_image.getTag()==null){
												like.setText(shop_YouHui.getLike()+"");
											}else{
												shop_YouHui.setLike(shop_YouHui.getLike()-1);
												like.setText(shop_YouHui.getLike()+"");
											}


										likeStatus.setLike("3");
										sendToServer(9, "3",shop_YouHui.getId(),false);
										layout_un_likeImage.setBackgroundResource(R.drawable.unlike_selected);
										image_like.setBackgroundResource(R.drawable.image_like_black_selected);
										layout_un_likeImage.setTag("layout_un_likeImage");
										layout_like_image.setTag(null);
										layout_like_image.setBackgroundResource(R.drawable.like_normal);

									}else {
										// Clearing a selected unlike gives back one count only if
										// like is also marked, then sets the status to "4" and
										// sends a type-"4" request.
										if(layout_like_image.getTag()==null){
											like.setText(shop_YouHui.getLike()+"");
										}else{
											shop_YouHui.setLike(shop_YouHui.getLike()+1);
											like.setText(shop_YouHui.getLike()+"");
										}
										likeStatus.setLike("4");
										sendToServer(9, "4",shop_YouHui.getId(), false);
										image_like.setBackgroundResource(R.drawable.image_like);
										layout_un_likeImage.setTag(null);
										layout_un_likeImage.setBackgroundResource(R.drawable.unlike_normal);
									}
								}
							});

						}



					}
				}
			});



			coupon_name.setText(shop_YouHui.getName());
			// A tap anywhere else on the row opens the shop's detail screen with its id under
			// itemId.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("itemId", shop_YouHui.getId());
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(ActivityManager.getCurrent(), MerchantDetailActivity.class);
					startActivity(intent);
				}
			});
			// A star value of zero prints as "0.0", which hides the rating bar instead of showing
			// zero stars.
			if(String.valueOf(shop_YouHui.getStar()).equalsIgnoreCase("0.0")){
				star.setVisibility(View.GONE);
			}else{
				star.setRating(shop_YouHui.getStar());
			}
			// A price of "0" hides the price; views of zero or less are hidden the same way below.
			if(shop_YouHui.getPrice().equalsIgnoreCase("0")){
				price.setVisibility(View.GONE);
			}else{
				price.setText("人均："+shop_YouHui.getPrice()+"元");
			}
			if(shop_YouHui.getView()<=0){
				view.setVisibility(View.GONE);
			}else{
				view.setText("看过："+shop_YouHui.getView());
			}

			left.setText(coupon_YouHui.getTitle());

			like.setText(shop_YouHui.getLike()+"");


			String image = coupon_YouHui.getImage();
			final String imgUrl = "http://img.example/tuan/viewimage?u="+ URLEncoder.encode(image) +"&w=320&h=270";

			// The URL doubles as the view's tag, so the load callback finds the view with
			// findViewWithTag; if the row is no longer in the list, the lookup is null and the
			// bitmap is dropped.
			couponImageView.setTag(imgUrl);
			Bitmap cachedImage = AsyncImageLoader_Youhui.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {

				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) imageListView.findViewWithTag(imageUrl);
					if (imageDrawable != null&&imageViewByTag!=null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			});

			// A bitmap already held by the loader is shown at once; otherwise a placeholder stays
			// until the callback sets the image.
			if(cachedImage !=null){
				couponImageView.setImageBitmap(cachedImage);
			}else{
				couponImageView.setImageDrawable(getResources().getDrawable(R.drawable.store));
			}


			couponImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// While a popup is open, an image tap only closes it and leaves state at 1, so
					// the next tap opens the ticket.
					if(state == 1&&pop.isShowing()){
						pop.dismiss();
					}else{
						Coupon_YouHui coupon_YouHui = (Coupon_YouHui)couponList.get(p);
						ArrayList<Ticket> tickets = new ArrayList<Ticket>();

						Ticket ticket = new Ticket();
						// Integer.valueOf throws NumberFormatException when the coupon id is not
						// numeric.
						ticket.id=Integer.valueOf(coupon_YouHui.getId());
						ticket.description= coupon_YouHui.getDescription();
						ticket.end_time=coupon_YouHui.getEndTime();
						ticket.price= String.valueOf(shop_YouHui.getPrice());
						ticket.source=coupon_YouHui.getSource();
						ticket.title=coupon_YouHui.getTitle();
						ticket.use_type=coupon_YouHui.getUseType();
						ticket.useful=coupon_YouHui.getUsefull();
						ticket.useless=coupon_YouHui.getUseless();
						ticket.branch_name=shop_YouHui.getName();
						ticket.branch_id=shop_YouHui.getId();
						ticket.shopId=shop_YouHui.getId();
						tickets.add(ticket);


						Intent intent = new Intent();
						// The one-ticket list and its start index travel through Cache under fixed
						// keys, not as intent extras, so TicketActivity must read those keys.
						Cache.put("tickets", tickets);
						Cache.put("position", 0);

						intent.setClass(BelrenorRecommendFavorActivity.this, TicketActivity.class);
						startActivity(intent);
					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Lays out the popup photos in rows of up to four: 6 icons give (6+3)/4 = 2 rows, the first
	 * with 4 and the second with 2. Each icon joins its row only once its bitmap exists, at once
	 * when cached or later in the load callback, while each row is added to the container right
	 * away.
	 */
	private void initPhotosItems(View view,ArrayList arrayList){
		LinearLayout kuaicanLinearLayout = (LinearLayout)view.findViewById(R.id.youhui_photo_item);
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		kuaicanLinearLayout.removeAllViews();
		// four icons per row
		int l = (arrayList.size() + 3) / 4;

		for(int i = 0; i<l; i++){

			final LinearLayout layout = (LinearLayout)layoutInflater.inflate(R.layout.search_linear, null);
			for(int t=0;t<4&&(i*4+t<arrayList.size());t++){
				final int position = i*4+t;
				final LinearLayout kuaicanLayout = (LinearLayout)layoutInflater.inflate(R.layout.youhui_icon, null);

				final String icon = (String)arrayList.get(position);


				final ImageView image = (ImageView)kuaicanLayout.findViewById(R.id.image);

				Bitmap cachedImage = AsyncImageLoader_Youhui.loadDrawable(icon, new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

						image.setImageBitmap(imageDrawable);
						layout.addView(kuaicanLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

					}
				});
				if(cachedImage!=null){
					image.setImageBitmap(cachedImage);
					layout.addView(kuaicanLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			kuaicanLinearLayout.addView(layout);

		}
	}

	/**
	 * Required by DialogInterface.OnClickListener; takes no action.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// With the popup open, refresh only closes it; otherwise the lists are cleared, page 0
			// is requested again and isshow is true.
			if(state == 1&&pop.isShowing()){
				pop.dismiss();
			}
			else{		
				imageListView.scrollBy(1, 1);
				if(!couponList.isEmpty() ||!shopsList.isEmpty()){
					couponList.clear();
					shopsList.clear();
					photosList.clear();
					reasons.clear();
				}
				currPage = 0;
				sendToServer(currPage,cityName , true);
			}
			break;

		case R.id.next_page:
			// Same as currPage * pagenum < total. The next page is the one after the rows held, as
			// the list's own loading row asks for it, so the list grows instead of starting over.
			if(((currPage+1)*pagenum-pagenum < total)){
				// This screen has no footer of its own, so these may be unset.
				if(loading != null && text_loading != null){
					loading.setVisibility(View.VISIBLE);
					text_loading.setVisibility(View.VISIBLE);
					more_text.setVisibility(View.GONE);
				}
				// For example 10 rows held with pagenum 5 gives page 3.
				currPage = shopsList.size()/pagenum+1;
				sendToServer(currPage,cityName,false);

			}
			break;

		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_QUIT) {
			// The confirm button dismisses the dialog and finishes this activity; the other button
			// has an empty handler.
			return new AlertDialog.Builder(getParent())
			.setTitle("提示")
			.setMessage("是否退出豆角优惠？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					BelrenorRecommendFavorActivity.this.finish();
					
				}
			}).setNegativeButton("返回",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
				}
			}).create();
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reread on every resume, so an id saved while another screen was in front is used by the
		// next like tap.
		userId = SharePersistent.getPerference(this, "customer_id");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Clears the loader's image map, so rows built after the pause load their images again.
		AsyncImageLoader_Youhui.clearImageMap();
		// Closing the popup here keeps it from staying open while another screen is in front.
		if(state == 1&&pop.isShowing()){
			pop.dismiss();
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed here
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Every other key returns true, and super.onKeyDown is never called.
		return true;
		
	}

}
