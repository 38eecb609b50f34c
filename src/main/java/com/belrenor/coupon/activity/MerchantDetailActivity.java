/*
 * Shows one merchant's detail screen. It fetches the shop record and, separately, a bundle of
 * check-in, comment and like or saving figures, then fills the layout and routes taps to other
 * screens. onCreate reads the item id, wires the views and starts both requests. The detail reply
 * stores detail, sets ready and posts initView, while the bundle reply stores sc and sends handler
 * messages that render the check-in grid and the latest comment. Most tap paths stop while detail
 * is null, and like, dislike and saving taps change the views before posting through sendToServer.
 * Bitmaps tracked in imgs and urlList are recycled in onDestroy.
 */
package com.belrenor.coupon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CouponDetailScrollView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenor.android.net.Param;
import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.util.LogUtils;
import com.belrenor.android.view.OnTouchListenerImpl;
import com.belrenor.coupon.db.GenericDAO;
import com.belrenor.coupon.util.Common;
import com.belrenor.coupon.util.MapUtil;
import com.belrenor.coupon.util.SendWeiboUtils;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.util.Tag;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.coupon.view.CouponDetailView;
import com.belrenor.coupon.view.DialogHelper;
import com.belrenor.coupon.view.Showable;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.bean.SignCommentComponent;
import com.belrenor.movie.bean.UserSignBean;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.AsyncImageLoader;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.belrenor.protocol.ProtocolHelper;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.BankCoupon;
import com.belrenor.protocol.json.BankCouponDetail;
import com.belrenor.protocol.json.Book;
import com.belrenor.protocol.json.CProtocol;
import com.belrenor.protocol.json.Comment;
import com.belrenor.protocol.json.CommentResponse;
import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.Group;
import com.belrenor.protocol.json.GroupDetail;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.Ticket;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.utils.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 首页商家详情
 */
public class MerchantDetailActivity extends BaseActivity implements ThreadCallBack,
        View.OnClickListener, CouponDetailView {

    private boolean first = true;
    /**
     * 更新数据成功
     */
    private final int GET_NEWACCESS = 1;
    /**
     * 没有评论
     */
    private final int NOCOMMENT = 2;
    /**
     * 访问评论接口出现异常
     */
    private final int GET_COMMENTEXCEPTION = 3;

    /**
     * 评论
     */
    private View assessLayout;
    private View assessView;
    private TextView assessNumTextView;
    private View nameView;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView contentTextView;
    private RatingBar ratingBarAvg;

    /**
     * Like count shown in likeTextView. It is seeded from sc.getLike() and then adjusted locally
     * on each like or dislike tap, without waiting for a server reply.
     */
    public int score;

    /**
     * Shop record from the detail request. It stays null until ProtocolResult receives it, which
     * is why the click handlers and sendToServer check it first.
     */
    private CouponDetail detail;
    /**
     * Comment shown in the comment area, taken either from the bundle or from the first item of a
     * getCommentNew reply.
     */
    private Comment mComment;
    private CommentResponse mCommentResponse;

    /**
     * Shop id taken from the itemId extra or from the item_id query parameter of a link intent. It
     * is sent as sid in the bundle request and passed to requestDetail.
     */
    private String item_id;
    private Showable showable;

    /***************** 底部分享等等****************************/

    private final int GETSIGN_SUCCESS = 4;
    /**
     * Message codes for the check-in grid. GETSIGN_SUCCESS fills the grid; NO_SIGN hides it and
     * shows noSignTv, whose visibility showSignin later reads to pick a screen.
     */
    private final int NO_SIGN = 5;

    private TextView likeTextView;
    private TextView saveTextView;
    private TextView savenumTextView;
    private TextView cai_introduce;
    private TextView noSignTv;// 没有签到

    private View signLayout;
    View cai_layout;

    private CouponDetailScrollView scroll;
    private GridView gridView;
    private int gridViewWidth;

    /**
     * Like, dislike and saving icons. A non-null tag on xihua or buxihua marks that choice as
     * active, and the tap handlers, the bundle callback and the reverse animation all read these
     * tags rather than a separate flag.
     */
    ImageView xihua, buxihua, shengqian;
    /**
     * Check-in, comment and like data from the bundle request. It is null until that reply
     * arrives, so readers either skip it or fall back to 0.
     */
    private SignCommentComponent sc = null;
    private IconAdapter iconAdapter;
    /**
     * Image views whose bitmaps onDestroy frees when their tag is Tag.IMG_CHANGED; initView adds
     * the shop image here.
     */
    private List<ImageView> imgs = new ArrayList<>();
    /**
     * Set true when the shop record arrives. It is passed on to the check-in screens and checked
     * before the map opens.
     */
    private boolean ready = false;
    /**
     * Set by finish. Image callbacks that arrive after that recycle their bitmap instead of
     * showing it.
     */
    private boolean isRecycle = false;
    /**
     * Shop image URL built in initView. It stays null when shop_id is 0 or less, and the check-in
     * and share intents then carry null.
     */
    String imgUrl;

    /**
     * Loader keys, each the merchantdetail tag followed by an image URL, for the bitmaps shown in
     * the grid. onDestroy removes each key from AsyncImageLoader and recycles the bitmap it
     * returns.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    /**
     * Created with the activity on the main thread, so its messages and posted runnables run
     * there. The bundle, comment and detail callbacks reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_NEWACCESS:
                    if (mComment != null) {
                        initNewComment(mComment);
                    }
                    break;
                case NOCOMMENT:
                    initNoComment();
                    break;
                case GET_COMMENTEXCEPTION:
                    initNoComment();
                    break;
                case GETSIGN_SUCCESS:
                    // The adapter is built only on the first result. Later results reuse it and
                    // just refresh it, so the column count and width are set once.
                    if (iconAdapter == null) {
                        iconAdapter = new IconAdapter(MerchantDetailActivity.this,
                                sc.getSignList());
                        gridView.setAdapter(iconAdapter);
                        final int size = sc.getSignList().size();
                        gridView.setNumColumns(size);
                        // 按签到人数调整宽度，满宽显示5个
                        // Sized once the grid has been laid out (posted after its pending layout),
                        // so a result that comes before the first layout does not read a width of 0.
                        gridView.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams p = gridView.getLayoutParams();
                                // Measured only once, so later updates scale from the grid's
                                // original full width rather than from a width this code already
                                // shrank.
                                if (gridViewWidth == 0) {
                                    gridViewWidth = gridView.getMeasuredWidth();
                                }
                                // Five icons fill the measured width, so each check-in gets a
                                // fifth of it. For example, a 500-pixel grid with 3 check-ins
                                // becomes 500*3/5 = 300 pixels wide.
                                p.width = gridViewWidth * size / 5;
                                gridView.setLayoutParams(p);
                            }
                        });
                    } else {
                        iconAdapter.notifyDataSetChanged();
                    }
                    // The count shown comes from getSingTol(), not from the size of the list in
                    // the grid.
                    TextView signNumTvSucc = (TextView) findViewById(R.id.sign_num);
                    signNumTvSucc.setText("(共" + sc.getSingTol() + "条)");
                    break;
                case NO_SIGN:
                    // Reached when the bundle has no sign list or the request failed. Making
                    // noSignTv visible here is what later makes showSignin open the check-in
                    // screen instead of the list.
                    gridView.setVisibility(View.GONE);
                    TextView signNumTv = (TextView) findViewById(R.id.sign_num);
                    signNumTv.setText("(共0条)");
                    noSignTv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls that follow.
        setContentView(R.layout.merchant_detail);
        // Registers the app id with the WeChat SDK each time the screen is created.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
                .registerApp("YOUR_WECHAT_APP_ID");
        // When launched from inside the app the id arrives as the itemId extra. Otherwise it is
        // read from the item_id query parameter of the intent's data URI.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item_id = bundle.getString("itemId");
        } else {
            item_id = getIntent().getData().getQueryParameter("item_id");
        }

        // Views are looked up before the two requests start because the callbacks write into these
        // fields. The sign-and-comment request starts first, but the two replies may arrive in
        // either order.
        initWidget();
        getSignAndComment();
        load(false);
        // 签到列表点击功能
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                showSignin();
            }
        });
        // Stops the grid from taking focus.
        gridView.setFocusable(false);

    }

    /**
     * Only finds views and attaches listeners; no data is needed yet. initLikeOrHateSave must run
     * first because it binds the icon and count fields that later callbacks write to.
     */
    private void initWidget() {
        initLikeOrHateSave();
        initScrollView();
        initAssessWidget();
        initSegment();
    }

    private void initScrollView() {
        scroll = (CouponDetailScrollView) findViewById(R.id.scroll);
        scroll.setDrawingCacheEnabled(true);
        scroll.buildDrawingCache();
        gridView = (GridView) findViewById(R.id.grid);
        noSignTv = (TextView) findViewById(R.id.no_signtv);
        signLayout = findViewById(R.id.sign_layout);
        cai_layout = findViewById(R.id.cai_layout);
        cai_layout.setOnClickListener(this);
        likeTextView = (TextView) findViewById(R.id.like);
        saveTextView = (TextView) findViewById(R.id.save);
        savenumTextView = (TextView) findViewById(R.id.savenum);

        signLayout.setOnClickListener(this);
    }

    @Override
    public void initSegment() {
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.do_comment).setOnClickListener(this);
        findViewById(R.id.checkin_ImageView).setOnClickListener(this);
        findViewById(R.id.share_ImageView).setOnClickListener(this);

        ImageView storeImageView = (ImageView) findViewById(R.id.favorite_ImageView);
        // Cache.remove both reads and clears the fav flag, so a flag left by another screen marks
        // the shop as stored only once. When the flag is present or the icon is already disabled,
        // the stored image is shown and taps are blocked.
        if (Cache.remove("fav") == null
                && storeImageView.isEnabled()) {
            storeImageView.setOnClickListener(this);
        } else {
            storeImageView.setImageResource(R.drawable.ticket_stored);
            storeImageView.setEnabled(false);
        }
    }

    /**
     * Shows one comment with its author and date, plus the overall count and average. Tagging
     * contentTextView with has_comment makes a tap on the comment area open the full comment list.
     */
    private void initNewComment(Comment mComment) {
        assessView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);

        if (sc != null) {
            // The average rating bar stays hidden unless a positive average is known. sc can still
            // be null here when the comment came from getCommentNew.
            if (sc.getAvgStar() > 0) {
                ratingBarAvg.setVisibility(View.VISIBLE);
                ratingBarAvg.setRating(sc.getAvgStar());
            }
            // For a total of 12 this reads 评价 (共12条).
            StringBuffer sb = new StringBuffer();
            sb.append("评价").append(" ").append("(").append("共")
                    .append(sc.getCommentTol()).append("条").append(")");
            assessNumTextView.setText(sb.toString());
        }

        nameTextView.setText(mComment.name);
        contentTextView.setText(mComment.content);
        contentTextView.setTag("has_comment");
        dateTextView.setText(mComment.date);
    }

    /**
     * Empty comment state. It hides the name and date, shows a zero count and a prompt, and tags
     * the content no_comment, so a tap opens the comment-or-report chooser instead of the list.
     */
    private void initNoComment() {
        assessView.setVisibility(View.VISIBLE);
        nameTextView.setVisibility(View.GONE);
        dateTextView.setVisibility(View.GONE);
        if (sc != null) {
            if (sc.getAvgStar() > 0) {
                ratingBarAvg.setVisibility(View.VISIBLE);
                ratingBarAvg.setRating(sc.getAvgStar());
            }
        }

        nameView.setVisibility(View.VISIBLE);

        StringBuffer sb = new StringBuffer();
        sb.append("评价").append(" ").append("(").append("共").append(0)
                .append("条").append(")");
        assessNumTextView.setText(sb.toString());

        contentTextView.setTag("no_comment");
        contentTextView.setText("还没有人评论，给个评论吧!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs in two separately guarded passes, so a failure while freeing a view's
        // bitmap does not stop the loader cache from being cleared.
        try {
            // Only views tagged IMG_CHANGED hold a bitmap to free. The drawable is cleared before
            // recycle so the view does not keep drawing a recycled bitmap, and every view is then
            // tagged IMG_RECYLED.
            for (ImageView img : imgs) {
                if (img.getTag() == Tag.IMG_CHANGED) {
                    Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
                    img.setImageBitmap(null);
                    bmp.recycle();
                }

                img.setTag(Tag.IMG_RECYLED);
            }
        } catch (Exception e) {
        }

        try {
            // Each key is removed from the loader's map before recycling, so no later lookup can
            // return the recycled bitmap. Keys the loader no longer holds return null and are
            // skipped.
            for (int i = 0, l = urlList.size(); i < l; i++) {
                String url = urlList.get(i);
                Bitmap bitmap = AsyncImageLoader.removeImageMap(url);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            urlList.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the shop detail request; useGps is passed through to requestDetail, and onCreate
     * passes false. ProtocolResult parses the reply into a CouponDetail.
     */
    private void load(boolean useGps) {

        // Makes the comment area visible before any data arrives; the handler fills in its content
        // later.
        findViewById(R.id.assess_layout).setVisibility(View.VISIBLE);

        ProtocolHelper.requestDetail(this, item_id, useGps, "search_detail")
                .startTrans(new ProtocolResult(CouponDetail.class));
    }

    public boolean isEmpty() {
        return first;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Receives the detail reply. Errors are ignored, so on failure detail stays null, ready stays
     * false, and every tap guarded on detail does nothing.
     */
    private class ProtocolResult extends Protocol.OnJsonProtocolResult {
        public ProtocolResult(Class<?> jsonBeanClass) {
            super(jsonBeanClass);
        }

        @Override
        public void onException(String url, Exception e) {

        }

        @Override
        public void onResult(String url, Object o) {
            if (o != null) {
                // ready and detail are set in the callback, then initView is posted to the
                // handler, so the views are filled on the main thread.
                ready = true;

                detail = (CouponDetail) o;
                handler.post(new Runnable() {
                    public void run() {
                        initView();
                    }
                });
            }
        }
    }

    /**
     * Requests the newest comments for this shop, and DoCommentProtocolResult shows the first one
     * or the empty state. If detail is still null, the exception from detail.id is caught and
     * logged and no request is made.
     */
    public void getCommentNew() {
        try {
            Param params = new Param();
            CProtocol cp = ProtocolHelper.addComment(this, detail.id, params,
                    "get_commentnew", false);
            cp.startTransForUserGet(new DoCommentProtocolResult(
                    CommentResponse.class), params);
        } catch (Exception e) {
            LogUtils.e("test", "", e);
        }
    }

    /**
     * Turns the comment reply into handler messages. A null reply or an error shows the empty
     * state, an empty list sends NOCOMMENT, and otherwise the first item becomes mComment.
     */
    private class DoCommentProtocolResult extends Protocol.OnJsonProtocolResult {
        public DoCommentProtocolResult(Class<?> jsonBeanClass) {
            super(jsonBeanClass);
        }

        @Override
        public void onException(String url, Exception e) {
            handler.sendEmptyMessage(GET_COMMENTEXCEPTION);
        }

        @Override
        public void onResult(String url, Object object) {
            if (object != null) {
                mCommentResponse = (CommentResponse) object;
                if (mCommentResponse.commentList.size() == 0) {
                    handler.sendEmptyMessage(NOCOMMENT);
                } else {
                    mComment = mCommentResponse.commentList.get(0);
                    handler.sendEmptyMessage(GET_NEWACCESS);
                }
            } else {
                handler.sendEmptyMessage(GET_COMMENTEXCEPTION);
            }
        }
    }

    /**
     * 获取User ID
     */
    public String getCustomerId() {
        // Logged-in user id from shared preferences. Callers treat an empty value as not logged
        // in.
        String userId = SharePersistent.getPerference(this,
                "customer_id");
        return userId;
    }

    /**
     * Builds a GET URL with sid (shop), cid (user) and c (city) and runs it as task SIGN_COMMENT.
     * The result comes back through onCallbackFromThread with that task id.
     */
    public void getSignAndComment() {
        String city = null;
        try {
            // The city name is URL-encoded as UTF-8 so that spaces and non-ASCII characters
            // survive in the query string.
            city = URLEncoder.encode(MapUtil.getCity(this), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String param = "?sid=" + item_id + "&cid=" + getCustomerId() + "&c="
                + city;
        String reqUrl = APIConstants.GETSIGNINFO_COMMENT + param;
        ThreadManger.exeTask(this, APIConstants.SIGN_COMMENT, null, reqUrl, true, this);
    }

    /**
     * Binds the like, dislike and saving icons. Each handler first sends a user with no customer
     * id to LoginActivity with request code 0, and that tap does nothing else.
     */
    private void initLikeOrHateSave() {
        cai_introduce = (TextView) findViewById(R.id.cai_introduce);
        xihua = (ImageView) findViewById(R.id.xin_imageview);
        buxihua = (ImageView) findViewById(R.id.xinsui_imageview);
        shengqian = (ImageView) findViewById(R.id.zhu_imageview);
        xihua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = SharePersistent.getPerference(
                        MerchantDetailActivity.this, "customer_id");
                if (StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(MerchantDetailActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    // Not yet liked: mark it, send type 1, drop any dislike locally, play the
                    // heart animation and add one to the count. The like icon itself turns red
                    // only when the reverse animation ends.
                    if (xihua.getTag() == null) {
                        xihua.setTag("xihua1");
                        sendToServer(9, "" + 1, true, "正在发送数据，请稍后...");
                        buxihua.setBackgroundResource(R.drawable.xinsui);
                        buxihua.setTag(null);
                        startAnimation();
                        score = score + 1;
                        likeTextView.setText(String.valueOf(score));

                    } else {
                        // Already liked: clear it, send type 2 and take one off the count. The
                        // label is left unchanged if the count would drop below 0.
                        xihua.setBackgroundResource(R.drawable.xin);
                        xihua.setTag(null);
                        sendToServer(9, "" + 2, true, "正在发送数据，请稍后...");
                        score = score - 1;
                        if (score >= 0) {
                            likeTextView.setText(String.valueOf(score));
                        }

                    }
                }
            }
        });
        buxihua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = SharePersistent.getPerference(
                        MerchantDetailActivity.this, "customer_id");
                if (StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(MerchantDetailActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    // Not yet disliked: if a like was active, its count is taken back (showing 0
                    // when it was already below 1), the like is cleared, and type 3 is sent. A
                    // second tap clears the dislike and sends type 4.
                    if (buxihua.getTag() == null) {
                        if (xihua.getTag() != null) {
                            if (score >= 1) {
                                score--;
                                likeTextView.setText(new StringBuilder(String
                                        .valueOf(score)).toString());
                            } else if (score < 1) {
                                likeTextView.setText("0");
                            }
                        }

                        buxihua.setBackgroundResource(R.drawable.xinsuei_select);
                        buxihua.setTag("buxihua1");
                        xihua.setBackgroundResource(R.drawable.xin);
                        xihua.setTag(null);
                        sendToServer(9, ""
                                + 3, true, "正在发送数据，请稍后...");
                    } else {
                        buxihua.setBackgroundResource(R.drawable.xinsui);
                        buxihua.setTag(null);
                        sendToServer(9, ""
                                + 4, true, "正在发送数据，请稍后...");
                    }
                }
            }

        });
        shengqian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = SharePersistent.getPerference(
                        MerchantDetailActivity.this, "customer_id");
                if (StringUtils.isEmpty(userId)) {
                    Intent intent = new Intent(MerchantDetailActivity.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    // The saving request needs detail.id, so the dialog opens only after the shop
                    // record has loaded.
                    if (detail != null) {
                        openDialog();
                    }
                }
            }

        });
    }


    /**
     * Fills the name, introduction and signature dishes from detail, using fixed placeholder text
     * for empty fields.
     */
    private void initCouponDetail() {
        TextView nameTextView = (TextView) findViewById(R.id.shop_name);
        nameTextView.setText(detail.name);
        TextView textview = (TextView) findViewById(R.id.introduction);
        String introduction;
        if (StringUtils.isEmpty(detail.introduction)) {
            introduction = "暂无商家简介";
        } else {
            introduction = detail.introduction;
        }

        if (StringUtils.isEmpty(detail.introduction)) {
            introduction = "暂无商家简介";
        }

        textview.setText(introduction);
        String cai;
        if (StringUtils.isEmpty(detail.features)) {
            cai = "暂无";
        } else {
            cai = detail.features;
        }
        ImageView imageView = (ImageView) findViewById(R.id.jtImage_cai);
        // With no features the arrow is hidden and cai_layout is disabled, so onClick never opens
        // FeaturesActivity for a shop with nothing to show.
        if (StringUtils.isEmpty(detail.features)) {
            cai = "暂无";
            imageView.setVisibility(View.GONE);
            cai_layout.setEnabled(false);

        } else {
            cai_layout.setEnabled(true);
            imageView.setVisibility(View.VISIBLE);
        }
        cai_introduce.setText(cai);

    }

    /**
     * Asks how much money was saved and, when the entry is a whole number from 1 to 500, sends it
     * as what 10. The number input type limits typing to digits.
     */
    private void openDialog() {
        final EditText save = new EditText(this);
        save.setHint("1~500");
        save.setInputType(InputType.TYPE_CLASS_NUMBER);
        save.setLayoutParams(new RelativeLayout.LayoutParams(200,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("留下你的省钱足迹吧！").setView(save)
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks run in order: blank, then below 1, then above 500. For example, 0 is
                // refused as too small, 600 as too large, and 35 is accepted. The dialog closes
                // after any positive tap, valid or not.
                if (save.getText().toString().trim().equals("")) {
                    ToastUtil.showMsg("请输入有效数字！");
                } else {
                    int temp_int;
                    try {
                        temp_int = Integer.valueOf(save.getText().toString());
                    } catch (NumberFormatException e) {
                        // Only digits can be typed, so this is a number too large for an int.
                        temp_int = Integer.MAX_VALUE;
                    }
                    if (temp_int < 1) {
                        ToastUtil.showMsg("请输入数字不能小于1！");
                    } else if (temp_int > 500) {
                        ToastUtil.showMsg("请输入数字不能大于500！");
                    } else {
                        // The views change before the reply arrives, and the SAVE_ result later
                        // writes the returned amount into saveTextView. The typed text, not
                        // temp_int, is what gets sent, and no loading message is shown.
                        shengqian.setBackgroundResource(R.drawable.zhu1);
                        saveTextView.setVisibility(View.VISIBLE);
                        savenumTextView.setVisibility(View.GONE);
                        sendToServer(10, save.getText()
                                .toString(), false, "正在发送数据，请稍后...");
                    }

                }
            }

        });
        builder.show();
    }

    /**
     * Looks up the comment area views and routes a tap on that area by the tag that initNewComment
     * or initNoComment left on contentTextView.
     */
    private void initAssessWidget() {
        ratingBarAvg = (RatingBar) findViewById(R.id.item_rating_avg);
        assessLayout = findViewById(R.id.assess_layout);
        assessView = findViewById(R.id.assess_view);
        nameView = findViewById(R.id.name_layout);
        assessNumTextView = (TextView) findViewById(R.id.assess_num);
        nameTextView = (TextView) findViewById(R.id.name);// 评价名字
        contentTextView = (TextView) findViewById(R.id.content);
        dateTextView = (TextView) findViewById(R.id.date);

        assessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detail != null) {
                    String tag = (String) contentTextView.getTag();
                    // Before either render has run the tag is null, which also takes the list
                    // branch below.
                    if ("no_comment".equals(tag)) {
                        String userId = getCustomerId();
                        goToAccessActivity(userId);
                    } else {
                        // 跳转到评论界面
                        Cache.put("coupondetail", detail);
                        // The shop record reaches ShowCommentActivity through Cache; only shop_id
                        // travels as an extra.
                        Intent intent = new Intent(MerchantDetailActivity.this,
                                ShowCommentActivity.class);
                        intent.putExtra("shop_id", detail.id);
                        startActivity(intent);
                    }

                }

            }
        });
    }

    /**
     * 跳转到评论或纠错界面
     */
    public void goToAccessActivity(final String userId) {
        // 先选择评论或者纠错
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of comment_correct: 0 is comment, 1 is error report.
                // Either screen, when done, asks this one for the newest comment.
                Cache.put("coupondetail", MerchantDetailActivity.this);
                // Commenting needs a login: with no user id, LoginActivity opens and the method
                // returns. Error reports go straight to ErrorReportActivity with the shop id and
                // item_type 0.
                switch (which) {
                    case 0:
                        // 评论
                        if (StringUtils.isEmpty(userId)) {
                            Intent intent = new Intent(
                                    MerchantDetailActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                            return;
                        } else {
                            Intent intent = new Intent(
                                    MerchantDetailActivity.this,
                                    CommentActivity.class);
                            intent.putExtra("shop_id", detail.id);
                            startActivity(intent);

                        }
                        break;
                    case 1:
                        // 纠错
                        Intent intent = new Intent();
                        intent.putExtra("id", detail.id);
                        intent.putExtra("item_type", 0);
                        intent.setClass(MerchantDetailActivity.this,
                                ErrorReportActivity.class);
                        MerchantDetailActivity.this.startActivity(intent);

                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        // The order of these two entries fixes the which values handled above. Nothing is started
        // until one is picked.
        String[] comment_correct = {"评价", "纠错"};
        new AlertDialog.Builder(MerchantDetailActivity.this)
                .setTitle("请选择评价或纠错").setItems(comment_correct, l).show();
    }

    private void initAddress() {
        TextView addressTextView = (TextView) findViewById(R.id.shop_address);
        // The address is shown underlined through HTML, with line breaks inserted by
        // StringUtils.breakLines, and a tap on it opens the map.
        addressTextView.setText(Html.fromHtml("<u>"
                + StringUtils.breakLines(detail.address) + "</u>"));
        addressTextView.setOnTouchListener(new OnTouchListenerImpl(
                addressTextView));
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ready) {
                    DialogHelper.alert("提示", "商家位置信息还未加载完毕，请稍后重新查看。");
                } else {
                    // The map screen takes a list, so the single shop is wrapped in a one-element
                    // ArrayList, which is Serializable, and passed as the detail extra.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    List<CouponDetail> couponDetail = new ArrayList<CouponDetail>();
                    couponDetail.add(detail);
                    bundle.putSerializable("detail",
                            (Serializable) couponDetail);
                    intent.putExtras(bundle);
                    intent.setClass(MerchantDetailActivity.this,
                            BaiduMapActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initShare() {
        // The branch button is shown only when shop_id is positive. A tap hands shop_id and detail
        // to BranchActivity through Cache.
        if (detail.shop_id > 0) {
            View view = findViewById(R.id.shop_branch_button);
            view.setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detail != null) {
                        Cache.put("shopid", detail.shop_id);
                        Cache.put("detail_activity", detail);
                        Intent intent = new Intent();
                        intent.setClass(MerchantDetailActivity.this,
                                BranchActivity.class);
                        startActivity(intent);
                    }
                }

            });
        }
    }

    public interface Listener {
        public void onComplete(int code);
    }

    /**
     * Adds the shop to local favourites under kind 1. A user who is not logged in is sent to
     * LoginActivity, an existing entry only gets a toast, and a new entry is saved. If the
     * isallowsendweibo preference is on, it is also posted through SendWeiboUtils using the
     * weibotype preference.
     */
    private void saveCoupon() {
        String userId = SharePersistent.getPerference(this,
                "customer_id");
        if (StringUtils.isEmpty(userId)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 0);
        } else {
            GenericDAO dao = GenericDAO.getInstance(this);
            if (dao.containsFav(1, detail)) {
                Toast.makeText(this, "该店铺已存在", Toast.LENGTH_SHORT).show();
            } else {
                dao.saveFav(1, detail);
                Toast.makeText(this, "已添加到收藏夹", Toast.LENGTH_SHORT).show();

                boolean isallowsendweibo = SharePersistent.getInstance()
                        .getPerferenceBoolean(this,
                                "isallowsendweibo");

                if (isallowsendweibo) {

                    String weiboType = SharePersistent.getPerference(this,
                            "weibotype");

                    SendWeiboUtils.getInstance(this).sendWeibo(weiboType,
                            getContent(), null, 1);
                }
            }
        }
    }

    /**
     * Builds the share text: the name, then the address in parentheses, then the phone, then a
     * source suffix ending in detail.id. For name A, address B and phone 123 the text starts
     * A(B,123).
     */
    private String getContent() {
        StringBuilder content = new StringBuilder().append(detail.name);

        // 不为空拼接地址
        if (!StringUtils.isEmpty(detail.address)) {
            content.append("(" + detail.address);
        }

        if (!StringUtils.isEmpty(detail.telno)) {
            content.append("," + detail.telno + ")");
        }

        // 拼接来源
        content.append(",来源：【示例应用】http://www.coupon.example/index/search/"
                + detail.id);
        return content.toString();
    }

    private void initList() {
        initCouponsList();
    }

    /**
     * Lists tickets, bank offers, group deals and bookings in that order inside list, with one
     * separator between non-empty sections. When all four are empty the whole block is hidden.
     */
    private void initCouponsList() {
        LinearLayout couponsLayout = (LinearLayout) findViewById(R.id.groups_layout);
        LinearLayout listLinearlayout = (LinearLayout) findViewById(R.id.listLinearlayout);
        LinearLayout list = (LinearLayout) couponsLayout
                .findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);

        if (detail.tickets.isEmpty() && detail.banks.isEmpty()
                && detail.groups.isEmpty() && detail.books.isEmpty()) {
            listLinearlayout.setVisibility(View.GONE);
        } else {
            listLinearlayout.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = LayoutInflater.from(this);

            // Example: 2 tickets, no banks, 1 group and no books give ticket, separator, ticket,
            // separator, group. addTickets separates rows within a section, and the checks below
            // add the separator between sections.
            addTickets(list, layoutInflater, 0, detail.tickets.size(),
                    detail.tickets);// 优惠券

            if (!detail.banks.isEmpty()) {
                if (!detail.tickets.isEmpty()) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
                addTickets(list, layoutInflater, 0, detail.banks.size(),
                        detail.banks);// 银行优惠
            }

            if (!detail.groups.isEmpty()) {
                if (!detail.banks.isEmpty() || !detail.tickets.isEmpty()) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
                addTickets(list, layoutInflater, 0, detail.groups.size(),
                        detail.groups);// 团购
            }

            if (!detail.books.isEmpty()) {
                if (!detail.banks.isEmpty() || !detail.tickets.isEmpty()
                        || !detail.groups.isEmpty()) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
                addTickets(list, layoutInflater, 0, detail.books.size(),
                        detail.books);// 预订

            }
        }
    }

    /**
     * Inflates one row per element from start up to but not including l. The element's runtime
     * type picks the icon, title, source and click target, and a separator follows every row
     * except the one at index l-1.
     */
    private void addTickets(LinearLayout list, LayoutInflater layoutInflater,
                            int start, int l, List detailList) {
        for (int i = start; i < l; i++) {
            Object object = detailList.get(i);
            if (object instanceof Ticket) {
                final Ticket ticket = (Ticket) detailList.get(i);
                View view = layoutInflater.inflate(R.layout.coupon_detail_item_new,
                        null);
                final ImageView img = (ImageView) view.findViewById(R.id.ticket_image);
                img.setBackgroundDrawable(null);
                img.setBackgroundResource(R.drawable.d_hui);
                final TextView title = (TextView) view.findViewById(R.id.ticket_name);
                title.setText(StringUtils.breakLines(ticket.title));
                final TextView source = (TextView) view
                        .findViewById(R.id.ticket_source);
                source.setText("来源：" + ticket.source);
                final int position = i; // 点击位置
                view.setOnTouchListener(new OnTouchListenerImpl(view));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail != null) {
                            // The whole ticket list, the tapped index and showable go through
                            // Cache; TicketActivity gets only the shop name as an extra.
                            Cache.put("tickets", detail.tickets);
                            Cache.put("position", position);
                            Cache.put("showable", showable);
                            Intent intent = new Intent();
                            intent.putExtra("shop_name", detail.name);
                            intent.setClass(MerchantDetailActivity.this,
                                    TicketActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                list.addView(view);
                if (i != l - 1) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
            }

            if (object instanceof GroupDetail) {
                // Group and bank rows stop at index 5, so at most six of each are shown. A tap
                // still passes every group to the next screen.
                if (i > 5) {
                    return;
                }
                GroupDetail group = detail.groups.get(i);
                View view = layoutInflater.inflate(R.layout.coupon_detail_item_new,
                        null);
                final ImageView img = (ImageView) view.findViewById(R.id.ticket_image);
                img.setBackgroundDrawable(null);
                img.setBackgroundResource(R.drawable.d_tuan);
                final TextView title = (TextView) view.findViewById(R.id.ticket_name);
                title.setText(StringUtils.breakLines(group.title));
                final TextView source = (TextView) view
                        .findViewById(R.id.ticket_source);
                source.setText("来源：" + group.website);
                final int position = i; // 点击位置
                view.setOnTouchListener(new OnTouchListenerImpl(view));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail != null) {
                            // A new Group wraps every group deal along with its total, so
                            // GroupDetailActivity receives all of them plus the tapped position
                            // through Cache.
                            Group group = new Group();
                            group.total = detail.groups.size();
                            group.details.addAll(detail.groups);
                            Cache.put("group", group);
                            Cache.put("position", position);
                            Intent intent = new Intent();
                            intent.setClass(MerchantDetailActivity.this,
                                    GroupDetailActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                list.addView(view);

                if (i != l - 1) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
            }

            if (object instanceof BankCouponDetail) {
                if (i > 5) {
                    return;
                }
                BankCouponDetail bank = detail.banks.get(i);
                View view = layoutInflater.inflate(R.layout.coupon_detail_item_new,
                        null);
                final ImageView img = (ImageView) view.findViewById(R.id.ticket_image);
                img.setBackgroundDrawable(null);
                img.setBackgroundResource(R.drawable.d_ka);
                final TextView title = (TextView) view.findViewById(R.id.ticket_name);
                title.setText(StringUtils.breakLines(bank.discount));
                final TextView source = (TextView) view
                        .findViewById(R.id.ticket_source);
                source.setText(bank.getBank());
                final int position = i; // 点击位置
                view.setOnTouchListener(new OnTouchListenerImpl(view));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detail != null) {
                            // Same pattern as the group rows: all bank offers are wrapped in one
                            // BankCoupon with its total, and the tapped position goes through
                            // Cache.
                            BankCoupon bankCoupon = new BankCoupon();
                            bankCoupon.total = detail.banks.size();
                            bankCoupon.details.addAll(detail.banks);
                            Cache.put("coupon", bankCoupon);
                            Cache.put("position", position);
                            Intent intent = new Intent();
                            intent.setClass(MerchantDetailActivity.this,
                                    BankCouponDetailActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                list.addView(view);
                if (i != l - 1) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
            }

            if (object instanceof Book) {
                final Book book = (Book) detailList.get(i);
                View view = layoutInflater.inflate(R.layout.coupon_detail_item_new,
                        null);
                final ImageView img = (ImageView) view.findViewById(R.id.ticket_image);
                img.setBackgroundDrawable(null);
                img.setBackgroundResource(R.drawable.icon_book);
                final TextView title = (TextView) view.findViewById(R.id.ticket_name);
                title.setText(StringUtils.breakLines(book.title));
                final TextView source = (TextView) view
                        .findViewById(R.id.ticket_source);
                source.setText("来源：" + book.source);
                view.setOnTouchListener(new OnTouchListenerImpl(view));
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Booking rows pass the booking and the shop record as intent extras
                        // rather than through Cache.
                        Intent intent = new Intent(MerchantDetailActivity.this,
                                BookFanTongActivity.class);
                        intent.putExtra("bookdetail", book);
                        intent.putExtra("coupondetail", detail);
                        startActivity(intent);
                    }
                });
                list.addView(view);
                if (i != l - 1) {
                    list.addView(layoutInflater.inflate(
                            R.layout.list_seperator, null));
                }
            }
       }
    }

    /**
     * 获取预订电话
     */
    private String getBookTel() {
        // Returns the first booking's phone, or null when there are no bookings.
        return (detail.books != null && detail.books.size() > 0) ? detail.books
                .get(0).tel : null;
    }

    /**
     * Runs on the main thread once detail is set. Every step reads detail, so it must not run
     * before the record arrives.
     */
    private void initView() {
        initCouponDetail();
        initAddress();
        initShare();
        initList();
        TextView priceTextView = (TextView) findViewById(R.id.save_value);
        // The average price is shown only when it is above 1; otherwise the layout's own text
        // stays.
        if (detail.price > 1) {
            priceTextView.setText("人均：" + detail.price + "元");
        }
        TextView textview = (TextView) findViewById(R.id.shop_tel);
        View telView = findViewById(R.id.telephone_view);

        final String bookTel = getBookTel();
        if (StringUtils.isEmpty(detail.telno) && StringUtils.isEmpty(bookTel)) {
            textview.setText("暂无电话");
        } else {
            ArrayList<String> telArrayList = new ArrayList<String>();
            StringBuilder telList = new StringBuilder();

            // Each run of digits and hyphens in telno becomes one dialable entry. For 12-34 56 the
            // matches are 12-34 and 56, and the text shows 12-34;56.
            if (!StringUtils.isEmpty(detail.telno)) {
                Pattern p = Pattern.compile("[0-9\\-]+");
                Matcher m = p.matcher(detail.telno);
                while (m.find()) {
                    if (telList.length() > 0) {
                        telList.append(";");
                    }
                    telArrayList.add(m.group());
                    telList.append(m.group());
                }
            }

            // A booking phone adds a labelled last entry to the dialog. It is shown as text only
            // when telno yielded no numbers.
            if (!StringUtils.isEmpty(bookTel)) {
                if (telList.length() == 0) {
                    telList.append(bookTel);
                }
                telArrayList.add("拨打订餐电话");
            }

            textview.setText(telList.toString());
            final String[] tels = telArrayList
                    .toArray(new String[telArrayList.size()]);

            telView.setOnClickListener(new View.OnClickListener() {
                // 拨打电话
                public void onClick(View v) {
                    // Each time the dial menu opens it is recorded as an analytics event, and so
                    // is each booking call.
                    MobclickAgent.onEvent(MerchantDetailActivity.this,
                            "telephone", "用户拨打电话");
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MerchantDetailActivity.this);

                    builder.setTitle("拨打电话");
                    builder.setItems(tels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The last entry dials the booking phone when there is one; any other
                            // entry dials its own matched number. The DIAL action opens the
                            // dialer, so the user still confirms the call.
                            if (which == tels.length - 1
                                    && !StringUtils.isEmpty(bookTel)) {
                                Intent intent = new Intent(
                                        "android.intent.action.DIAL",
                                        Uri.parse("tel:" + bookTel));
                                startActivity(intent);
                                MobclickAgent.onEvent(
                                        MerchantDetailActivity.this,
                                        "dialogfantong", "拨打饭统网订餐电话");
                            } else {
                                Intent intent = new Intent(
                                        "android.intent.action.DIAL",
                                        Uri.parse("tel:" + tels[which]));
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        // The touch listener is set in both cases, but only a screen with at least one number gets
        // the click listener above.
        telView.setOnTouchListener(new OnTouchListenerImpl(telView));
        if (detail.shop_id <= 0) {
            findViewById(R.id.shop_branch_button).setVisibility(View.GONE);
        } else {
            // The image URL nests the encoded shop image request inside a resizing request for 200
            // by 200. The result is kept in imgUrl and Cache for sharing, and the view is added to
            // imgs so onDestroy can free its bitmap.
            ImageView img = (ImageView) findViewById(R.id.shop_image);
            imgs.add(img);
            imgUrl = "http://www.coupon.example/vlife/image?type=3&id=" + detail.id;
            imgUrl = URLEncoder.encode(imgUrl);
            imgUrl = "http://www.coupon.example/tuan/viewimage?u=" + imgUrl + "&w=200&h=200";
            Cache.put("weibo_group_id", imgUrl);
            ImageProtocol imgProtocol = new ImageProtocol(this, imgUrl);
            imgProtocol.startTrans(img);
        }

    }

    /**
     * Grid adapter for check-in avatars, built from sc.getSignList(). getItem returns an icon URL
     * and getItemId returns the position.
     */
    class IconAdapter extends BaseAdapter {

        Context context;
        ArrayList<UserSignBean> arrayList;

        public IconAdapter(Context context, ArrayList<UserSignBean> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position).getIcon();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class Viewhodler {
            ImageView icon;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final Viewhodler viewhodler;
            // Rows are recycled through a holder stored in the view tag, so each call only updates
            // the icon.
            if (convertView == null) {
                viewhodler = new Viewhodler();
                convertView = getLayoutInflater().inflate(
                        R.layout.usericon_gallery_item, null);
                viewhodler.icon = (ImageView) convertView
                        .findViewById(R.id.icon);
                convertView.setTag(viewhodler);
            } else {
                viewhodler = (Viewhodler) convertView.getTag();
            }

            // An empty icon shows the default avatar. Otherwise the icon URL is wrapped in a
            // resizing request for 100 by 75.
            if (StringUtils.isEmpty(((UserSignBean) sc.getSignList().get(position)).getIcon())) {
                viewhodler.icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.user_icon));
            } else {

                String url = ((UserSignBean) sc.getSignList().get(position)).getIcon();

                final String urlString = "http://www.coupon.example/tuan/viewimage?u="
                        + URLEncoder.encode(url) + "&w=100&h=75";

                viewhodler.icon.setTag(urlString);
                final Viewhodler viewhodler1 = viewhodler;
                // The loader either returns a cached bitmap at once or returns null and calls back
                // later. In both cases a bitmap that gets shown has its key recorded in urlList
                // for onDestroy.
                Bitmap bitmap = AsyncImageLoader.loadDrawableInMerchant(
                        urlString, "merchantdetail",
                        new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Bitmap imageDrawable,
                                                    String imageUrl) {
                                if (imageDrawable != null) {
                                    // After finish the bitmap is recycled at once instead of
                                    // shown, so a closing screen does not keep it.
                                    if (isRecycle) {
                                        imageDrawable.recycle();
                                    } else {
                                        urlList.add("merchantdetail"
                                                + urlString);
                                        viewhodler1.icon
                                                .setImageBitmap(imageDrawable);
                                    }

                                } else {
                                    viewhodler1.icon.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.user_icon));
                                }
                            }
                        });
                // A cache hit is shown straight away; a miss shows the default avatar until the
                // callback replaces it.
                if (bitmap != null) {
                    urlList.add("merchantdetail" + urlString);
                    viewhodler.icon.setImageBitmap(bitmap);
                } else {
                    viewhodler.icon.setImageDrawable(getResources().getDrawable(
                            R.drawable.user_icon));
                }
            }

            return convertView;
        }
    }

    /**
     * Posts a like change (what 9, with type sent as the type field) or a saving amount (what 10,
     * with type sent as m), together with the user id, shop id and city from preferences. Nothing
     * is sent while detail is null or for any other what. Replies return through
     * onCallbackFromThread as LIKE_ or SAVE_.
     */
    public void sendToServer(final int what, final String type,
                             final boolean show, final String message) {

        if (detail != null) {
            String reqUrl;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            String userId = SharePersistent.getPerference(this,
                    "customer_id");
            String city = SharePersistent.getPerference(this,
                    "city_name");
            if (what == 9) {
                reqUrl = APIConstants.LIKE;
                hashMap.put("cid", userId);
                hashMap.put("sid", new StringBuilder().append(detail.id)
                        .toString());
                hashMap.put("c", city);
                hashMap.put("type", type);
                ThreadManger.exeTask(this, APIConstants.LIKE_, hashMap, reqUrl, show, message);
            } else if (what == 10) {
                reqUrl = APIConstants.SAVE;
                hashMap.put("cid", userId);
                hashMap.put("sid", new StringBuilder().append(detail.id)
                        .toString());
                hashMap.put("c", city);
                hashMap.put("m", type);
                ThreadManger.exeTask(this, APIConstants.SAVE_, hashMap, reqUrl, show, message);
            }
        }

    }

    @Override
    public void onCallbackFromThread(ResultData resultData, int taskId) {
        // Dispatches background results by task id: the sign-and-comment bundle, a like change, or
        // a saving amount.
        if (taskId == APIConstants.SIGN_COMMENT) {// 通用的数据，包含评论信息，签到信息
            if (resultData != null && resultData.getArrayList().size() > 0) {
                // 获取SignCommentComponent组建数据
                sc = (SignCommentComponent) resultData.getArrayList().get(0);
                // A getNolike of 1 restores the liked state and -1 the disliked state, using the
                // same tags the tap handlers set; other values leave both icons untouched.
                if (sc.getNolike() == 1) {
                    xihua.setBackgroundResource(R.drawable.xin_red);
                    xihua.setTag("xihua1");
                } else if (sc.getNolike() == -1) {
                    buxihua.setBackgroundResource(R.drawable.xinsuei_select);
                    buxihua.setTag("buxihua1");
                }
                // score is reset to the server count, so later taps adjust from that value.
                score = sc.getLike();

                likeTextView.setText(String.valueOf(sc.getLike()));

                // A positive saving shows the user's own amount; otherwise the number of people
                // who saved is shown. For save 0 and savenum 8, saveTextView is hidden and the
                // count label reads 8人.
                if (sc.getSave() > 0) {
                    shengqian.setBackgroundResource(R.drawable.zhu1);
                    saveTextView.setText("省" + sc.getSave() + "元");
                } else {
                    saveTextView.setVisibility(View.GONE);
                }
                if (sc.getSavenum() >= 0 && sc.getSave() < 1) {
                    savenumTextView.setText("  " + sc.getSavenum() + "人");
                } else {
                    savenumTextView.setVisibility(View.GONE);
                }

                mComment = sc.getComment();
                // The grid and comment messages are sent separately, so the two areas are rendered
                // independently by the handler.
                if (sc.getSignList() != null) {
                    handler.sendEmptyMessage(GETSIGN_SUCCESS);
                } else {
                    handler.sendEmptyMessage(NO_SIGN);
                }

                // A bundled comment is shown only when its starNum is positive; otherwise the
                // empty state is shown even if a comment object is present.
                if (mComment != null && mComment.starNum > 0) {
                    handler.sendEmptyMessage(GET_NEWACCESS);

                } else {
                    handler.sendEmptyMessage(GET_COMMENTEXCEPTION);
                }
            } else {
                // A missing or empty bundle shows both empty states.
                handler.sendEmptyMessage(GET_COMMENTEXCEPTION);
                handler.sendEmptyMessage(NO_SIGN);
            }
        } else if (taskId == APIConstants.LIKE_) {

            // A failed like request only shows a toast; the icons and count already changed by the
            // tap stay as they are.
            if (resultData == null || resultData.getArrayList().size() == 0) {
                ToastUtil.showMsg("网络请求失败，请稍后再试！");
            }
        } else if (taskId == APIConstants.SAVE_) {

            // The amount returned by the server replaces the local display. A failed request
            // leaves the views as openDialog set them.
            if (resultData != null && resultData.getArrayList().size() > 0) {
                RequestState requestState = (RequestState) resultData.getArrayList().get(
                        0);
                saveTextView.setText("省" + requestState.getMoney() + "元");
                saveTextView.setVisibility(View.VISIBLE);
                savenumTextView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Bottom bar and layout taps are all ignored until detail has loaded.
        if (detail != null) {
            switch (v.getId()) {
                case R.id.favorite_ImageView:
                    saveCoupon();
                    break;
                case R.id.do_comment:
                    // 评论
                    String userId = getCustomerId();
                    goToAccessActivity(userId);

                    break;
                case R.id.checkin_ImageView:
                    // 签到
                    Intent intent = new Intent(this, CheckInActivity.class);
                    // Check-in gets detail through Cache. As extras it gets the name, id, image
                    // URL, address, the like state (0 when sc is missing), ready and the
                    // coordinates.
                    Cache.put("detail", detail);
                    intent.putExtra("name", detail.name);
                    intent.putExtra("shopid", detail.id);
                    intent.putExtra("shop_url", imgUrl);
                    intent.putExtra("address", detail.address);
                    if (sc != null) {
                        intent.putExtra("flag", sc.getNolike());
                    } else {
                        intent.putExtra("flag", 0);
                    }

                    intent.putExtra("ready", ready);
                    intent.putExtra("detail_x", detail.x);
                    intent.putExtra("detail_y", detail.y);
                    startActivity(intent);
                    MobclickAgent.onEvent(this, "sign", "点击外层签到按钮");
                    break;

                case R.id.share_ImageView:
                    Common.Share(detail);
                    break;
                case R.id.wechat:
                    // 微信
                    Intent intent1 = new Intent(this,
                            WeChatShareActivity.class);
                    intent1.putExtra("image", imgUrl);
                    intent1.putExtra("shopname", detail.name);
                    intent1.putExtra("address", detail.address);
                    intent1.putExtra("telephone", detail.telno);
                    String cid = SharePersistent.getPerference(this,
                            "customer_id");
                    String url;
                    // The shared link appends the customer id when one is stored.
                    if (StringUtils.isEmpty(cid)) {
                        url = "http://m.coupon.example/weixin/" + detail.id;
                    } else {
                        url = "http://m.coupon.example/weixin/" + detail.id + "/"
                                + cid;
                    }
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                    break;
                case R.id.cai_layout:
                    // 招牌菜
                    Intent intent2 = new Intent(this, FeaturesActivity.class);
                    intent2.putExtra("id", detail.id);
                    startActivity(intent2);
                    break;
                case R.id.sign_layout:
                    // 签到
                    showSignin();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Chooses the screen by noSignTv: when it is visible (no check-ins), CheckInActivity opens;
     * otherwise CheckInListActivity does. Both get the same shop extras, with the like state or 0
     * as flag.
     */
    public void showSignin() {
        if (noSignTv.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(this, CheckInActivity.class);
            intent.putExtra("name", detail.name);
            intent.putExtra("shopid", detail.id);
            intent.putExtra("shop_url", imgUrl);
            intent.putExtra("address", detail.address);
            if (sc != null) {
                intent.putExtra("flag", sc.getNolike());
            } else {
                intent.putExtra("flag", 0);

            }
            intent.putExtra("ready", ready);
            intent.putExtra("detail_x", detail.x);
            intent.putExtra("detail_y", detail.y);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CheckInListActivity.class);
            intent.putExtra("shopid", detail.id);
            intent.putExtra("name", detail.name);
            intent.putExtra("shop_url", imgUrl);
            intent.putExtra("address", detail.address);
            if (sc != null) {
                intent.putExtra("flag", sc.getNolike());
            } else {
                intent.putExtra("flag", 0);

            }
            intent.putExtra("ready", ready);
            intent.putExtra("detail_x", detail.x);
            intent.putExtra("detail_y", detail.y);
            startActivity(intent);
        }

    }

    /**
     * Plays the heart on xin_big. Over 500 ms, decelerating, it grows to four times its size while
     * moving down 30 pixels times Common.getScaleY(), and startReverseAnimation runs when it ends.
     */
    private void startAnimation() {
        float sy = Common.getScaleY();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 30 * sy);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 4, 1, 4);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.setDuration(500);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startReverseAnimation();
            }
        });
        set.setInterpolator(new DecelerateInterpolator());

        View xinBig = findViewById(R.id.xin_big);
        xinBig.setVisibility(View.VISIBLE);
        xinBig.startAnimation(set);
    }

    /**
     * Brings xin_big back to its normal size and start position over 500 ms, accelerating, and
     * then hides it.
     */
    private void startReverseAnimation() {
        final View xinBig = findViewById(R.id.xin_big);
        float sy = Common.getScaleY();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 30 * sy, 0);
        ScaleAnimation scaleAnimation = new ScaleAnimation(4, 1, 4, 1);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.setDuration(500);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The like icon turns red only if, after the full second, the like is still set
                // and no dislike was chosen in the meantime.
                if (buxihua.getTag() == null && xihua.getTag() != null) {
                    xihua.setBackgroundResource(R.drawable.xin_red);
                }
                xinBig.setVisibility(View.GONE);
            }
        });
        set.setInterpolator(new AccelerateInterpolator());
        xinBig.startAnimation(set);
    }

    @Override
    public void finish() {
        // isRecycle is raised after the finish call, so image callbacks that arrive from then on
        // recycle their bitmaps.
        super.finish();
        isRecycle = true;
    }
}
