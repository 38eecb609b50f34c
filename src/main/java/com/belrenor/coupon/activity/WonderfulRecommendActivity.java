/*
 * Shows a paged list of recommended items fetched from the server, seven per page, and opens a
 * tapped item's content URL in WonderfulBrowsers. loadComment sends the page request with the
 * current city and merges each reply into wonderTotalOut on the main-thread handler. The adapter
 * holds that same object, so both always see one list. The adapter asks for the next page when
 * DownloadListView calls onNotifyDownload, deriving the page index from the loaded count. Each
 * row's logo is loaded through AsyncImageLoader, and every displayed bitmap's key is collected in
 * urlList so that onDestroy can remove and recycle those bitmaps.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.WonderfulBean;
import com.belrenor.protocol.json.WonderfulTotal;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 精彩推荐界面
 */
public class WonderfulRecommendActivity extends Activity {

    private DownloadListView.DownLoadAdapter couponAdapter;
    private DownloadListView couponListView;
    /**
     * Shared result buffer that the adapter keeps by reference, so it is cleared and appended in
     * place; replacing the object would leave the adapter reading the old one.
     */
    private WonderfulTotal wonderTotalOut = new WonderfulTotal();
    private CProtocol protocol;
    /**
     * Created with the activity on the main thread; the protocol callbacks post every list and
     * view change through it.
     */
    private Handler handler = new Handler();
    /**
     * Keys (from followed by the resized image URL) of bitmaps shown on this screen, for recycling
     * in onDestroy; the same key can be added more than once.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    /**
     * Tag passed to AsyncImageLoader with each image URL and prefixed to the keys stored in
     * urlList.
     */
    private final String from = "wonder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wonderful_list);
        couponListView = (DownloadListView) findViewById(R.id.coupon_list);
        init();
    }

    private void initAdapter() {
        couponAdapter = new CommentListviewAdapter(this);
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WonderfulBean woderbean = wonderTotalOut.wonderList.get(position);
                String url = woderbean.content;
                if (!StringUtils.isEmpty(url)) {
                    try {
                        // The stored customer id is appended only when it is non-empty; without it
                        // the URL is passed on unchanged.
                        String uid = SharePersistent.getPerference(WonderfulRecommendActivity.this, "customer_id");
                        Intent i = new Intent();
                        if (!StringUtils.isEmpty(uid)) {
                            // Uses & when the URL already has a query, otherwise ?, e.g.
                            // a.html?x=1 becomes a.html?x=1&uid=42 and a.html becomes
                            // a.html?uid=42.
                            if (url.contains("?")) {
                                i.putExtra("url", url + "&uid=" + uid);
                            } else {
                                i.putExtra("url", url + "?uid=" + uid);
                            }

                        } else {
                            i.putExtra("url", url);
                        }
                        // Loading message (page loading, please wait) shown by the browser screen.
                        i.putExtra("tip", "页面加载中，请稍候...");
                        i.setClass(WonderfulRecommendActivity.this, WonderfulBrowsers.class);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        couponListView.setAdapter(couponAdapter);
    }

    private void init() {
        initAdapter();
        // Page 1 also clears the list and resets the list view before the request.
        loadComment(1);
    }

    /**
     * Reports the server total through getMax and the loaded count through getListCount, and loads
     * the next page when DownloadListView calls onNotifyDownload.
     */
    class CommentListviewAdapter extends DownloadListView.DownLoadAdapter {

        private Context context;
        private WonderfulTotal wonderTotal;

        public CommentListviewAdapter(Context context) {
            this.context = context;
            this.wonderTotal = wonderTotalOut;
        }

        @Override
        public Object getItem(int position) {
            return wonderTotal.wonderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getMax() {
            return wonderTotal.total;
        }

        @Override
        public void onNotifyDownload() {
            // Page size 7 matches s=7 in loadComment: with 14 items loaded this asks for page 3
            // (14/7+1); with 10 items it asks for page 2 again.
            loadComment(wonderTotal.wonderList.size() / 7 + 1);
        }

        @Override
        public int getListCount() {
            return wonderTotal.wonderList.size();
        }

        @Override
        public View getView(int position) {
            WonderfulBean wonderBean = wonderTotal.wonderList.get(position);
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return getItemView(layoutInflater, wonderBean, position);
        }

        @Override
        public Context getContext() {
            return context;
        }
    }

    public View getItemView(LayoutInflater flater, WonderfulBean wonderBean, int position) {
        // A new row is inflated on every call; no convert view is reused.
        View view = flater.inflate(R.layout.wonderful_list_item, null);
        final ImageView img = (ImageView) view.findViewById(R.id.ticket_image);
        final TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(wonderBean.title);
        String url = wonderBean.logo;
        if (!StringUtils.isEmpty(url)) {
            // The logo goes through a resize endpoint with the URL-encoded source and a fixed 140
            // by 200 size; this full string is what AsyncImageLoader gets and what urlList
            // records.
            final  String urlString = "http://www.coupon-host.example/tuan/viewimage?u=" + URLEncoder.encode(url)+"&w=140&h=200";
            // A non-null return is shown immediately below; the callback covers a later load and
            // shows the movie_loading drawable if that load yields null.
            Bitmap bitmap = AsyncImageLoader.loadDrawableFromCache(urlString, from, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (imageDrawable != null) {
                        urlList.add(from+urlString);
                        img.setImageBitmap(imageDrawable);
                    } else {
                        img.setImageDrawable(getResources().getDrawable(R.drawable.movie_loading));
                    }
                }
            });

            if(bitmap != null){
                urlList.add(from+urlString);
                img.setImageBitmap(bitmap);
            }
        }
        return view;
    }

    private void loadComment(int pageIndex) {

        // Page 1 starts over, so the shared list is emptied before new items are appended.
        if (pageIndex == 1) {
            //清空
            wonderTotalOut.wonderList.clear();
            couponListView.reset();
        }

        Param params = new Param();
        String city=MapUtil.getCity(this);
        // p is the page index, s the page size 7, and c the city from MapUtil.
        params.append("p", pageIndex + "").append("s", "7").append("c", city);
        protocol = ProtocolHelper.getWonderfulContent(this, params, false);
        // Drops any cached reply for this request URL so the page is fetched fresh.
        Cache.remove(protocol.getAbsoluteUrl());
        protocol.startTrans(new Protocol.OnJsonProtocolResult(WonderfulTotal.class) {
            @Override
            public void onException(String url, Exception e) {

                // Adapter notifications are posted through handler so they run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        couponAdapter.notifyException();
                    }
                });
            }

            @Override
            public void onResult(String url, Object o) {
                // A null parse result is reported the same way as an exception.
                if (o == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            couponAdapter.notifyException();
                        }
                    });
                } else {
                    final WonderfulTotal cl = (WonderfulTotal) o;
                    // An empty reply ends the list. Only when nothing is listed does it hide the
                    // list and show the no-result text; events already shown stay.
                    if (cl.wonderList.isEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                couponAdapter.notifyNoResult();
                                if (wonderTotalOut.wonderList.isEmpty()) {
                                    couponListView.setVisibility(View.GONE);
                                    findViewById(R.id.no_result_text).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reply whose items are all already listed (by equals) is
                                // dropped without updating total or notifying, so a re-requested
                                // page is not appended twice.
                                if (!wonderTotalOut.wonderList.containsAll(cl.wonderList)) {
                                    // total comes from the latest reply and bounds further paging
                                    // through getMax.
                                    wonderTotalOut.total = cl.total;
                                    wonderTotalOut.wonderList.addAll(cl.wonderList);
                                    couponAdapter.notifyDownloadBack();
                                }
                            }
                        });
                    }
                }
            }
        });

    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int count;
        try {
            // Removes each recorded bitmap from AsyncImageLoader and recycles it; an exception
            // stops the loop but is caught, so destruction itself completes.
            count = urlList.size();
            for(int i =0 ;i<count;i++){
                String url = urlList.get(i);
                Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
                if(bitmap!=null){
                    bitmap.recycle();
                    LogUtils.log("test", "bitmap recylce finish");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
