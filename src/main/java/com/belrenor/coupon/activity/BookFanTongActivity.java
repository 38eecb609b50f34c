/*
 * Shows a book record passed in the launching intent and lets the user save the accompanying
 * coupon detail to favorites, dial the book's phone number, or choose between commenting and error
 * reporting. onCreate reads both serialized extras, closes at once when the book is missing, then
 * wires the three buttons and fills the text views. Every button goes through onClick, which acts
 * only when the coupon detail extra was present. Saving needs a stored customer id and may also
 * send a weibo post whose text getContent builds from the detail.
 */
package com.belrenor.coupon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.SendWeiboUtils;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.protocol.json.Book;
import com.belrenor.protocol.json.CouponDetail;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

public class BookFanTongActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleTv;
	private TextView nameTextView;
	private TextView sourceTv;
	private TextView descriptionTv;
	/**
	 * Optional extra; when it is null, onClick ignores all three buttons.
	 */
	private CouponDetail detail;
	private Book book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		Intent intent=getIntent();
		// An extra of the wrong type throws ClassCastException here, which is logged and leaves
		// the field null, so the book check below then closes the activity.
		try {
			book=(Book) intent.getSerializableExtra("bookdetail");
			detail= (CouponDetail) intent.getSerializableExtra("coupondetail");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(book==null){
			// Without a book there is nothing to display; returning keeps onCreate from wiring
			// views or reading fields of a null book.
			finish();
			return;
		}
		initWidget();
		initUI(book);
	}
	private void initWidget(){
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.access_correct).setOnClickListener(this);
		titleTv=(TextView) findViewById(R.id.title_text);
		nameTextView=(TextView) findViewById(R.id.name);
		sourceTv=(TextView) findViewById(R.id.source);
		descriptionTv=(TextView) findViewById(R.id.description);
	}
	private void initUI(Book book) {
		titleTv.setText(book.name);
		nameTextView.setText(book.title);
		sourceTv.setText("来源:"+book.source);
		descriptionTv.setText(book.description);
	}
	@Override
	public void onClick(View v) {
		if(detail!=null){
			switch(v.getId()) {
			case R.id.save:
				saveCoupon();
				break;
			case R.id.call:
				// An empty number skips the dialer and the analytics event together.
				if(!StringUtils.isEmpty(book.tel)){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + book.tel));
					startActivity(intent);
					MobclickAgent.onEvent(this, "dialogfantong", "拨打饭统网订餐电话");
				}
				break;
			case R.id.access_correct:
				String userId = SharePersistent.getPerference(this, "customer_id");
				goToAccessActivity(this,userId);
				break;
			}
		}
	}
	private void saveCoupon() {
		String userId = SharePersistent.getPerference(this, "customer_id");
		// An empty stored customer id means no logged-in user, so the login screen opens for a
		// result with request code 0 and nothing is saved.
		if (StringUtils.isEmpty(userId)){
			Intent intent=new Intent(this,LoginActivity.class);
			startActivityForResult(intent,0);
		}else{
			GenericDAO dao = GenericDAO.getInstance(this);
			// Favorites are checked and stored under type 1, so a duplicate only shows a toast and
			// the weibo post below runs only for a newly saved item.
			if (dao.containsFav(1,detail)) {
				Toast.makeText(BookFanTongActivity.this, "该店铺已存在", Toast.LENGTH_SHORT).show();
			} else {
				dao.saveFav(1,detail);
				Toast.makeText(BookFanTongActivity.this, "已添加到收藏夹", Toast.LENGTH_SHORT).show();
				// The post is sent only when the stored preference allows it, using the stored
				// weibo type.
				if(SharePersistent.getInstance().getPerferenceBoolean(BookFanTongActivity.this, "isallowsendweibo")){
					String weiboType= SharePersistent.getPerference(this, "weibotype");
					SendWeiboUtils.getInstance(this).sendWeibo(weiboType, getContent(), null, 1);
				}
			}
		}
	}
	/**
	 * Builds the post as name, then "(address" and ",phone)" when each is present, then a source
	 * suffix ending in the detail id; e.g. name A with address B and no phone gives "A(B" plus the
	 * suffix, since the closing parenthesis comes only with the phone.
	 */
	private String getContent(){
		StringBuilder content=new StringBuilder(detail.name);
		if(!StringUtils.isEmpty(detail.address)){
			content.append("("+detail.address);
		}
		if(!StringUtils.isEmpty(detail.telno)){
			content.append(","+detail.telno+")");
		}
		content.append(",来源：【省钱宝】http://www.savings-app.example/index/search/"+detail.id);
		return content.toString();
	}
	public void goToAccessActivity(Context context, final String userId) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index in the items array below: 0 is the comment entry, 1
				// the error report entry.
				switch (which) {
				case 0:
					if(StringUtils.isEmpty(userId)){
						Intent intent=new Intent(BookFanTongActivity.this,LoginActivity.class);
						startActivity(intent);
						return;
					}else{
						Intent intent=new Intent(BookFanTongActivity.this,CommentActivity.class);
						intent.putExtra("shop_id", detail.id);
						startActivity(intent);
						// The detail is also stored in the shared Cache under "coupondetail" next
						// to the shop id passed as an extra.
						Cache.put("coupondetail", detail);
					}
					break;
				case 1:
					Intent intent = new Intent();
					intent.putExtra("id", detail.id);
					intent.putExtra("item_type",0);
					intent.setClass(BookFanTongActivity.this, ErrorReportActivity.class);
					startActivity(intent);
					break;
				}
				dialog.dismiss();
			}

		};
		String[] comment_correct = { "评价", "纠错" };
		new AlertDialog.Builder(context).setTitle("请选择评价或纠错").setItems(comment_correct, listener)
				.show();
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
