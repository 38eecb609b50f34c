/*
 * Shows a web page in a WebView with close, refresh, forward and back image buttons. onCreate
 * reads url, backable (default true) and tip from the Intent and builds the progress dialog. If no
 * url was given it finishes at once; otherwise initWebView loads the page and then initView wires
 * the buttons, whose handlers use the webview. The dialog pd is shared state: it is dismissed when
 * loading reaches 100, on each followed link, on finish, and on BACK while backable is false. The
 * static clearCache flag lets only the first instance in the process clear the WebView cache.
 */
package com.belrenor.movie.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.activity.BaseActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.view.DialogHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页界面
 */
public class FilmGroupWebViewActivity extends BaseActivity {
	ImageView close;
	ImageView refresh;
	ImageView go;
	ImageView back;

	private WebView webview;
	private ProgressDialog pd;
	private String tip;
	private String url;
	private boolean backable;// 加载界面时是否可以退出
	public static boolean clearCache = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		url = it.getStringExtra("url");
		backable = it.getBooleanExtra("backable", true);
		tip = it.getStringExtra("tip");
		// This runs after tip and backable are read, since the dialog text and its BACK handling
		// depend on them.
		resetProgressDialog();
		setContentView(R.layout.filmgroup_webview);
		// webview
		if (url == null) {
			if (pd != null) {
				pd.dismiss();
			}
			finish();
			return;
		} else
			initWebView(url);
		initView();
	}

	private void initView() {
		// 关闭
		close = (ImageView) findViewById(R.id.guanbi);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 刷新
		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.reload();
			}
		});
		// 前进
		go = (ImageView) findViewById(R.id.go);
		webview.canGoForward();
		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going forward swaps the go and back images, and going back swaps them the other
				// way, so each stays in step with the last move.
				if (webview.canGoForward()) {
					webview.goForward();
					go.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.webview_go_press));
					back.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.webview_back));
				}
			}
		});
		// 后退
		back = (ImageView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webview.canGoBack()) {
					webview.goBack();
					back.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.webview_back_press));
					go.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.webview_go));
				}
			}
		});

	}

	private void initWebView(String url) {
		webview = (WebView) findViewById(R.id.webview);
		// The flag is static and is turned off on first use, so later instances keep the cache
		// until the process restarts.
		if (clearCache) {
			clearCache = false;
			webview.clearCache(true);
		}
		webview.getSettings().setJavaScriptEnabled(true);// 可用JS
		WebView.enablePlatformNotifications();
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				try {
					// At 100 the page has finished loading; pd is cleared so that later null
					// checks skip the dismissed dialog.
					if (newProgress == 100) {
						// 网页加载完成
						if (pd != null) {
							pd.dismiss();
							pd = null;
						}

					}
				} catch (Exception e) {
					LogUtils.e("test", e);
				}
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (pd != null)
						pd.dismiss();
					if (webview.canGoForward()) {
						go.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.webview_go));
						back.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.webview_back_press));
					} else if (webview.canGoBack()) {
						back.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.webview_back));
						go.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.webview_go_press));
					}

					view.loadUrl(url);

				} catch (Exception e) {
					LogUtils.e("test", e);
				}

				return false;
			}
		});
		// Downloads are not handled here: the URL goes out as an ACTION_VIEW intent to whichever
		// app can open it.
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		});

		// Colour 0 is fully transparent ARGB, so the layout behind shows until the page paints.
		webview.setBackgroundColor(0);
		WebSettings websettings = webview.getSettings();

		// Overview mode with a wide viewport zooms the page out so that its full width fits the
		// screen.
		websettings.setLoadWithOverviewMode(true);
		websettings.setUseWideViewPort(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setJavaScriptEnabled(true);
		webview.loadUrl(url);

	}

	private void resetProgressDialog() {
		// With no tip in the Intent, a default loading message is shown.
		pd = DialogHelper.getProgressBar(tip == null ? "网页加载中，请稍候..." : tip);
		// When backable is false, BACK on the dialog closes both the dialog and the screen; it
		// reacts only on ACTION_UP, so one press counts once, and returning true consumes the key.
		if (!backable) {
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					try {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getAction() == KeyEvent.ACTION_UP) {
							pd.dismiss();
							pd = null;
							FilmGroupWebViewActivity.this.finish();
							return true;
						}
					} catch (Exception e) {
						LogUtils.e("test", e);
					}
					return false;

				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only BACK steps back through the page's history; onKeyDown leaves that BACK to this.
		if (keyCode == KeyEvent.KEYCODE_BACK && backable && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void finish() {
		// Dismissing here stops a still-open dialog from outliving the window it belongs to.
		if (pd != null)
			pd.dismiss();
		super.finish();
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
		if (keyCode == KeyEvent.KEYCODE_BACK && !(backable && webview.canGoBack())) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing false clears the in-memory cache but leaves cached files on disk.
		if (webview != null) {
			webview.clearCache(false);
			webview = null;
		}
	}
}
