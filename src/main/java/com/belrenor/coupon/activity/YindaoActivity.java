/*
 * Shows a two-page guide in a DragViewGroup. Tapping the last page or pressing Back stores
 * yindao=1 in SharePersistent and finishes with RESULT_OK.
 */
package com.belrenor.coupon.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.DragViewGroup;
import com.umeng.analytics.MobclickAgent;

public class YindaoActivity extends BaseActivity {
	private static int[] IDS = new int[] {R.id.yindao_1, R.id.yindao_2};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.yindao);
		
		final DragViewGroup group = (DragViewGroup) findViewById(R.id.view_flipper);
		group.moveDistance = 50;
		group.touchSlop = 10;
		View.OnClickListener touchListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
		// Each page first gets a listener that does nothing; the last page's listener is then
		// replaced below, so this loop must run first.
		for (int id : IDS) {
			findViewById(id).setOnClickListener(touchListener);
		}
		
		findViewById(IDS[IDS.length - 1]).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharePersistent.set("yindao", "1", YindaoActivity.this);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back has the same effect as tapping the last page: the flag is stored and RESULT_OK
        	// is returned.
        	SharePersistent.set("yindao", "1", this);
			setResult(RESULT_OK, getIntent());
			finish();
        }
		return handled;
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
