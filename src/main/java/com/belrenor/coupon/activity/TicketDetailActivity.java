/*
 * Shows one coupon passed in the launching intent and wires up the actions on it: image display
 * and zoom, usage hints by use type, favoriting, sharing, rating it usable or unusable, requesting
 * it by SMS, and opening the shop. onCreate runs the init methods in a fixed order that later ones
 * depend on; initGood, for example, looks up goodbad_layout and relativeView before initZoom reads
 * or replaces them. Rating and SMS replies arrive in the two result classes, which store the
 * parsed object in a field and send a message code to the shared handler, which then updates views
 * or shows a toast. A string-keyed Cache carries data across screens: per-ticket rate counts, the
 * favorite flag, share text and the shop id.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.Callback;
import com.belrenor.android.net.Http;
import com.belrenor.android.net.HttpConfig;
import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.BrowserUtil;
import com.belrenor.coupon.util.Common;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.MD5Encoder;
import com.belrenor.coupon.util.SendWeiboUtils;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.Tag;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Response;
import com.belrenor.protocol.json.Ticket;
import com.belrenor.protocol.json.TicketGoodRate;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TicketDetailActivity extends BaseActivity implements OnClickListener {
	private Ticket ticket;
	private Timer timer;
	private Context context;
	/**
	 * Shared by initGood, initZoom, the rating buttons and RemindTask; it first holds the
	 * rating-prompt layout, and initZoom may point it at the print layout instead, so later hide
	 * and show calls act on whichever is current.
	 */
	RelativeLayout relativeView;
	RelativeLayout zhijie_useView;
	RelativeLayout duanxin_useView;
	/**
	 * Written by SmsProtocolResult before it sends REQUEST_SUCCESS, so the handler reads the reply
	 * that triggered the message.
	 */
	private Response response;
	private AlertDialog resetPswDialog=null;
	private View resetDialogView=null;
	/**
	 * Message codes for handler; GET_GOODRATEFAILURE has no case there and falls to default.
	 */
	private final int GET_SMSEXCEPTION=2;
	private final int REQUEST_SUCCESS=1;
	private final int GET_GOODRATESUCCESS=6;
	private final int GET_GOODRATEFAILURE=7;
	private EditText resetEditText;
	private Button resetOkButton;
	private Button resetCancelButton;
	private Button goodAccessImge=null;
	private Button badAccessImage=null;
	private TicketGoodRate ticketGoodRate=null;
	private TextView haoyongTextView=null;
	private TextView buhaoyongTextView=null;
	private RelativeLayout goodbad_layout=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_detail);
		findViewById(R.id.check_shangjia).setOnClickListener(this);
		Intent intent = getIntent();
		try {
			// A missing extra or a failed cast leaves ticket null, which the next check handles.
			ticket = (Ticket) intent.getSerializableExtra("ticket");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every init method below dereferences ticket, so the screen closes before any of them
		// runs.
		if (ticket == null) {
			finish();
			return;
		}
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(ticket.shopName);

		context = this;
		initGood(ticket);
		initAssessWidget();
		initImage(ticket, false);
		initZoom(ticket, false);
		initIntroduction(ticket);
		initFavButton(ticket);
		initShareButton(ticket);
		initOther(ticket);
		initRestPswDialog();
		// Created last, and used only by the zoom listener, which cannot fire until onCreate has
		// returned.
		timer = new Timer();
	}
	/**
	 * Fills the usable and unusable counters and wires the two rating buttons. A cached rate from
	 * an earlier vote on this ticket wins over the counts shipped with the ticket; e.g. a cached
	 * good of "12" sets the first label to its text plus "(12)". If a cached rate has either count
	 * empty, the labels keep their layout text.
	 */
	private void initGood(Ticket ticket){
		try {
			haoyongTextView=(TextView)findViewById(R.id.haoyong);
			buhaoyongTextView=(TextView)findViewById(R.id.buhaoyong);
			goodbad_layout=(RelativeLayout)findViewById(R.id.goodbad_layout);
			ticketGoodRate=(TicketGoodRate)Cache.getCache("rate"+ticket.id);
			if(ticketGoodRate!=null){
				if(!StringUtils.isEmpty(ticketGoodRate.good)&&!StringUtils.isEmpty(ticketGoodRate.bad)){
					StringBuffer goodSb=new StringBuffer("能用(");
					goodSb.append(ticketGoodRate.good).append(")");
					haoyongTextView.setText(goodSb.toString());
					StringBuffer badSb=new StringBuffer("不能用(");
					badSb.append(ticketGoodRate.bad).append(")");
					buhaoyongTextView.setText(badSb.toString());
				}
			}else{
				if(ticket!=null){
					StringBuffer goodSb=new StringBuffer("能用(");
					goodSb.append(ticket.useful).append(")");
					haoyongTextView.setText(goodSb.toString());
					StringBuffer badSb=new StringBuffer("不能用(");
					badSb.append(ticket.useless).append(")");
					buhaoyongTextView.setText(badSb.toString());
				}
			}
			goodAccessImge=(Button)findViewById(R.id.good);
			badAccessImage=(Button)findViewById(R.id.bad);
			relativeView=(RelativeLayout)findViewById(R.id.relativelayout_yy);
			// The rating prompt starts hidden; RemindTask shows it after the user zooms the
			// coupon.
			relativeView.setVisibility(View.GONE);
			badAccessImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendGoodorBad(false);
					relativeView.setVisibility(View.GONE);
				}
			});
			goodAccessImge.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendGoodorBad(true);
					relativeView.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends cpid plus g=1 for usable or b=1 for unusable; the reply is handled by
	 * TicketGoodRateProtocolResult and reaches the screen through handler.
	 */
	private void sendGoodorBad(boolean isGood){
		Param params=new Param();
		if(isGood){
			params.append("cpid",ticket.id+"").append("g","1");
		}else{
			params.append("cpid",ticket.id+"").append("b","1");
		}
		CProtocol cp=ProtocolHelper.accessGoodOrBad(context, params, false);	
		cp.startTransForUser(new TicketGoodRateProtocolResult(TicketGoodRate.class), params);	
	}
	/**
	 * Commenting needs a stored customer id; without one the login screen opens instead of the
	 * choice dialog.
	 */
	private void initAssessWidget() {
		OnClickListener commentClickListener = new OnClickListener() {
			public void onClick(View v) {
				String cid = getCustomerId();
				if(StringUtils.isEmpty(cid)){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}else{
					goToAccessActivity(context,ticket.branch_id);
				}
			}
		};
		findViewById(R.id.do_comment).setOnClickListener(commentClickListener);
	}

	public String getCustomerId() {
		String userId = SharePersistent.getPerference(context, "customer_id");
		return userId;
	}



	/**
	 * Builds the phone-number dialog once; its OK and cancel buttons route to this activity's
	 * onClick under the ok and cancell ids.
	 */
	public void initRestPswDialog() {
		if (resetPswDialog == null) {
			resetDialogView = LayoutInflater.from(context).inflate(
					R.layout.phone_content, null);
			resetEditText = (EditText) resetDialogView
					.findViewById(R.id.email_id);
			resetOkButton = (Button) resetDialogView.findViewById(R.id.ok);
			resetOkButton.setOnClickListener(this);
			resetCancelButton = (Button) resetDialogView
					.findViewById(R.id.cancell);
			resetCancelButton.setOnClickListener(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("输入手机号码").setView(resetDialogView);
			resetPswDialog = builder.create();
		}
	}
	/**
	 * Downloads the coupon image after it is favorited. A reply of more than 100 bytes is cached
	 * under the 600 by 600 proxy URL, the same address initZoom falls back to, and then saved
	 * through FileUtil; shorter replies are treated as failures and only logged.
	 */
	private class ImageCallback extends Callback {

		private String url;
		private String fullUrl;

		public ImageCallback(String url) {
			this.custom = true;
			this.url = url;
			this.fullUrl="http://www.coupons.example/tuan/viewimage?u="
					+ URLEncoder.encode(url) + "&w=600&h=600";
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public void onException(Exception e) {
			LogUtils.e("test","", e);
		}

		@Override
		public void onRecieve(byte[] data) {
			try {
				if (data.length > 100) {
					Cache.put(fullUrl,data);
					FileUtil.saveTicketImage(url);
				} else {
					onException(new Exception("Image too small."));
				}
			} catch (Exception e) {
				onException(e);
			}
		}
	}
	/**
	 * With inFav true the image is read from local storage at 400 by 400; otherwise it is fetched
	 * through the image proxy at the same size.
	 */
	private void initImage(Ticket ticket, boolean inFav) {
		ImageView img = (ImageView) findViewById(R.id.image);
		String imgUrl = "http://www.coupons.example/vlife/image?id=" + ticket.id;
		if (inFav) {
			FileUtil.readImage(img, imgUrl, 400, 400);
		} else {
			ImageProtocol imgProtocol = new ImageProtocol(
					ActivityManager.getCurrent(),
					"http://www.coupons.example/tuan/viewimage?u="
					+ URLEncoder.encode(imgUrl) + "&w=400&h=400");
			imgProtocol.startTrans(img);
		}
	}

	/**
	 * Sets up the zoom action and the use button according to the ticket's use_type bits. Zooming
	 * opens the browser screen with the large image and, one second later through RemindTask,
	 * shows relativeView.
	 */
	private void initZoom(final Ticket ticket, final boolean inFav) {
		OnClickListener zoomListener = new OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "Coupon", "出示使用");
				String imgUrl = "http://www.coupons.example/vlife/image?id=" + ticket.id;
				File dir = new File(
						Environment.getExternalStorageDirectory(), "belrenor");

				// The local copy is looked up under the MD5 of the generated name plus ".jpg"; if
				// that file is absent, a file under the plain name is renamed to it.
				String fileName = FileUtil.genFileName(imgUrl, 600, 600);
				File file = new File(dir, MD5Encoder.toMd5(fileName
						.getBytes()) + ".jpg");
				if (!file.exists()) {
					File f = new File(dir, fileName);
					f.renameTo(file);
					file = f;
				}
				fileName = MD5Encoder.toMd5(fileName.getBytes()) + ".jpg";
				// The local file is used only when inFav is true and the file exists with more
				// than 100 bytes; every other case shows the 600 by 600 proxy URL.
				if (!inFav || !file.exists() || file.length() <= 100) {
					fileName = "http://www.coupons.example/tuan/viewimage?u="
							+ URLEncoder.encode(imgUrl) + "&w=600&h=600";

				}
				LogUtils.log("test", "file name:" + fileName);
				Activity activity = ActivityManager.getCurrent();
				Intent i = new Intent();
				i.putExtra("tip", "图片加载中，请稍候...");
				i.setClass(activity, Browsers.class);
				i.putExtra("html", BrowserUtil.getImageHtml(fileName, ticket.source));
				context.startActivity(i);
				timer.schedule(new RemindTask(), 1000);
				zhijie_useView.setVisibility(View.GONE);
				duanxin_useView.setVisibility(View.GONE);
				relativeView.setVisibility(View.GONE);
			}
		};
		zhijie_useView = (RelativeLayout) findViewById(R.id.zhijie_tip);
		duanxin_useView = (RelativeLayout) findViewById(R.id.duanxin_tip);
		findViewById(R.id.image).setOnClickListener(zoomListener);
		findViewById(R.id.zoom_image).setOnClickListener(zoomListener);
		Button userButton = (Button) findViewById(R.id.use);
		// The bits are tested in order 0x02, 0x08, 0x01, so the first match wins; e.g. use_type
		// 0x0A takes the show-image branch and never the SMS one. The 0x01 branch and the final
		// else do the same thing.
		if ((ticket.use_type & 0x02) != 0) {
			userButton
			.setBackgroundResource(R.drawable.showimg_selector);
			zhijie_useView.setVisibility(View.VISIBLE);
			userButton.setOnClickListener(zoomListener);
		}else if((ticket.use_type & 0x08)!=0){
			userButton
			.setBackgroundResource(R.drawable.infoimg_selector);
			duanxin_useView.setVisibility(View.VISIBLE);
			userButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "Coupon", "短信使用");
					duanxin_useView.setVisibility(View.GONE);
					resetPswDialog.show();		
				}
			});
			
		}else if ((ticket.use_type & 0x01) != 0) {
			// Replaces the rating layout held in relativeView with the print layout, so RemindTask
			// would show this one instead.
			relativeView=(RelativeLayout)findViewById(R.id.relativelayout_show);
			relativeView.setVisibility(View.VISIBLE);
			userButton
			.setBackgroundResource(R.drawable.print_selector);
			goodbad_layout.setVisibility(View.GONE);
		}else{
			relativeView=(RelativeLayout)findViewById(R.id.relativelayout_show);
			relativeView.setVisibility(View.VISIBLE);
			userButton
			.setBackgroundResource(R.drawable.print_selector);
			goodbad_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty descriptions are replaced on the ticket object itself, so the WeChat share in
	 * initOther also sends the default text.
	 */
	private void initIntroduction(Ticket ticket) {
		TextView introduction = (TextView) findViewById(R.id.description);
		if (StringUtils.isEmpty(ticket.description)) {
			ticket.description = "该店铺优惠券到店出示电子版本即可";
		}
		introduction.setVisibility(View.VISIBLE);
		introduction.setText(ticket.description);
	}

	/**
	 * Removing "fav" from Cache both tests and consumes the flag, so it affects only this creation
	 * of the screen. With the flag present the button gets the stored look, no click handler, and
	 * the title widens to full width.
	 */
	private void initFavButton(final Ticket ticket) {
		Button favButton = (Button) findViewById(R.id.favorite_button);
		if (Cache.remove("fav") == null) {
			favButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					MobclickAgent.onEvent(ActivityManager.getCurrent(), "Coupon", "点击收藏");
					SharePersistent.getInstance();
					final String userId=SharePersistent.getPerference(ActivityManager.getCurrent(),"customer_id");
					if(StringUtils.isEmpty(userId)){
						Intent intent=new Intent(ActivityManager.getCurrent(),LoginActivity.class);
						// Request code 0; the result is not handled in this class.
						ActivityManager.getCurrent().startActivityForResult(intent,0);
					}else{
						GenericDAO dao=GenericDAO.getInstance((ActivityManager.getCurrent()));
						// Category 4 is used both for the duplicate check and for the save, so a
						// ticket is stored at most once from this button.
						if(dao.containsFav(4,ticket)){
							Toast.makeText(ActivityManager.getCurrent(), "该优惠券已存在", Toast.LENGTH_SHORT).show();
						}else{
							String url="http://www.coupons.example/vlife/image?id="+ticket.id;
							dao.saveFav(4,ticket);
							Toast.makeText(ActivityManager.getCurrent(), "已添加到收藏夹", Toast.LENGTH_SHORT).show();
							new Http(new ImageCallback(url),new HttpConfig(10,false)).start();			
							SharePersistent sp=SharePersistent.getInstance();
							// The optional microblog post uses the same text as sharing and the
							// type saved in preferences.
							boolean bool=sp.getPerferenceBoolean(ActivityManager.getCurrent(), "isallowsendweibo");
							if(bool){
								String weibocontent=getContent(ticket);
								String imgUrl = "http://www.coupons.example/vlife/image?id=" + ticket.id;
								SharePersistent.getInstance();
								String weiboType=SharePersistent.getPerference(ActivityManager.getCurrent(),"weibotype");
								SendWeiboUtils sendWeiboUtils=SendWeiboUtils.getInstance(ActivityManager.getCurrent());
								sendWeiboUtils.sendWeibo(weiboType, weibocontent, imgUrl,2);
							}
							// The server copy of the favorite is sent on a separate thread, and
							// both callbacks ignore the outcome, so a failure leaves only the
							// local favorite.
							new Thread(new Runnable() {

								@Override
								public void run() {
									Param params=new Param();
									LogUtils.log("test", "params==="+params.toStringfrome());
									params.append("userId", userId)
									.append("resourceId", ticket.id+"")
									.append("type", "2")
									.append("description", ticket.branch_id);
									CProtocol cp=ProtocolHelper.storeUpRequest(context, params, false);
									cp.startTransForUserGet(new Protocol.OnJsonProtocolResult() {

										@Override
										public void onResult(String url, Object o) {
										}

										@Override
										public void onException(String url, Exception e) {											
										}
									},params);
								}
							}).start();
						}
					}
				}
			});
		} else {
			favButton.setBackgroundResource(R.drawable.ticket_stored);
			View ticketTitle = findViewById(R.id.ticket_title);
			ViewGroup.LayoutParams params = ticketTitle.getLayoutParams();
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			findViewById(R.id.ticket_title).setLayoutParams(params);
		}
	}
	private void initShareButton(final Ticket ticket) {
		Button shareButton = (Button) findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				MobclickAgent.onEvent(ActivityManager.getCurrent(), "Coupon", "点击分享");
				String content = getContent(ticket);
				// The share screen reads the text and ticket id back from Cache under these keys,
				// so they must be set before Common.share runs.
				Cache.put("weibo_content", content);
				Cache.put("weibo_ticket_id", ticket.id);
				Common.share();
			}
		});
	}

	private void initOther(Ticket ticket) {
		TextView ticketTitle = (TextView) findViewById(R.id.ticket_title);
		ticketTitle.setText(StringUtils.breakLines(ticket.title));
		TextView time = (TextView) findViewById(R.id.time);
		// end_time is milliseconds since the epoch; the pattern does not pad, so a date in early
		// March of year N prints as "N-3-5".
		time.setText("有效期至:  "
				+ new SimpleDateFormat("yyyy-M-d").format(new Date(ticket.end_time)));
		findViewById(R.id.wechat).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, WeChatShareActivity.class);	
				String url="http://www.coupons.example/tuan/viewimage?u="
						+ URLEncoder.encode("http://www.coupons.example/vlife/image?id=" + ticket.id) + "&w=400&h=400";
				intent.putExtra("image", url);
				intent.putExtra("shopname", ticket.branch_name);
				intent.putExtra("address", ticket.description);
				intent.putExtra("telephone", ticket.telno);
				String cid=SharePersistent.getPerference(context,"customer_id");
				// The share link always carries item_id and shop_id; user_id is appended only when
				// a customer id is stored.
				StringBuffer sb=new StringBuffer("http://m.coupons.example/shareCoupon?");
				sb.append("item_id=").append(ticket.id).append("&shop_id=").append(ticket.branch_id);
				if(!StringUtils.isEmpty(cid)){
					sb.append("&user_id=").append(cid);
				}		
				intent.putExtra("url", sb.toString());
				context.startActivity(intent);				
			}
		});
		TextView source = (TextView) findViewById(R.id.source);
		source.setText("来源： " + ticket.source);
	}

	/**
	 * Runs on the timer's own thread, so the view change is posted to handler to run on the UI
	 * thread.
	 */
	class RemindTask extends TimerTask {
		public void run() {
			try {
				handler.post(new Runnable() {
					public void run() {
						relativeView.setVisibility(View.VISIBLE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			ImageView img = (ImageView) findViewById(R.id.image);
			// Only images tagged as changed are released; every image is then tagged as recycled,
			// and any exception is logged so super.onDestroy still runs.
			if (img.getTag() == Tag.IMG_CHANGED) {
				img.setImageBitmap(null);
				((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
			}
			img.setTag(Tag.IMG_RECYLED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * Builds share text from the title, prefixed with the branch name when present, and ends it
	 * with the coupon's list link for ticket.id.
	 */
	private String getContent(Ticket ticket){
		String content = "优惠券：" + ticket.title
				+ "，打折、优惠，从此告别打印时代，电子优惠券更靠谱！来源：【优惠助手】";
		if(!StringUtils.isEmpty(ticket.branch_name)){
			content = ticket.branch_name + "提供" + content;
		}
		content = content
				+ " http://www.coupons.example/index/list/" + ticket.id;
		
		return content;
	}
	private String getContentforZuju(Ticket ticket){
		String content = "优惠券：" + ticket.title
				+ "，打折、优惠，从此告别打印时代，电子优惠券更靠谱！来源：【优惠助手】";
		if(!StringUtils.isEmpty(ticket.branch_name)){
			content = ticket.branch_name + "提供" + content;
		}
		content = content
				+ " http://www.coupons.example/index/list/" + ticket.id;
		return content;
	}
	/**
	 * Empty or malformed numbers get a toast and keep the dialog open; a valid one closes it and
	 * sends cpid and mp, with the reply handled by SmsProtocolResult.
	 */
	private void requestForSms(){	
		String mobile=resetEditText.getText().toString();
		if(StringUtils.isEmpty(mobile)){
			Toast.makeText(ActivityManager.getCurrent(), "手机号码不能为空!", Toast.LENGTH_LONG).show();
		}else if(!StringUtils.checkPhone(mobile)){
			Toast.makeText(ActivityManager.getCurrent(), "您填写的手机号码格式不对!", Toast.LENGTH_LONG).show();
		}else{
			try{
				if(resetPswDialog!=null){
					resetPswDialog.dismiss();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Param params=new Param();
			params.append("cpid",ticket.id+"").append("mp",mobile);
			CProtocol cp=ProtocolHelper.getSmsRequest(ActivityManager.getCurrent(), params, false);	
			cp.startTransForUserGet(new SmsProtocolResult(Response.class), params);
		}		
	}	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok: {
			try {
				requestForSms();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		case R.id.cancell:
			try{
				resetPswDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.check_shangjia:
			// Any shopId other than "0", null included, opens the merchant screen with it as
			// itemId; "0" instead stores ticket.id under "shopid" in Cache for the branch list.
			if(!"0".equals(ticket.shopId)){
				Intent intent = new Intent(this,MerchantDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("itemId",ticket.shopId);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Cache.put("shopid", ticket.id);
				Intent intent = new Intent();
				intent.putExtra("fromTicketView", true);
				intent.setClass(this,BranchActivity.class);
				startActivity(intent);		
			}
			break;
		}
	}
	/**
	 * Item 0 opens the comment screen with the branch id as shop_id; item 1 opens the error report
	 * with item_type 0; any other index only closes the dialog.
	 */
	public void goToAccessActivity(final Context context,final String branch_id) {
		DialogInterface.OnClickListener accessListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(context,CommentActivity.class);
					intent.putExtra("shop_id", branch_id);
					context.startActivity(intent);
					break;
				case 1:
					Intent intent1 = new Intent();
					intent1.putExtra("id",branch_id);
					intent1.putExtra("item_type",0);
					intent1.setClass(context,ErrorReportActivity.class);
					context.startActivity(intent1);
					break;
				}
				dialog.dismiss();
			}
		};
		String[] comment_correct=new String[2];
		comment_correct[0]="评价";
		comment_correct[1]="纠错";
		new AlertDialog.Builder(context).setTitle("请选择评价或纠错").setItems(comment_correct, accessListener).show();		
	}
	private class TicketGoodRateProtocolResult extends Protocol.OnJsonProtocolResult {
		public TicketGoodRateProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}
		@Override
		public void onException(String url, Exception e) {
		}
		@Override
		public void onResult(String url, Object o) {
			try{
				// A null parse result becomes GET_GOODRATEFAILURE, which handler ignores, so the
				// labels keep their current values.
				if(o!=null){
					ticketGoodRate=(TicketGoodRate)o;
					handler.sendEmptyMessage(GET_GOODRATESUCCESS);
				}else{
					handler.sendEmptyMessage(GET_GOODRATEFAILURE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Runs on the thread that created the activity, so the views and toasts below are touched
	 * there even though the replies may arrive elsewhere.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case GET_GOODRATESUCCESS:{
					if(ticketGoodRate!=null){
						if(!StringUtils.isEmpty(ticketGoodRate.good)&&!StringUtils.isEmpty(ticketGoodRate.bad)){
							haoyongTextView.setText("能用("+ticketGoodRate.good+")");
							buhaoyongTextView.setText("不能用("+ticketGoodRate.bad+")");
							// The new counts are cached per ticket, so initGood shows them the
							// next time this coupon opens.
							Cache.put("rate"+ticket.id,ticketGoodRate);
						}
						// The toast appears only for a positive score, even when the counts were
						// empty and not shown.
						if(ticketGoodRate.score>0){
							Toast.makeText(context, "感谢您的意见,积分+ "+ticketGoodRate.score, Toast.LENGTH_LONG).show();
						}
					}				
				}
				break;
				case REQUEST_SUCCESS:
					// The server's answer to the SMS request: sent, or why not.
					Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
					break;
				case GET_SMSEXCEPTION:
					Toast.makeText(context, "短信发送失败，请稍后再试！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}
	};
	private class SmsProtocolResult extends Protocol.OnJsonProtocolResult{
		public SmsProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}
		@Override
		public void onException(String url, Exception e) {
			handler.sendEmptyMessage(GET_SMSEXCEPTION);
		}
		@Override
		public void onResult(String url, Object o) {
			// A null reply is reported like a network failure, with the same retry-later toast.
			if(o!=null){
				response=(Response)o;				
				handler.sendEmptyMessage(REQUEST_SUCCESS);
			}else{
				handler.sendEmptyMessage(GET_SMSEXCEPTION);
			}
		}
	}
}
