/*
 * One promotion entry whose identity is its id: equals compares ids and hashCode returns id.
 */
package com.belrenor.protocol.json;

import com.belrenor.android.util.LogUtils;

public class AppDetail extends JsonBean {
	public int id;
	public String title;
	public String desc;
	public String image;
	public String content;
	public int isJump;

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		try {
			// A null or non-AppDetail argument throws here; the catch logs it and returns false.
			AppDetail detail = (AppDetail) obj;
			ret = (detail.id == this.id);
		} catch (Exception ex) {
			LogUtils.e("test", "", ex);
			ret = false;
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
