/*
 * Every read and write goes through prefs, which keeps one static Context for the whole class.
 * That Context is the application context whenever getApplicationContext returns one, so a passed
 * Activity is not held. The static and instance methods are interchangeable, and the shared
 * instance carries no state of its own.
 */
package com.belrenor.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrenor.coupon.activity.ActivityManager;
import com.belrenor.protocol.json.AutoLoginBean;

/**
 * 持久化的字符串键值，所有形式的调用读写同一个SharedPreferences文件。
 * 不带Context的调用使用最近一次传入的Context，从未传入过时用当前的Activity；
 * 读不到的键返回null，值为null即删除该键，写入立即提交(退出时会System.exit)。
 */
public class SharePersistent {
	private static final String FILE_NAME = "belrenor";
	private static final String USER_NAME_FOR_SHOW = "user_name_for_show";

	private static SharePersistent instance = new SharePersistent();
	private static Context context;

	public static SharePersistent getInstance() {
		return instance;
	}

	private static SharedPreferences prefs(Context ctx) {
		if (ctx == null && context == null)
			ctx = ActivityManager.getCurrent();
		if (ctx != null) {
			Context app = ctx.getApplicationContext();
			// A passed Context replaces the stored one, so later calls made without a Context use
			// it.
			context = app == null ? ctx : app;
		}
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String get(String key) {
		return getPerference(null, key);
	}

	public static void set(String key, String value) {
		set(key, value, null);
	}

	public static void set(String key, String value, Context ctx) {
		SharedPreferences.Editor editor = prefs(ctx).edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		editor.commit();
	}

	public static String getPerference(Context ctx, String key) {
		// getAll() is used instead of getString, so a key written by putLong reads back as its
		// text (42 as "42") instead of failing with ClassCastException.
		Object value = prefs(ctx).getAll().get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * 保存的布尔值，或字符串"true"/"1"；没有时为false
	 */
	public boolean getPerferenceBoolean(Context ctx, String key) {
		Object value = prefs(ctx).getAll().get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// "1", or "true" in any case, counts as true; "yes", or a long 1 written by putLong, gives
		// false.
		return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value.toString()));
	}

	public void savePerference(Context ctx, String key, String value) {
		set(key, value, ctx);
	}

	public void savePerference(Context ctx, String key1, String value1, String key2, String value2) {
		set(key1, value1, ctx);
		set(key2, value2, ctx);
	}

	public void removePerference(Context ctx, String key) {
		prefs(ctx).edit().remove(key).commit();
	}

	public long getLong(Context ctx, String key) {
		// A missing key gives 0; a key written by set holds a String, which
		// SharedPreferences.getLong rejects with ClassCastException.
		return prefs(ctx).getLong(key, 0);
	}

	public void putLong(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).commit();
	}

	/**
	 * 保存自动登录的信息
	 */
	public void saveAutoLoginInfo(Context ctx, AutoLoginBean bean) {
		// loginType goes through String.valueOf, so it is stored as text; a null uid, name or
		// password removes that key, because putString with null does so.
		prefs(ctx).edit().putString("auto_login_type", String.valueOf(bean.loginType))
				.putString("auto_login_uid", bean.uid).putString("auto_login_uname", bean.uname)
				.putString("auto_login_username", bean.username)
				.putString("auto_login_password", bean.password).commit();
	}

	/**
	 * 用于显示的用户名，没有时为null
	 */
	public static String getUserNameForShow(Context ctx) {
		return getPerference(ctx, USER_NAME_FOR_SHOW);
	}

	public static void saveUserNameForShow(Context ctx, String name) {
		set(USER_NAME_FOR_SHOW, name, ctx);
	}
}
