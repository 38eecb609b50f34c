package com.belrenor.coupon.util;

import android.text.TextUtils;

/**
 * 显示一张图片的网页(本地文件名或http地址)
 */
public class BrowserUtil {

	public static String getImageHtml(String src) {
		return getImageHtml(src, null);
	}

	/**
	 * 图片下方显示来源
	 */
	public static String getImageHtml(String src, String source) {
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
		html.append("<meta name=\"viewport\" content=\"width=device-width\"/></head>");
		html.append("<body style=\"margin:0;text-align:center\">");
		html.append("<img style=\"max-width:100%\" src=\"").append(TextUtils.htmlEncode(src)).append("\"/>");
		if (!StringUtils.isEmpty(source))
			html.append("<p>").append(TextUtils.htmlEncode(source)).append("</p>");
		html.append("</body></html>");
		return html.toString();
	}
}
