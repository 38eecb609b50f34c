/*
 * Shows the user's points history as a paged list and can ask the server to clear it. onCreate
 * wires the buttons and requests page 1. sendToServer queues a CHECK_ALLMARK task through
 * ThreadManger, and clearRecord queues a DELETE_MARK task; onCallbackFromThread tells the two
 * replies apart by task id. currPage, total and arrayList are shared by the callback, the scroll
 * listener and the click handler, and the footer bar stays in the list only while pages remain.
 * MyAdapter reads the same arrayList instance, so changes show after notifyDataSetChanged.
 */
package com.belrenor.coupon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.util.ToastUtil;
import com.belrenor.movie.bean.AllMark;
import com.belrenor.movie.bean.MarkBean;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MarkHistoryActivity extends BaseActivity implements View.OnClickListener, ThreadCallBack  {
	
	/**
	 * Rows from every page loaded so far. MyAdapter holds this same list object, so it must be
	 * changed in place with clear or addAll, not replaced.
	 */
	ArrayList<MarkBean> arrayList = new ArrayList<MarkBean>();
	private ListView listView;
	private MyAdapter myAdapter;
	View footView;
	ProgressBar loading ;
	TextView text_loading, more_text;
	/**
	 * The next page to request, counted from 1. It goes back to 1 on a first-page request and
	 * rises by one after each non-empty result.
	 */
	private int currPage = 1;
	private int pagenum = 10;//默认一页10条

	TextView currentMarkTv;
	/**
	 * Index of the last row on screen, counting the footer, set on every scroll event.
	 */
	private int lastItem = 0;
	/**
	 * Row total reported by the server. While it is still 0, the remaining-rows test fails and no
	 * further page is requested.
	 */
	private int total;//符合条件的总数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.markhistory);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.ruleButton).setOnClickListener(this);
		currentMarkTv = (TextView) findViewById(R.id.current_mark);
		findViewById(R.id.clear_record).setOnClickListener(this);
		initView();
		initFootView();
		sendToServer(currPage);//请求积分记录
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.mlistview);
		listView.setOnScrollListener(new MyScrollListener());
	}
	
	private void initFootView() {
		// Inflated once; the callback adds it as the list footer or removes it, and its next_page
		// area loads another page when clicked.
		footView = LayoutInflater.from(this).inflate(R.layout.next_page_bar, null);
		View next_page = footView.findViewById(R.id.next_page);
		loading = (ProgressBar) footView.findViewById(R.id.loading);
		text_loading = (TextView) footView.findViewById(R.id.text_loading);
		more_text = (TextView) footView.findViewById(R.id.more_text);
		//获取下一页
		next_page.setOnClickListener(this);
	}

	@Override
	public void onCallbackFromThread(ResultData data, int taskId) {
		if (APIConstants.CHECK_ALLMARK == taskId) { 
			if (data != null&& data.getArrayList() != null) {
				int datasize = data.getArrayList().size();
				if (datasize == 0) {// 网络状态正常 没有数据
					ToastUtil.showMsg("暂无数据");
				} else { 
					// Locks on the activity, the same monitor that loadNext holds.
					synchronized (this) {
						if (loading != null && text_loading != null) {
							loading.setVisibility(View.VISIBLE);
							text_loading.setVisibility(View.VISIBLE);
							more_text.setVisibility(View.GONE);
						}
						
						// Only raised on a non-empty batch, so an empty or failed load leaves the
						// same page to be asked for again.
						currPage++;	
						
						// This first element carries the current score, this page's rows and the
						// total.
						AllMark allMark = (AllMark) data.getArrayList().get(0);						
						this.currentMarkTv.setText("当前积分:" + allMark.getScore());
						// Each request asks for its own page (p, s), so a batch holds rows not yet
						// listed. MarkBean has no value equality, so this check drops only a batch
						// of the very same objects.
						if (!this.arrayList.containsAll(allMark.getMarkBeanList())) {//去重
							this.arrayList.addAll(allMark.getMarkBeanList());
						} 
						total = allMark.getTotal();
						
						// currPage*pagenum - pagenum is the number of rows requested so far. With
						// a total of 25: after page 1, currPage is 2 and 10 < 25, so the footer
						// stays. After page 3, currPage is 4 and 30 >= 25, so the footer is
						// removed.
						if ((currPage * pagenum - pagenum) >= total) {// 加载完则删除foot项
							listView.removeFooterView(footView);
						} else {// 木有加载完则添加foot项
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footView);
							}
						}
						
						// The adapter is created only when the first non-empty page arrives.
						if (myAdapter == null) {
							myAdapter = new MyAdapter(this, this.arrayList, listView);
							listView.setAdapter(myAdapter);
						} else {
							myAdapter.notifyDataSetChanged();
						}
					}
				}
			} else  { 
				ToastUtil.showMsg("未取到数据，请检查网络是否正常！");
			}
		} 
		else if (APIConstants.DELETE_MARK == taskId) { 
			if (data != null&& data.getArrayList() != null) {
				int size = data.getArrayList().size();
				if (size == 0) {// 删除失败
					ToastUtil.showMsg("刪除记录失败,请稍后再试!");
				} else { 
					RequestState rs = (RequestState) data.getArrayList().get(0);
					// Code 0 means the server cleared the records; any other code shows the
					// server's own message.
					if (rs.getCode() == 0) {
						//删除成功
						if (arrayList != null) {
							// Empties the local rows so the cleared history disappears at once;
							// the count in the toast comes from the result's total.
							arrayList.clear();
						}
						if (this.myAdapter != null) {
							this.myAdapter.notifyDataSetChanged();
						}
						ToastUtil.showMsg("成功删除了" + data.getTotal() + "条记录");
					} else {// 删除失败
						ToastUtil.showMsg(rs.getMessage());
					}	
					
				}
			} else {
				ToastUtil.showMsg("删除记录失败,请稍后再试!");
			}
		} 
	}

	/**
	 * 加载下一页数据
	 */
	private synchronized void loadNext() {
			sendToServer(currPage);
	}
	
	class MyScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;			 
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {			
			if (myAdapter.getCount() == 0)
				return;
			// Scroll state 0 is SCROLL_STATE_IDLE. With 10 rows the footer sits at index 10, so
			// lastItem equals getCount() only when scrolling stops with the footer in view. Then
			// the same remaining-rows test used by the callback decides whether to load.
			if (lastItem == myAdapter.getCount() && scrollState == 0) {						
				//加载下一页
				if ((currPage * pagenum - pagenum) < total) {
					loadNext();
				}
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:// 刷新
			// Page 1 drops the current rows and footer and refetches from the start.
			sendToServer(1);			
			break;

		case R.id.ruleButton://积分规则
			Intent intent = new Intent(this, RuleActivity.class);
			startActivity(intent);
			break;
		case R.id.clear_record://清空积分记录
			clearRecord();
			break;
		// Loads more only while rows remain, showing the progress bar and text while the request
		// runs.
		case R.id.next_page://加载更多
			//获取下一页数据
			if ((currPage * pagenum - pagenum) < total) {
				loading.setVisibility(View.VISIBLE);
				text_loading.setVisibility(View.VISIBLE);
				more_text.setVisibility(View.GONE);
				sendToServer(currPage);
			}
			break;
		default:

			break;
		}
	}
	
	/**
	 * 请求积分记录
	 * @param pageIndex
	 */
	private void sendToServer(int pageIndex) {
		// A first-page request starts over: currPage returns to 1, and the rows and footer are
		// dropped before the new page arrives.
		if (pageIndex == 1) {//第一页获取时：清空数组.重新获取；移除footview 更新数据
			currPage = 1;
			arrayList.clear();
			listView.removeFooterView(footView);
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
		}
		String curCustomId = SharePersistent.getInstance().getPerference(this,
				"customer_id");
		
		// cid is the stored customer_id, p the page number and s the page size.
		String url = APIConstants.CHECK_MARKHISTORY + "?cid=" + curCustomId + "&p=" + pageIndex + "&s=" + pagenum;
		ThreadManger.exeTask(this, APIConstants.CHECK_ALLMARK, null, url, true);
	}
	
	/**
	 * 清空积分记录
	 */
	private void clearRecord(){
		String curCustomId = SharePersistent.getInstance().getPerference(this,
				"customer_id");
		
		// Only the customer id is sent; the reply returns to onCallbackFromThread as DELETE_MARK.
		String url = APIConstants.DELETE_MARKHISTORY + "?cid=" + curCustomId;
		ThreadManger.exeTask(this, APIConstants.DELETE_MARK, null, url, true);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Shows each MarkBean as a date and a points line, reusing row views through a holder kept in
	 * the view tag.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		ArrayList<MarkBean> arrayList;

		ListView listView;

		public MyAdapter(Context context, ArrayList<MarkBean> arrayList,
				ListView listView) {
			this.context = context;
			this.arrayList = arrayList;
			this.listView = listView;
		}

		public void refresh(ArrayList list) {
			this.arrayList = list;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			// A null list and an empty list both count as 0 rows.
			if (arrayList != null && arrayList.size() > 0) {
				return arrayList.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhodler viewhodler;
			// A new row is inflated only when no recycled view is passed in; otherwise the holder
			// from its tag avoids repeating the findViewById lookups.
			if (convertView == null) {
				viewhodler = new Viewhodler();
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.markhistory_item, null);
				viewhodler.date = (TextView) convertView.findViewById(R.id.date);
				viewhodler.mark = (TextView) convertView
						.findViewById(R.id.mark_num);
				convertView.setTag(viewhodler);
			} else {
				viewhodler = (Viewhodler) convertView.getTag();
			}
			MarkBean mMarkBean = arrayList.get(position);
			if (mMarkBean != null) {
				viewhodler.date.setText(mMarkBean.getDate());
				viewhodler.mark.setText("共"+mMarkBean.getMarkvalue()+"分");
			}	
			return convertView;
		}

		class Viewhodler {
			TextView date, mark;
		}
	}
}
