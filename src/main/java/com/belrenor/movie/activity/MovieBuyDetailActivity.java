/*
 * Shows one voucher offer, with its price, its seller and the number of cinemas it covers, all
 * read from intent extras. It links to a filtered cinema list and to the order screen. The "from"
 * extra decides whether the screen belongs to a cinema ("cinemaid") or a film ("id"), and the same
 * choice is passed on when ordering.
 */
package com.belrenor.movie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenor.coupon.activity.R;
import com.umeng.analytics.MobclickAgent;

public class MovieBuyDetailActivity extends SuperActivity {
	private RelativeLayout findcinemaBykinsLayout;
	private ImageView buy_nowImageView;
	private TextView topTextView;
	private TextView priceTextView;
	private TextView sellerTextView;
	private String price;
	private String sellername;
	private String kindname;
	private String filmname;
	private String filmId;
	private String kindid;
	private String cinemanum;
	private String from;
	private TextView checkOther;
	private String cinemaid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movieby_detail);
		initSegment();
		// Must run before the setText calls below, because it assigns the views they use.
		initUI();
		Intent intent = getIntent();
		
 		from = intent.getStringExtra("from");
 		 cinemanum = intent.getExtras().getString("cinemanum");
		// Comparing against the constant first means a missing "from" falls into the film branch.
		if ("cinema".equals(from)) {
			cinemaid = intent.getExtras().getString("cinemaid");
		}else {
			filmId = intent.getExtras().getString("id");
		}
		 // cinemanum is shown as given; for example, "12" gives "12" followed by the label text.
		 topTextView.setText(cinemanum+"家通用兑换券");
		 price = intent.getExtras().getString("price");
		 kindid = intent.getExtras().getString("kindid");
		 sellername = intent.getExtras().getString("sellername");
		priceTextView.setText("￥" + price);
		sellerTextView.setText(sellername);
		checkOther.setText("查看适用此兑换券的"+cinemanum+"家影院");
	}

	private void initUI() {
		priceTextView = (TextView) findViewById(R.id.price2);
		sellerTextView = (TextView) findViewById(R.id.sellername);
		buy_nowImageView = (ImageView) findViewById(R.id.buy_now1);
		findcinemaBykinsLayout = (RelativeLayout) findViewById(R.id.re3);
		topTextView = (TextView) findViewById(R.id.topText);
		checkOther = (TextView) findViewById(R.id.check_other);

		findcinemaBykinsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cinema list is filtered by kindid alone, whatever the value of "from".
				Intent intent = new Intent(MovieBuyDetailActivity.this,
						CinemaListActivity.class);
				intent.putExtra("kindid", kindid);
				startActivity(intent);
			}
		});

		buy_nowImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(MovieBuyDetailActivity.this,
						PlaceMovieOrderActivity.class);
				if ("cinema".equals(from)) {
					intent1.putExtra("cinemaid", cinemaid);
					intent1.putExtra("from", "cinema");
				}else{
					intent1.putExtra("id", filmId);
				}
				// Price is passed on as an int, so here it must be a whole-number string; "35"
				// becomes 35.
				intent1.putExtra("price", Integer.parseInt(price));
				intent1.putExtra("kindid", kindid);
				intent1.putExtra("cinemanum", cinemanum);
				startActivity(intent1);
				// The purchase tap is logged as an analytics event after the order screen is
				// started.
				MobclickAgent.onEvent(MovieBuyDetailActivity.this,"Movie","立即购买");
			}
		});

	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
