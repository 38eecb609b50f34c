/*
 * Displays a list of coupon tickets as a swipeable row of pages, one per ticket, where each page
 * is a WebView showing a 600x600 image cached on external storage. onCreate sets the title and
 * tip, init copies the cached list and request, updateViews adds placeholder pages, and initDrag
 * and initNav wire swipes and the prev/next buttons. Every page change updates position, may
 * request the next page of tickets through the protocol, and calls updateViews again. After a
 * short delay, updateViews loads only the focused page and its two neighbours on the UI thread.
 * The images list is read by the progress-dialog logic.
 */
package com.belrenor.coupon.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.DragViewGroup;
import com.belrenor.android.view.DragViewGroupNavigation;
import com.belrenor.coupon.util.BrowserUtil;
import com.belrenor.coupon.util.FileUtil;
import com.belrenor.coupon.util.MD5Encoder;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.protocol.json.CouponList;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Ticket;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CouponImageGalleryActivity extends BaseActivity {

    /**
     * Owned copy of the cached list: total is the reported ticket count, while tickets grows as
     * later pages arrive.
     */
    private CouponList couponList = new CouponList();
    /**
     * Request reused for every further page; its "pn" parameter is incremented on each load.
     */
    private Protocol protocol;
    /**
     * Index of the focused page, kept in step with the group by onChange and used to bound the nav
     * buttons and the load window.
     */
    private int position;
    private DragViewGroup group;
    private ProgressDialog progressbar;
    private TextView tipsTextView;
    /**
     * Parallel to the group's children and to couponList.tickets by index; a null entry marks a
     * placeholder that has not been turned into an image page yet.
     */
    private List<ImageBean> images = new ArrayList<ImageBean>();
    private LayoutInflater layoutInflater;
    private String type = null;
    /**
     * Created with the activity, so work posted from worker threads and from protocol callbacks
     * runs on the UI thread.
     */
    Handler handler = new Handler();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_image);
        
        TextView t = (TextView) findViewById(R.id.title);
        type = getIntent().getStringExtra("title");
        t.setText(type);
        tipsTextView =  (TextView) findViewById(R.id.tips);
        // Three specific titles get a red tip saying the coupon must be printed; any other title
        // gets a tip saying showing it on the phone is enough.
        if(type.equalsIgnoreCase("肯德基")){
        	tipsTextView.setText("需打印才能使用");
        	tipsTextView.setTextColor(Color.RED);
        }else if(type.equalsIgnoreCase("必胜客")){
        	tipsTextView.setText("需打印才能使用");
        	tipsTextView.setTextColor(Color.RED);
        }else if(type.equalsIgnoreCase("呷哺呷哺")){
        	tipsTextView.setText("需打印才能使用");
        	tipsTextView.setTextColor(Color.RED);
        }
        else{
        	tipsTextView.setText("手机出示优惠券即可");
        }
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The order matters: updateViews and initDrag read couponList, group and position, which
        // init fills.
        init();
        updateViews(true);
        initDrag();
        initNav();
    }

    /**
     * 初始化参数
     */
    @SuppressWarnings("unchecked")
    private void init() {
        // The entries are removed from Cache, so the launching screen must have stored them under
        // these keys just before starting this activity.
        CouponList c = (CouponList) Cache.remove("coupon_list");
        couponList.total = c.total;
        couponList.tickets.addAll(c.tickets);
        try {
            Protocol p = (Protocol) Cache.remove("protocol");
            protocol = (Protocol) p.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        position = getIntent().getIntExtra("position", 0);
        group = (DragViewGroup) findViewById(R.id.images);
        group.dragable = false;

        LogUtils.log("test", "couponList.tickets.size():" + couponList.tickets.size());
    }

    /**
     * 滚动手势
     */
    private void initDrag() {
        group.position = position;
        group.setNavigation(new DragViewGroupNavigation() {
            @Override
            public void onChange(int to, int from, int total) {
                // Example with pages of 10: 10 pages are loaded and couponList.total is 25.
                // Swiping to 8 gives 8 >= 8 and 8 < 23, so pn goes from 1 to 2 and end = min(20,
                // 25) - 10 = 10. The value end is only logged.
                if (to >= (total - 2) && to < (couponList.total - 2)) {
                    Param param = protocol.getParam();
                    int pn = Integer.parseInt(param.get("pn")) + 1;
                    param.append("pn", pn + "");
                    int end = Math.min(pn * 10, couponList.total) - total;
                    LogUtils.log("test", "end:" + end);
                    // 加载下一页
                    protocol.startTrans(new Protocol.OnJsonProtocolResult(CouponList.class) {
                        @Override
                        public void onResult(String url, final Object o) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Merging happens only on the UI thread through the handler;
                                    // the lock also guards it against any other block that locks
                                    // the activity.
                                    synchronized (CouponImageGalleryActivity.this) {
                                        CouponList cl = (CouponList) o;
                                        // A response whose tickets are all already held, as judged
                                        // by Ticket equality, is dropped so no page is duplicated.
                                        if (!couponList.tickets.containsAll(cl.tickets)) {
                                            couponList.total = cl.total;
                                            couponList.tickets.addAll(cl.tickets);
                                            updateViews(false);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onException(String url, Exception e) {
                        }
                    });
                }
                // Runs for every change, whether or not a page load was started.
                position = to;
                updateViews(false);
            }
        });
    }

    /**
     * 导航
     */
    private void initNav() {
        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only snaps the group; the resulting onChange callback is what updates
                // position.
                if (position > 0) {
                    group.snapToScreen(group.getFocusIndex() - 1);
                }
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position < images.size() - 1) {
                    group.snapToScreen(group.getFocusIndex() + 1);
                }
            }
        });
    }

    /**
     * Adding a placeholder view and a null entry together keeps group children and images aligned
     * by index.
     */
    private void addEmpty() {
        View v = layoutInflater.inflate(R.layout.linear_transparent, null);
        group.addView(v);
        images.add(null);
    }

    private ImageBean addImage(int i) {
        View v = layoutInflater.inflate(R.layout.coupon_img, null);
        // Returning true consumes every touch on the page, so the view's own touch handling never
        // runs.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The placeholder at index i is swapped in place, so later indices stay the same.
        group.removeViewAt(i);
        group.addView(v, i);

        ImageBean imageBean = new ImageBean((WebView) v.findViewById(R.id.webview));
        images.remove(i);
        images.add(i, imageBean);
        return imageBean;
    }

    private void updateViews(final boolean first) {
        findViewById(R.id.prev).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        // The next button uses the reported total, but the next click handler is bounded by
        // images.size().
        findViewById(R.id.next).setVisibility(position < couponList.total - 1 ? View.VISIBLE : View.GONE);
        int i = images.size();
        int l = couponList.tickets.size();
        // Starts at the current images.size(), so only newly arrived tickets get placeholders; 10
        // existing plus 10 new adds indices 10 to 19.
        for (; i < l; i++) {
            addEmpty();
        }
        updateProgressBar();

        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 100 ms on the first call and 600 ms after a page change before loading
                    // on the UI thread.
                    sleep(first ? 100 : 600);
                } catch (InterruptedException e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int l = couponList.tickets.size();
                        for (int i = 0; i < l; i++) {
                            // Loads a window around the focused page: position 5 loads 4, 5 and 6,
                            // while position 0 loads only 0 and 1.
                            if (i >= (position - 1) && i <= (position + 1)) {
                                final Ticket ticket = couponList.tickets.get(i);
                                final int index = i;
                                // 生成图片
                                initView(index, ticket);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 初始化页面
     * 
     * @param i
     * @param ticket
     */
    private void initView(final int i, final Ticket ticket) {
        ImageBean imageBean = images.get(i);
        if (imageBean == null) {
            imageBean = addImage(i);
        }
        // The started flag makes each page download and load at most once, even though overlapping
        // windows revisit it.
        if (!imageBean.started) {
            imageBean.started = true;
            final ImageBean finalImageBean = imageBean;
            new Thread() {
                @Override
                public void run() {
                    String imgUrl = "http://www.coupons.example/vlife/image?id=" + ticket.id;
                    File dir = new File(Environment.getExternalStorageDirectory(), "belrenor");
                    // The cache name is the MD5 of the generated name plus ".jpg". The same ticket
                    // id always maps to the same file, so an existing file skips the download.
                    String fileName = FileUtil.genFileName(imgUrl, 600, 600);
                    fileName = MD5Encoder.toMd5(fileName.getBytes()) + ".jpg";
                    File file = new File(dir, fileName);
                    if (!file.exists()) {
                        try {
                            DefaultHttpClient client = new DefaultHttpClient();
                            HttpResponse res = client
                                    .execute(new HttpGet("http://www.coupons.example/tuan/viewimage?w=600&h=600&u=" + URLEncoder.encode(imgUrl)));
                            res.getEntity().writeTo(new FileOutputStream(file));
                        } catch (Exception e) {
                            LogUtils.e("test", e);
                        }
                    }
                    // 本地文件不可用时改用远程地址
                    fileName = file != null && file.exists() && file.length() > 100 ? fileName : "http://www.coupons.example/tuan/viewimage?u="
                            + URLEncoder.encode(imgUrl) + "&w=600&h=600";

                    LogUtils.log("test", "file name:" + fileName);
                    final String html = BrowserUtil.getImageHtml(fileName);

                    // The download ran here; the WebView is set up and loaded on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WebView webview = finalImageBean.webview;

                            webview.setBackgroundColor(0); // 设置背景色
                            // WebSettings
                            WebSettings settings = webview.getSettings();
                            settings.setLoadWithOverviewMode(true);
                            settings.setUseWideViewPort(true);
                            settings.setBuiltInZoomControls(true);
                            settings.setJavaScriptEnabled(true);
                            WebView.enablePlatformNotifications();
                            webview.setWebChromeClient(new WebChromeClient() {

                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    try {
                                        // Any progress callback, not only 100, marks the page
                                        // ready and may dismiss the dialog.
                                        images.get(i).ready = true;                        
                                        updateProgressBar();
                                    } catch (Exception e) {
                                        LogUtils.e("test", e);
                                    }

                                }
                            });

                            // The storage directory is the base URL, so a bare cached file name in
                            // the HTML loads the local image.
                            String base = "file://" + dir.getAbsolutePath() + "/";
                            webview.loadDataWithBaseURL(base, html, "text/html", "UTF-8", "");
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 更新展示进度条
     */
    private void updateProgressBar() {
        // Called from worker-triggered paths too, so it reads the focused entry each time. Any old
        // dialog is dismissed before a new one is created, so at most one is held.
        ImageBean image = images.get(position);
        if (image == null || !image.ready) {
            restProgressBar();
            progressbar = DialogHelper.getProgressBar("图片加载中，请稍候...");
        } else {
            restProgressBar();
        }
    }

    /**
     * 消除进度条
     */
    private void restProgressBar() {
        // Does nothing when no dialog is held, so repeated calls are harmless.
        if (progressbar != null) {
            progressbar.dismiss();
            progressbar = null;
        }
    }

    /**
     * 图片项
     */
    private static final class ImageBean {
        /**
         * started is set when loading begins, and ready is set on the WebView's first progress
         * report.
         */
        private boolean started;
        private boolean ready;
        private WebView webview;

        private ImageBean(WebView webView) {
            this.webview = webView;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library records the time this screen is visible.
        MobclickAgent.onResume(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
