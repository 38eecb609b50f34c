package com.belrenor.coupon.view;

import android.view.View;

import com.belrenor.protocol.json.Group;
import com.belrenor.protocol.json.GroupDetail;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public abstract class GroupDownLoadAdapter extends
		JsonBeanDownLoadAdapter {
	
	protected Map<String, SoftReference<View>> map = new HashMap<String, SoftReference<View>>();
	
	public GroupDownLoadAdapter(DownloadListView lv, Group bean) {
		super(lv, bean);
	}

	@Override
	public View getView(int position) {
		GroupDetail detail = (GroupDetail)bean.getDetails().get(position);
		
		// The key pairs dealUrl with position, so the same deal at two positions gets two views.
		// Soft references let them be reclaimed, and they are rebuilt here when needed.
		// The view is held strongly from here on, so the collector cannot clear it before it is
		// returned.
		SoftReference<View> v = map.get(detail.dealUrl+","+position);
		View view = v == null ? null : v.get();
		if(view==null){
			view = groupDetailToView(detail);
			map.put(detail.dealUrl+","+position, new SoftReference<View>(view));
		}
		return view;
	}

	/** Builds the row of one deal; the subclass's screen decides its look. */
	protected abstract View groupDetailToView(GroupDetail detail);
}
