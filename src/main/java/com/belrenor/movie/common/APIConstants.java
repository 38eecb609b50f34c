/*
 * Central table of request codes and endpoint addresses for the networking code: each int constant
 * names a kind of request, and each String holds an address. The int codes are compile-time
 * constants, so callers get their values inlined and can use them as switch labels. Most address
 * strings are non-final statics that any code can reassign while the app runs. imageCachePath is
 * computed once, when the class is first loaded.
 */
package com.belrenor.movie.common;

import android.os.Environment;

/**
 * 类描述:网络相关的常量
 */
public class APIConstants {
	/**
	 * Evaluated during class initialization, so it records the external storage directory as it is
	 * at that moment; the trailing slash lets a file name be appended directly.
	 */
	public final static String imageCachePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/belrenor/imageCache/";
	/**
	 * Has no initializer, so it stays null until some code assigns it, and readers must handle
	 * null.
	 */
	public static String imageCachePath_data;
	/**
	 * Non-final base address ending in a slash, so a path suffix can be joined to it directly; if
	 * it is reassigned, every address built from it afterwards changes.
	 */
	public static String URl="http://www.movieticket.example/customer/action/nf/";
	/**
	 * A second base address, also ending in a slash, to which path suffixes are joined.
	 */
	public static String URl1="http://www.movieticket.example/customer/action/signin/";
    /**
     * Request codes; any switch that uses them as case labels needs distinct values, because Java
     * rejects duplicate case labels at compile time.
     */
    public static final int FILMLIST=1;
    public static final int FILMLIST1=1011;
    public static final int FILEDETAIL=2;
    /**
     * Shares the value 101 with CINEMASLIST_AREA, so the two cannot both be labels in one switch,
     * and a result tagged only with 101 does not say which of them it came from.
     */
    public static final int GROUPDETAIL=101;
    public static final int COMMENT=3;
    public static final int GETPHOTOS=4;
    public static final int PAY=5;
    public static final int FILMORDER=6;
    public static final int ISSUE_COMMENT=7;
    public static final int GETPAYED_ORDERS=8;
    public static final int GETUNPAY_ORDERS=9;
    public static final int CINEMASLIST=10;
    public static final int CINEMASLIST1=110;
    public static final int ZHIFUBAO_CANCELL=11;
    public static final int CINEMAPLANLIST=12;
    public static final int GETSMS=13;
    public static final int CINEMASLISTBYFILMID=14;
    public static final int CINEMA_COLL=15;
    public static final int GETCINEMALIST=16;
    public static final int CINEMASLIST_AREA=101;
    public static final int MODIFY_ORDER=17;
    
    public static final int SIGN_COMMENT=18;
    public static final int WEIBO_REGISTER=19;
    public static final int GETCHECKINLIST=20;
    public static final int BELRENOR_LOGIN=21;
    public static final int UPLOADICON=22;
    public static final int USER_REG=23;
    public static final int CINEMA_BY_DISTANCE=24;//影院按距离排序
    public static final int CINEMA_BY_PRICE=25;//影院按价格排序
    public static final int CINEMA_BY_AREA=26;//按行政区
    public static final int CINEMA_FAVINT=29;
    public static final int GET_FILM_ILLUSTARTION=30;
    
    public static final int AUTOLOGIN_FRESH=40;
    public static final int CHECK_ALLMARK=41;
    public static final int DELETE_MARK=42;
    public static final int PAY_YIN=43;
    
    /**
     * Codes from 201 upward form a block apart from the sequential codes below 100.
     */
    public static final int  LIKE_=201;//喜爱的赞
    public static final int  SAVE_=202;//喜爱的救
    public static final int  FEATURES_=203;//电影明星简介
    public static final int  YOUHUI_=204;//找优惠
    public static final int  HOTTEST_FAV=205;//找优惠
    
    
    
    
    /**
     * Non-final, unlike ADD below, so it can be reassigned while the app runs.
     */
    public static String CHECKIN="http://www.movieticket.example/customer/action/signin/add/v1";
	/**
	 * The only final address string here; like ZHIFUBAO_CANCELLURL it ends in a slash, so further
	 * path segments can be appended to it.
	 */
	public static final String ADD="http://www.movieticket.example/customer/action/signin/addcomment/v2/";
	/**
	 * Order and payment addresses use https, while most query addresses use plain http.
	 */
	public static String FILMORDER_URL="https://www.movieticket.example/trade/action/filmorder/new/v1";
	public static String PAY_URL="https://www.movieticket.example/trade/action/pay/ali/v1";
	public static String ISSUE_MOVIECOMMENT="http://www.movieticket.example/customer/action/film/addfilmfeed/v1";
	public static String GETMOVIE_ORDERS="http://www.movieticket.example/customer/action/film/orderlist/v2";
	public static String ZHIFUBAO_CANCELLURL="https://www.movieticket.example/trade/action/buy/tuan/v1/2/";
	public static String CINEMAPLANLIST_URL="http://www.movieticket.example/customer/action/nf/plist/v1";
	public static String GETSMS_URL="http://www.movieticket.example/trade/action/filmorder/repushsms/v1";
	public static String GETCINEMALIST_URL="http://www.movieticket.example/customer/action/film/kindcinemalist/v1";
	public static String MODIFYORDER_URL="https://www.movieticket.example/trade/action/filmorder/upd/v1";
	public static String GETSIGNINFO_COMMENT="http://www.movieticket.example/customer/action/signin/signincomment/v3";
	public static String DOWEIBO_REGISTER="https://www.movieticket.example/customer/action/signin/accountregister/v2";
	public static String DOJIAOCOUNT_LOGIN = "https://www.movieticket.example/customer/action/signin/login/v2";
	public static String UPLOAD_USERICON = "https://www.movieticket.example/customer/action/signin/addicon/v1";
	public static String USER_REGISTER = "https://www.movieticket.example/customer/action/signin/register/v2";
	public static String CINEMA_FAV = "http://www.movieticket.example/customer/action/nf/qlist/v1";
	public static String GET_CINEMALISTBYFILMID = "http://www.movieticket.example/customer/action/nf/clist/v1";
	public static String GETFILM_ILLUSTRATION = "http://www.movieticket.example/customer/action/nf/fdetail/v1";
	public static String AUTOLOGINOR_REFRESH = "http://www.movieticket.example/customer/action/signin/mydoujiao/v2";
	public static String CHECK_MARKHISTORY = "http://www.movieticket.example/customer/action/dsc/slist/v1";
	public static String DELETE_MARKHISTORY = "http://www.movieticket.example/customer/action/dsc/delscore/v1";
	
	public static String LIKE = "http://www.movieticket.example/customer/action/dsc/like/v1";
	public static String SAVE = "http://www.movieticket.example/customer/action/dsc/save/v1";
	public static String FEATURES = "http://www.movieticket.example/search/features";
		
	public static String PAY_YINLIAN = "https://www.movieticket.example/trade/action/pay/up/v1";
	
	public static String YOUHUI = "http://www.movieticket.example/search/coupon/v3";
	
	public static String HOTTESTFAV_URL = "http://www.movieticket.example/search/coupon/v5";
	
	/**
	 * A non-final int, so unlike the request codes it is not inlined into callers and can be
	 * changed while the app runs.
	 */
	public static  int  PAGENUMBER =28;
	
	
}
