/*
 * Builds a WeChat webpage share from the launching intent's extras, sends it at once, then closes.
 * onCreate registers with the WeChat API and quits with a toast if the client is missing.
 * Otherwise it fills a message whose title is the shop name and whose description is the address,
 * plus the telephone when one is given. It attaches a JPEG thumbnail, taken from cached image
 * bytes or from the bundled store icon, and sends the message under a time-stamped transaction.
 * Later intents go through onNewIntent to the API, which calls onResp to show the outcome as a
 * toast.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.belrenor.coupon.util.StringUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

public class WeChatShareActivity extends Activity implements IWXAPIEventHandler {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
	private Button gotoBtn;
	private Button regBtn;
	/**
	 * Holds the scaled thumbnail only until bmpToByteArray recycles it.
	 */
	Bitmap thumbBmp=null; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		MobclickAgent.onEvent(this, "wechat", "分享微信给好友");
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "您还没有安装微信客户端", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Intent i = getIntent();
		String image = i.getStringExtra("image");
		String name = i.getStringExtra("shopname");
		String text = i.getStringExtra("address");
		String tel = i.getStringExtra("telephone");
		
		// The cache is keyed by the image extra, and a hit must hold the encoded image bytes,
		// since it is cast to byte[] below.
		Object obj = Cache.getCache(image);
		WXWebpageObject wwo = new WXWebpageObject();
		wwo.webpageUrl =i.getStringExtra("url");
		 WXMediaMessage msg = new WXMediaMessage(wwo);
         msg.title = name;
         if(StringUtils.isEmpty(tel))
        	 msg.description = text;
         else
        	 msg.description = text + "电话："+tel;
         
         // use the cached shop image as thumbnail, otherwise the default store icon
         if(obj !=null)
         {
        	byte[] bs = (byte[]) obj;
        	Bitmap mp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
        	bs = null;
        	// Both sides become 100 whatever the source proportions are.
        	thumbBmp=Bitmap.createScaledBitmap(mp, 100, 100, true);
            // A 100x100 picture comes back as the same bitmap, which is still needed.
            if (mp != thumbBmp)
                mp.recycle();
     		if(thumbBmp!=null){
     			msg.thumbData = bmpToByteArray(thumbBmp,true);
     		}  
         }
         else
         {
        	 Bitmap mp = BitmapFactory.decodeResource(getResources(),R.drawable.store);
             if(mp !=null)
  				msg.thumbData = bmpToByteArray(mp,true);
         }
         
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         // The transaction is the type followed by the millisecond clock, e.g. "waa" at time 1234
         // gives "waa1234".
         req.transaction = buildTransaction("waa");
         req.message = msg;
         api.sendReq(req);
         Log.e("test","wechate onCreate");
         // The activity closes without waiting for the reply, which arrives later through
         // onNewIntent, handleIntent and onResp.
         finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;

		// Any reply code other than the three listed gets the generic text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "发送取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			break;
		default:
			result = "发送返回";
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	 /**
	  * Compresses to JPEG at quality 100 into a memory stream. When needRecycle is true, the
	  * caller must not touch the bitmap afterwards. Recycling before toByteArray is fine because
	  * compress has already written every byte.
	  */
	 public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
	        if (needRecycle) {
	            bmp.recycle();
	        }
	        
	        byte[] result = output.toByteArray();
	        try {
	        	output.close();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        return result;
	    }
	 /**
	  * A null type gives only the milliseconds, e.g. "1234".
	  */
	 private String buildTransaction(final String type) {
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
