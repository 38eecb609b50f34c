/*
 * Shows a paged list of app entries fetched from a remote protocol and loads further pages as the
 * list asks for them. request() clears the shared App bean on page one, records the request URL
 * and starts the transfer. AppProtocolResult drops replies whose action name differs from that
 * URL, appends new details to the bean and posts message 1 or 2 to the handler, which notifies the
 * adapter. The adapter's download callback works out the next page from the rows already held and
 * calls request() again.
 */
package com.belrenor.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenor.coupon.util.Common;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.coupon.view.JsonBeanDownLoadAdapter;
import com.belrenor.protocol.CommonProtocolHelper;
import com.belrenor.protocol.image.ImageProtocol;
import com.belrenor.protocol.json.App;
import com.belrenor.protocol.json.AppDetail;
import com.belrenor.protocol.json.Protocol;
import com.umeng.analytics.MobclickAgent;

public class AppActivity extends BaseActivity {
	protected static final int PAGE_SIZE = 10;
	protected DownloadListView list;
	protected DownloadListView.DownLoadAdapter adapter;
	private App app = new App();
	protected int pageIndex = 1;
	/**
	 * Only the reply whose action name equals this URL is used, so replies to earlier requests
	 * with a different URL are ignored.
	 */
	private String lastUrl = "";

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 follows a reply that appended details; message 2 covers a null result, an
			// empty page or a failed transfer.
			switch (msg.what) {
			case 1:
				adapter.notifyDownloadBack();
				break;
			case 2:
				adapter.notifyNoResult();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_view);

		initSegment();
		list = (DownloadListView) findViewById(R.id.listview);
		list.setOnItemClickListener(getItemClickListener());
		adapter = getAdapter(list);
		list.setAdapter(adapter);

		pageIndex = 1;
		request();
	}

	protected void request() {
		// A first-page load starts over, so earlier rows are cleared instead of having the new
		// page appended to them.
		if (pageIndex == 1) {
			app.details.clear();
			list.reset();
		}

		Protocol protocol = CommonProtocolHelper.app(pageIndex);

		lastUrl = protocol.getAbsoluteUrl();
		protocol.startTrans(new AppProtocolResult(App.class));
	}

	protected DownloadListView.DownLoadAdapter getAdapter(DownloadListView list) {
		return new ListViewAdapter(list, app);
	}

	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppDetail h = app.details.get(position);
				// A positive isJump hands the content string to the system as a URI; otherwise it
				// is opened through Common.openBrowser.
				if (h.isJump > 0) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri
							.parse(h.content));
					startActivity(i);
				} else
					Common.openBrowser(h.content, true);
			}
		};
	}

	protected class AppProtocolResult extends Protocol.OnJsonProtocolResult {
		public AppProtocolResult(Class<?> jsonBeanClass) {
			super(jsonBeanClass);
		}

		@Override
		public void onResult(String actionName, Object result) {
			if (lastUrl.equals(actionName)) {
				if (result == null) {
					handler.sendEmptyMessage(2);
				} else {
					App h = (App) result;
					if (h.details.isEmpty()) {
						handler.sendEmptyMessage(2);
					} else if (!app.details.containsAll(h.details)) {
						app.details.addAll(h.details);
						app.total = h.total;
						handler.sendEmptyMessage(1);
					}
				}
			}
		}

		@Override
		public void onException(String actionName, Exception e) {
			if (lastUrl.equals(actionName)) {
				handler.sendEmptyMessage(2);
			}
		}

	}

	private class ListViewAdapter extends JsonBeanDownLoadAdapter {
		public ListViewAdapter(DownloadListView list, App jsonBean) {
			super(list, jsonBean);
		}

		@Override
		public void onNotifyDownload() {
			// Integer division gives the next page: 20 rows held gives page 3, and 25 rows also
			// gives page 3.
			pageIndex = getListCount() / PAGE_SIZE + 1;
			request();
		}

		@Override
		public Context getContext() {
			return AppActivity.this;
		}

		@Override
		public View getView(int position) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call and its image transfer is started each
			// time.
			View view = li.inflate(R.layout.app_item_layout, null);

			AppDetail h = app.details.get(position);
			if (h.image != null) {
				ImageProtocol imgProtocol = new ImageProtocol(getContext(),
						h.image);
				imgProtocol.startTrans((ImageView) view
						.findViewById(R.id.image));
			}

			TextView name = (TextView) view.findViewById(R.id.name);
			name.setText(StringUtils.breakLines(h.title));

			TextView desc = (TextView) view.findViewById(R.id.desc);
			desc.setText(StringUtils.breakLines(h.desc));
			return view;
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
