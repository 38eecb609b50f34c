/*
 * Holds string constants used as key names, grouped by topic: user and customer identity, payment,
 * location and city, refresh signals, Weibo sharing, contacts, updates and route points, plus a
 * database name with table and column names. Each is a public static final String, so callers
 * share one spelling instead of repeating literals. If a value was used to save data, changing it
 * means data saved under the old spelling is no longer found.
 */
package com.belrenor.coupon.util;

public class Keys {
	public final static String USER_ID = "user_id";
	public final static String USER_PHONE = "user_phone";
	public final static String USER_NICK = "user_nick";

	public final static String CUSTOMER_ID = "customer_id";
	public final static String CUSTOMER_MOBILE = "customer_mobile";

	public final static String PAY_CARD = "pay_card";
	public final static String PAY_PHONE = "pay_phone";

	public final static String LAST_LOCATION = "last_location";

	public final static String LAST_COMMENT_CONTENT = "last_comment_content";

	public final static String CHECK_CITY_NAME = "check_city_name";
	public final static String CITY_NAME = "city_name";
	public final static String CITY_ID = "city_id";

	public final static String GPS_CITY = "gps_city";
	public final static String GPS_CITY_ID = "gps_city_id";
	public final static String GPS_ADDRESS = "gps_address";

	public final static String CITY_CHOOSED_LISTENER = "city_choosed_listener";
	public final static String REFRESH_FAVORITE = "refresh_favorite";
	public final static String REFRESH_COMMENT = "refresh_comment";

	public final static String COUPON_ID = "coupon_id";
	public final static String EMAIL = "email";

	public final static String SEARCH_HISTORY = "search_history";

	public final static String SHARE_PERSISTENT_FIRST_USE_DB = "first_use_db";
	/**
	 * Names and values do not always match: this value is "location_test", and the one above drops
	 * the SHARE_PERSISTENT_ prefix.
	 */
	public final static String SHARE_PERSISTENT_LOCATION_SERVICE = "location_test";

	/**
	 * These values name a database, its tables and its columns, so they must match whatever schema
	 * was created with them.
	 */
	public final static String DATABASE_NAME = "umclient";
	public final static String DATABASE_FAVORITE_TABLE = "myfavorite";
	public final static String DATABASE_FAVORITE_BUSIID = "busiId";
	public final static String DATABASE_FAVORITE_BUSINAME = "busiName";
	public final static String DATABASE_FAVORITE_TYPE = "type";
	public final static String DATABASE_CITYLIST_TABLE = "citylist";
	/**
	 * The value is "unicId", not "uid".
	 */
	public final static String UID = "unicId";
	/**
	 * These two values match the OAuth 1.0 parameter names oauth_token and oauth_token_secret.
	 */
	public final static String TENCENT_TOKEN = "oauth_token";
	public final static String TENCENT_TOKEN_SECRET = "oauth_token_secret";

	public final static String ISALLOWSENDWEIBO = "isallowsendweibo";
	public final static String WEIBOTYPE = "weibotype";
	public final static String WEIBO_TICKET_ID = "weibo_ticket_id";
	public final static String WEIBO_PWD = "weibo_pwd";
	public final static String WEIBO_USER = "weibo_user";
	public final static String WEIBO_CONTENT = "weibo_content";
	/**
	 * Despite the IMAGE in the name, the value is "weibo_group_id".
	 */
	public final static String WEIBO_GROUP_IMAGE = "weibo_group_id";

	public final static String INVITED_MOBILES = "invited_mobiles";
	public final static String ALLOW_UPLOAD_TO_SINA = "allow_upload_to_sina";
	public final static String ALLOW_RUN_APP = "allow_run_app";
	/**
	 * The value ends in a single 1, not 1111.
	 */
	public final static String ALLOW_RUN_APP1111 = "allow_run_app1"; //是否可以运行

	public final static String UPLOADED_CONTACTS = "uploaded_contacts";
	public final static String REGISTERD_CONTACTS = "registered_contacts";

	public final static String USER_FAVORITE_KEYWORD = "user_favorite_keyword";
	public final static String LOCATION_KEYWORD = "user_location_keyword";

	public final static String UPDATE_VERSION="update_version";
	public final static String UPDATE_TOTAL = "update_total";

	/**
	 * The value "upphone" has no separator, unlike most keys here.
	 */
	public final static String UP_PHONE = "upphone";

	public final static String START_NODE = "start_node"; //起始点
	public final static String END_NODE = "end_node"; //下一个点
	public final static String DISTANCE = "distance"; //距离
}
