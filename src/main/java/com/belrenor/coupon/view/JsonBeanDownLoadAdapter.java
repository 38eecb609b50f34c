/*
 * Serves a JsonBean's rows to DownloadListView: getItem and getListCount read the bean's details
 * list, and getMax reads its total, so every answer follows whichever bean the protected field
 * holds.
 */
package com.belrenor.coupon.view;

import com.belrenor.protocol.json.JsonBean;

/**
 * A DownLoadAdapter over a JsonBean: its details are the rows and its total the server's total.
 */
public abstract class JsonBeanDownLoadAdapter extends DownloadListView.DownLoadAdapter {

	/**
	 * Read again on every call, so replacing it changes the rows and total the adapter reports.
	 */
	protected JsonBean bean;

	public JsonBeanDownLoadAdapter(DownloadListView lv, JsonBean bean) {
		this.bean = bean;
	}

	@Override
	public Object getItem(int position) {
		return bean.getDetails().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getMax() {
		return bean.getTotal();
	}

	@Override
	public int getListCount() {
		return bean.getDetails().size();
	}
}
