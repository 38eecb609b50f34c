/*
 * Shows one group-buy deal: price, struck-through original value, title, picture, time left, the
 * list of shops, and a bottom bar for favouriting, sharing, WeChat, error reports and buying.
 * After inflation, onCreate stores the deal and flags and fills every part once, and onDestroy
 * frees the downloaded bitmap. Other screens get their data through Intent extras or through the
 * static Cache map, which WebviewActivity and the share flow read back.
 */
package com.belrenor.coupon.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.MyHtmlTagHandler;
import com.belrenor.android.view.OnTouchListenerImpl;
import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.coupon.activity.ErrorReportActivity;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.MerchantDetailActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.activity.WeChatShareActivity;
import com.belrenor.coupon.activity.WebviewActivity;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.Common;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.SendWeiboUtils;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.Tag;
import com.belrenor.movie.activity.FilmGroupWebViewActivity;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.protocol.json.Shop;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every button is handled here except those whose listeners are set inline in initBrowse and
 * initShops.
 */
public class GroupDetailView extends RelativeLayout implements
		View.OnClickListener {
	private GroupDetail detail;
	private ImageView img;
	private Context context;
	/**
	 * Holds the onlyPic argument; when true the picture is read through FileUtil instead of being
	 * fetched over the network.
	 */
	private boolean inFav;
	/**
	 * Guards onCreate so set-up runs once, and keeps onDestroy from touching img before it has
	 * been looked up.
	 */
	private boolean first = true;
	/**
	 * When true, tapping the shop list finishes the current activity instead of opening the
	 * merchant screen.
	 */
	private boolean close;

	public GroupDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context starts every activity this view opens and is cast to Activity for
		// transitions, so it must be an Activity.
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void onCreate(GroupDetail detail, Showable parent, boolean onlyPic,
			boolean close) {
		// Later calls are ignored even when they pass a different deal, so a view shows one deal
		// for its lifetime.
		if (first) {
			this.close = close;
			this.inFav = onlyPic;
			// img is found first because initView and initBrowse both use it.
			img = (ImageView) findViewById(R.id.couponimage);

			first = false;
			this.detail = detail;
			initBottom();
			initView();
		}
	}

	private void initBottom() {
		findViewById(R.id.correct_error).setOnClickListener(this);
		findViewById(R.id.wechat).setOnClickListener(this);
		findViewById(R.id.buy_now_img).setOnClickListener(this);
		findViewById(R.id.share_ImageView).setOnClickListener(this);
		ImageView favCouponView = (ImageView) findViewById(R.id.favorite_ImageView);
		// A non-null result from removing the "fav" entry marks the deal as already stored. The
		// isEnabled test keeps that look when initView runs this method a second time, after the
		// entry has been taken out.
		if (Cache.remove("fav") != null || !favCouponView.isEnabled()) {
			favCouponView.setBackgroundResource(R.drawable.ticket_stored);
			favCouponView.setEnabled(false);
		} else
			favCouponView.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	public void onDestroy() {
		if(!first){
		// The tag is compared by identity, so only a bitmap marked IMG_CHANGED is recycled;
		// retagging it as IMG_RECYLED below stops a second call from recycling it again.
		if (img.getTag() == Tag.IMG_CHANGED) {
			((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
			LogUtils.log("test", "recyled");
		}
		img.setTag(Tag.IMG_RECYLED);
		}
	}

	private void initTime() {
		TextView text = (TextView) findViewById(R.id.left);

		// endTime is in seconds, so the clock is divided by 1000 before subtracting.
		long left = detail.endTime - System.currentTimeMillis() / 1000;

		// When the deal has ended the text is left as it was. Under a minute left gives "剩余 " with
		// nothing after it.
		if (left > 0) {
			String s = "";
			// Example: left = 90061 gives d = 1, h = 25 % 24 = 1 and m = 1501 % 60 = 1, so "剩余
			// 1天1小时1分"; zero parts are skipped.
			long d = left / (60 * 60 * 24);
			if (d > 0)
				s += d + "天";
			long h = left / (60 * 60) % 24;
			if (h > 0)
				s += h + "小时";
			long m = left / 60 % 60;
			if (m > 0)
				s += m + "分";

			text.setText("剩余 " + s);
		}
	}

	/**
	 * Reads the detail field, not its argument.
	 */
	private String getContent(GroupDetail groupDetail) {
		String sharedcontent;
		if (detail.title.length() > 80) {
			sharedcontent = detail.title.substring(0, 80) + "...";
		} else {
			sharedcontent = detail.title;
		}
		// endTime is in seconds, so it is multiplied by 1000L to give milliseconds without int
		// overflow.
		String end = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(
				detail.endTime * 1000L));
		StringBuffer buffer = new StringBuffer(sharedcontent);
		buffer.append(",").append("截止到").append(end).append("。").append("来源：【示例优惠】");
		sharedcontent = buffer.toString();
		// Example: an 80-character title becomes 83 with "...", and the suffix adds 25 more for
		// 108, which is cut to 100 plus "..." for 103.
		if (sharedcontent.length() > 100) {
			sharedcontent = sharedcontent.substring(0, 100) + "...";
		}
		return sharedcontent;
	}

	private void initBrowse() {
		final OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// WebviewActivity reads the deal, the calling activity and the flag from the
				// static Cache.
				Cache.put("detail", detail);
				Cache.put("activity", context);
				Cache.put("inFav", true);
				Intent intent = new Intent();
				intent.setClass(context, WebviewActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.zoomin,
						R.anim.zoomout);
			}
		};

		findViewById(R.id.description).setOnClickListener(l);
		img.setOnClickListener(l);

		// Only deals that can be bought on a web page keep the buy button.
		if (detail.isWap) {
			findViewById(R.id.buy).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = detail.dealUrl;
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("tip", "页面加载中，请稍候...");
					intent.setClass(ActivityManager.getCurrent(),
							FilmGroupWebViewActivity.class);
					context.startActivity(intent);
					
					MobclickAgent.onEvent(ActivityManager.getCurrent(), "GroupBuy",
							"立即抢购");
				}
			});
		} else {
			findViewById(R.id.buy).setVisibility(View.GONE);
		}
	}

	private void initShops() {
		// The shops list is assumed non-null; an empty list shows the placeholder instead of rows.
		if (detail.shops.isEmpty()) {
			findViewById(R.id.shop_empty).setVisibility(View.VISIBLE);
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout layout = (LinearLayout) findViewById(R.id.shops);
			layout.setOnTouchListener(new OnTouchListenerImpl(layout));
			// The whole list is one click target, so any tap opens the first shop only.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (close) {
						ActivityManager.getCurrent().finish();
					} else {
						Intent intent = new Intent(
								ActivityManager.getCurrent(),
								MerchantDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("itemId",
								detail.shops.get(0).id);
						intent.putExtras(bundle);
						ActivityManager.getCurrent().startActivity(intent);
					}
				}
			});
			for (Shop shop : detail.shops) {
				View couponItemView = inflater.inflate(
						R.layout.group_detail_item_layout, null);

				TextView couponName = (TextView) couponItemView
						.findViewById(R.id.coupon_name);
				if (StringUtils.isEmpty(shop.name)) {
					couponName.setVisibility(View.GONE);
				} else {
					couponName.setText(shop.name);
				}
				TextView couponAddress = (TextView) couponItemView
						.findViewById(R.id.coupon_address);
				couponAddress.setText(shop.address);
				RatingBar ratingBar = (RatingBar) couponItemView
						.findViewById(R.id.star);
				TextView priceView = (TextView) couponItemView
						.findViewById(R.id.price);
				// A star of zero prints as "0.0", so this hides the rating bar for unrated shops.
				if (Float
						.valueOf(shop.star).toString()
						.equalsIgnoreCase("0.0")) {
					ratingBar.setVisibility(View.GONE);
				} else {
					ratingBar.setRating(shop.star);
				}
				if (shop.price <= 0) {
					priceView.setVisibility(View.GONE);
				} else {
					priceView.setText("人均："+shop.price+"元");
				}
				// A shop with neither price nor rating shows neither view.
				if (shop.price <= 0
						&& Float
								.valueOf(shop.star).toString()
								.equalsIgnoreCase("0.0")) {
					priceView.setVisibility(View.GONE);
					ratingBar.setVisibility(View.GONE);
				} else {
					priceView.setVisibility(View.VISIBLE);
				}
				if (shop.hasCoupon) {
					couponItemView.findViewById(R.id.icon_coupon).setVisibility(
							View.VISIBLE);
				}
				if (shop.hasGroup) {
					couponItemView.findViewById(R.id.icon_group).setVisibility(
							View.VISIBLE);
				}
				if (shop.hasBank) {
					couponItemView.findViewById(R.id.icon_bank).setVisibility(
							View.VISIBLE);
				}
				TextView couponTagView = (TextView) couponItemView
						.findViewById(R.id.coupon_tag);
				// Only trade_name feeds the tag. An empty tag shows "其他", and anything over 20
				// characters is cut to 20 plus "...".
				StringBuilder sb = new StringBuilder();
				if (!StringUtils.isEmpty(shop.trade_name)) {
					if (sb.length() != 0) {
						sb.append("/");
					}
					sb.append(shop.trade_name);
				}
				String coupon_tag = sb.toString();
				if (StringUtils.isEmpty(coupon_tag)) {
					couponTagView.setText("其他");
				} else {
					if (coupon_tag.length() > 20) {
						couponTagView.setText(coupon_tag.substring(0, 20)
								+ "...");
					} else {
						couponTagView.setText(coupon_tag);
					}
				}
				layout.addView(couponItemView);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		String s = StringUtils.shortenNumber(detail.price);
		((TextView) findViewById(R.id.price)).setText("¥" + s);
		TextView bought_textView = (TextView) findViewById(R.id.bought);
		bought_textView.setText(Integer.toString(detail.bought) + "人");

		// The title gets break points at 13, 26 and 39 characters, then is underlined with the
		// "详情>>" link text.
		s = StringUtils.breakLines(detail.title, 13, 13 * 2, 13 * 3);
		((TextView) findViewById(R.id.description)).setText(Html
				.fromHtml("<u>" + s + "详情>></u>"));

		s = "<s>¥" + StringUtils.shortenNumber(detail.value) + " </s>";
		TextView real_price = (TextView) findViewById(R.id.value_text);

		// MyHtmlTagHandler is passed to handle the <s> strike-through tag.
		real_price.setText(Html.fromHtml(s, null, new MyHtmlTagHandler()));

		String url = detail.image;

		// Favourite entries load their picture through FileUtil, while others fetch a 400x400 copy
		// through the image service, passing the deal URL as well. A null URL leaves the picture
		// empty.
		if (inFav) {
			FileUtil.readImage(img, url, 400, 400);
		} else {
			if (url != null) {

				ImageProtocol ip = new ImageProtocol(
						ActivityManager.getCurrent(),
						"http://www.deals.example/tuan/viewimage?u="
								+ URLEncoder.encode(url) + "&w=400&h=400",
						detail.dealUrl);
				ip.startTrans(img);
			}
		}
		initTime();
		initBrowse();
		initShops();
		// Runs initBottom a second time, after onCreate already ran it.
		initBottom();
	}

	@SuppressWarnings("deprecation")
	private void saveCoupon() {
		String cid = SharePersistent.getPerference(context, "customer_id");
		// Without a stored customer_id the user is sent to log in and nothing is saved.
		if (StringUtils.isEmpty(cid)) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			GenericDAO dao = GenericDAO.getInstance(ActivityManager.getCurrent());
			// Favourites of type 2 hold deals; a duplicate only shows a toast.
			if (dao.containsFav(2, detail)) {
				Toast.makeText(context, "该团购信息已存在", Toast.LENGTH_SHORT).show();
			} else {
				dao.saveFav(2, detail);
				Toast.makeText(context, "已添加到收藏夹", Toast.LENGTH_SHORT).show();
				LogUtils.log(
						"main",
						"is allow"
								+ SharePersistent.getInstance()
										.getPerferenceBoolean(ActivityManager.getCurrent(),
												"isallowsendweibo"));
				// Only when the user allowed it is a post sent with the share text and the home
				// link.
				if (SharePersistent.getInstance().getPerferenceBoolean(context,
						"isallowsendweibo")) {
					String type = SharePersistent.getPerference(context, "weibotype");
					SendWeiboUtils.getInstance(context).sendWeibo(
							type,
							getContent(detail) + " "
									+ "http://www.deals.example/index/tuan",
							detail.image, 1);
				}

			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.favorite_ImageView:
			saveCoupon();

			break;

		case R.id.share_ImageView:
			// Common.share reads the text and picture from the Cache, so they must be stored
			// first.
			Cache.put("weibo_content",
					getContent(detail) + detail.dealUrl);
			Cache.put("weibo_group_id", detail.image);
			Common.share();
			break;
		case R.id.correct_error: {
			Intent intent = new Intent();
			// The deal URL serves as the item id for the report.
			intent.putExtra("id", detail.dealUrl);
			intent.putExtra("item_type", 0);
			intent.putExtra("diff", 1);
			intent.setClass(context, ErrorReportActivity.class);
			context.startActivity(intent);
		}
			break;
		case R.id.wechat:
			Intent wechatintent = new Intent(context,
					WeChatShareActivity.class);
			// A deal without a picture shares none (the share screen then uses its default).
			String imgurl = detail.image == null ? null : "http://www.deals.example/tuan/viewimage?u="
					+ URLEncoder.encode(detail.image) + "&w=400&h=400";
			wechatintent.putExtra("image", imgurl);
			// The first shop's name is used, or the website when there are no shops; the title
			// travels under the "address" key.
			if (!detail.shops.isEmpty()) {
				wechatintent.putExtra("shopname", detail.shops.get(0).name);
			} else {
				wechatintent.putExtra("shopname", detail.website);
			}
			wechatintent.putExtra("address", detail.title);
			String cid = SharePersistent.getPerference(context, "customer_id");
			String itemid = null;
			try {
				// UTF-8 is always supported on Java, so the catch should not run; if it did,
				// itemid would stay null and the link would read "item_id=null".
				itemid = URLEncoder.encode(detail.dealUrl,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuffer sb = new StringBuffer("http://m.deals.example/shareDeal?");
			sb.append("item_id=").append(itemid);
			// user_id is added only for a logged-in user.
			if(!StringUtils.isEmpty(cid)){
				sb.append("&user_id=").append(cid);
			}
			wechatintent.putExtra("url",sb.toString());
			context.startActivity(wechatintent);

			break;
			case R.id.buy_now_img:
				// Both branches log the same "GroupBuy" event, so taps are counted even when
				// buying is not supported.
				if(detail.isWap){
					Intent intent = new Intent();
					intent.putExtra("url", detail.dealUrl);
					intent.putExtra("tip", "页面加载中，请稍候...");
					intent.setClass(ActivityManager.getCurrent(),
							FilmGroupWebViewActivity.class);
					ActivityManager.getCurrent().startActivity(intent);
					
					MobclickAgent.onEvent(context, "GroupBuy",
							"立即抢购");
				}else{
					Toast.makeText(context, "此商品暂不支持购买", Toast.LENGTH_LONG).show();
					MobclickAgent.onEvent(context, "GroupBuy",
							"立即抢购");
				}
				break;
		}
	}
}
