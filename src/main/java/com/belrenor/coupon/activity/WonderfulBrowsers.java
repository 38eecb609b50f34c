/*
 * Shows a web page, or HTML passed in the intent, in a WebView with a progress dialog, and ties
 * one page action to login. onCreate reads the url, html, backable and tip extras. With neither
 * url nor html it closes; otherwise initWebView configures the view and loads one of them. The
 * dialog is rebuilt by resetProgressDialog before each navigation and dismissed at full progress
 * or on finish. A link containing "coupon:joinactivity" opens LoginActivity and registers a
 * receiver for "belrenor.loginOn", which reloads the original URL with the stored customer id.
 * BACK steps through history when backable is set; otherwise it closes the page.
 */
package com.belrenor.coupon.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class WonderfulBrowsers extends BaseActivity {
	private String url;
	private String html;
	private WebView webview;
	private ProgressDialog pd;
	private boolean backable;
    private String tip;
    /**
     * Static, so it is shared by every instance. The first browser set up in the process clears
     * the cache, and later ones keep it until something sets the flag back to true.
     */
    public static boolean clearCache = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		url = i.getStringExtra("url");
		html = i.getStringExtra("html");
		backable = i.getBooleanExtra("backable", true);
        tip = i.getStringExtra("tip");
		// The dialog is created before the layout so it can be dismissed even when there is
		// nothing to show.
		resetProgressDialog();
		setContentView(R.layout.wonderful_browser);
		findViewById(R.id.segment).setVisibility(View.GONE);
		if(url == null && html == null)
		{
			if(pd!=null)
				pd.dismiss();
			finish();
		}
		else
		{
			// url may be null here when only html was given; initWebView then loads the html.
			initWebView(url);
		}
	}
	
	private void initWebView(String url)
	{
		webview =(WebView) findViewById(R.id.webview);
		if(clearCache)
		{
			clearCache= false;
			webview.clearCache(true);
		}
		webview.getSettings().setJavaScriptEnabled(true);
		 WebView.enablePlatformNotifications();
		webview.setWebChromeClient(new WebChromeClient(){
			 @Override
			 public void onProgressChanged(WebView view, int progress) {
				 try
				 {
	            // Nulling pd stops a second progress-100 callback from dismissing the same dialog
	            // again.
	            if(progress == 100 && pd!=null){
	            	pd.dismiss();
	            	pd=null;
	            }
				 } catch (Exception e)
		          {
		        	  LogUtils.e("test", e);
		          }
	        }
		});
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		          try
		          {
		        	  if(pd!=null)
		        		  pd.dismiss();
		        	  LogUtils.log("test", " shouldOverrideUrlLoading url="+url);
		        	  // joining an activity needs a logged-in user; reload the page once login succeeds
		        	  if(url!=null && url.contains("coupon:joinactivity"))
		        	  {
		        		  // The receiver must be registered before login starts, or the login
		        		  // broadcast would be missed.
		        		  registerIntentReceivers();
		        		  Intent i = new Intent(WonderfulBrowsers.this,LoginActivity.class);
		        		  startActivity(i);
		        		  return true;
		        	  }
		        	  else
		        	  {
		        		  resetProgressDialog();
		        		  // A fresh dialog is shown and the link is loaded in this same view.
		        		  // Returning false below also leaves the URL to the WebView.
		        		  view.loadUrl(url);
		        	  }
		          }catch(Exception e)          
		        {
		        	LogUtils.e("test", e);
		        }
	            return false;
            }

		});
		
		webview.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are not saved here; they go to whatever app handles ACTION_VIEW for
				// that URL.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			
		});

		// Colour 0 is fully transparent, so the layout behind the page shows through.
		webview.setBackgroundColor(0);
		WebSettings settings = webview.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		
		// a page given as html (a picture) reads its local files from the SD card's belrenor folder
		if(url == null)
			webview.loadDataWithBaseURL("file://" + new File(Environment.getExternalStorageDirectory(), "belrenor").getAbsolutePath() + "/", html, "text/html", "UTF-8", null);
		else
			webview.loadUrl(url);
	}
	
	private void resetProgressDialog(){
		// The tip extra is used when given; otherwise a built-in default text is shown.
		pd = DialogHelper.getProgressBar((tip==null)?"\u7f03\u6226\u3009\u9354\u72ba\u6d47\u6d93\ue168\u7d1d\u7487\u98ce\u25e2\u934a?..":tip);
    	// With backable false, this listener is the way out of the page while the dialog is
    	// showing.
    	if(!backable)
    	{
			pd.setOnKeyListener(new DialogInterface.OnKeyListener()
	        {
	            @Override
	            public boolean onKey(DialogInterface  v, int keyCode, KeyEvent  event)
	            {
	                // releasing the back key closes the page
	                try
	                {
	                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)){
	                	pd.dismiss();
	                	pd =null;
	                	finish();
	                	return true;
	                }
	                }catch(Exception e)
	                {
	                	LogUtils.e("test", e);
	                }
	                return false;
	            }
	        });
    	}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = false;
		// Only BACK steps back through the page's history.
		if(keyCode == KeyEvent.KEYCODE_BACK && backable && webview.canGoBack())
		{
			webview.goBack();
			r = true;
		}
		else
			r = super.onKeyUp(keyCode, event);
		// Other keys, and BACK with no history, get the default handling.
		return r;
	}
	@Override
	public void finish() {
		if(pd!=null)
			pd.dismiss();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// receiver only exists once a joinactivity link has been followed.
		if(receiver!=null)
			unregisterReceiver(receiver);
		super.onDestroy();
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK closes the page unless it has history to step back through, which onKeyUp does.
		if(keyCode == KeyEvent.KEYCODE_BACK && !(backable && webview.canGoBack()))
		{
			// The default BACK handling in super still runs after finish.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private WonderfulBroadcastReceive receiver;
	private void registerIntentReceivers() {
		// Dropping the old receiver first keeps only one registered across repeated joinactivity
		// clicks.
		if(receiver!=null)
			unregisterReceiver(receiver);
		receiver = new WonderfulBroadcastReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("belrenor.loginOn");
		registerReceiver(receiver, intentFilter);
	}
	
	private class WonderfulBroadcastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty customer id means login did not complete, and the page is left as it is.
			String userId = SharePersistent.getPerference(ActivityManager.getCurrent(), "customer_id");
			if(!StringUtils.isEmpty(userId))
			{
				webview.clearCache(true);
				// Always reloads the url extra, not the page currently shown, with the id added as
				// a query parameter, e.g. "p?a=1" and id 42 give "p?a=1&uid=42".
				webview.loadUrl(url + "&uid="+userId);
				webview.invalidate();
			}
		}
	}
}
