/*
 * Shows six tappable ad views, each of which opens KuaiCanCouponListActivity with a fixed title
 * chosen by the ad's slot.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public class KuaicanActivity extends BaseActivity {
	/**
	 * The order matters: an id's index picks the title in the switch below, so ad_1 maps to case
	 * 0.
	 */
	private int[] IDS=new int[]{
			R.id.ad_1,
			R.id.ad_2,
			R.id.ad_3,
			R.id.ad_4,
			R.id.ad_5,
			R.id.ad_6,
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuaican);
		initSegment();
		for(int i=0,len=IDS.length;i<len;i++){
			// Copied into a final local so that each listener made inside the loop keeps its own
			// slot index.
			final int index=i;
			findViewById(IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String type;
					switch (index) {
					case 0:
						type="麦当劳";
						break;
					case 1:
						type="永和大王";
						break;
					case 2:
						type="真功夫";
						break;
					case 3:
						type="和合谷";
						break;
					case 4:
						type="汉堡王";
						break;
					case 5:
						type="品奇";
						break;

					default:
						type="麦当劳";
						break;
					}
					// No from or useType extras are set, so the list screen takes its non-dynamic
					// path and picks its tip from the title.
					Intent intent=new Intent(KuaicanActivity.this,KuaiCanCouponListActivity.class);
					intent.putExtra("title", type);
					startActivity(intent);
				}
			});
		}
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
}
