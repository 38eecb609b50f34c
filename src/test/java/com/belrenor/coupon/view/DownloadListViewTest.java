/*
 * Drives the paged list view with a small in-memory adapter in a fixed 480×200 window. After every
 * change the test measures and lays the list out by hand, so the visible rows, and with them the
 * footer, are known. PageAdapter adds numbered rows and counts each next-page request. The tests
 * call notifyDownloadBack, notifyNoResult, notifyNoResult_F, notifyException and reset, then check
 * the row count, the footer's text and how many requests were made.
 */
package com.belrenor.coupon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenor.coupon.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The paged list: which footer it shows and when it asks for the next page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListViewTest {

	/**
	 * Rebuilt for every test in setUp, so row lists and request counts never carry over.
	 */
	private Activity activity;
	private DownloadListView list;
	private PageAdapter adapter;

	/** Rows of 40 px; the server holds max rows; counts the requests for a next page. */
	private class PageAdapter extends DownloadListView.DownLoadAdapter {
		List<String> rows = new ArrayList<String>();
		/**
		 * The server total: once rows reach it the list drops its footer, so with max 25 and 25
		 * rows the count is 25.
		 */
		int max;
		int requests;

		/**
		 * Continues numbering from the current size: after 10 rows, page(10) adds row 10 to row
		 * 19.
		 */
		void page(int size) {
			int start = rows.size();
			for (int i = start; i < start + size; i++) {
				rows.add("row " + i);
			}
		}

		@Override
		public View getView(int position) {
			TextView row = new TextView(activity);
			row.setText(rows.get(position));
			// Each row is 40 px, so a 200 px list shows five rows; with ten rows the footer at
			// position 10 is out of sight.
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
			return row;
		}

		@Override
		public Context getContext() {
			return activity;
		}

		@Override
		public int getMax() {
			return max;
		}

		@Override
		public int getListCount() {
			return rows.size();
		}

		@Override
		public void onNotifyDownload() {
			// Counts each time the list asks for the next page; the tests assert this exact
			// number.
			requests++;
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		list = new DownloadListView(activity, null);
		adapter = new PageAdapter();
		list.setAdapter(adapter);
		// The fixed content size matches the measure specs in layout(), so visible positions stay
		// predictable.
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 200));
		layout();
	}

	/**
	 * Measures and lays out at exactly 480×200, then idles the main looper so any request the
	 * layout posts runs before the asserts.
	 */
	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200);
		ShadowLooper.idleMainLooper();
	}

	private View footer() {
		// The last visible child is the footer whenever the footer is in view, otherwise the last
		// row shown.
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** The text of the last row shown (a footer's first text). */
	private String footerText() {
		View row = footer();
		// Descends through nested groups, taking the first child if it is a TextView and the
		// second otherwise, until it reaches a TextView.
		while (!(row instanceof TextView)) {
			ViewGroup group = (ViewGroup) row;
			row = group.getChildAt(group.getChildAt(0) instanceof TextView ? 0 : 1);
		}
		return ((TextView) row).getText().toString();
	}

	@Test
	public void pagesUntilTheServerTotal() {
		// Before the first page: only the loading row, and nothing more is asked for.
		assertSame(adapter, list.getAdapter());
		assertEquals(1, list.getCount());
		assertEquals("正在加载…", footerText());
		assertEquals(0, adapter.requests);

		adapter.max = 25;
		adapter.page(10);
		adapter.notifyDownloadBack();
		layout();
		// Ten rows and the loading row; its row is out of sight, so no request yet.
		assertEquals(11, list.getCount());
		// The footer row is disabled, so it cannot be selected like a data row.
		assertFalse(adapter.isEnabled(10));
		assertTrue(adapter.isEnabled(9));
		assertEquals(0, adapter.requests);

		// Reaching the end asks once for the next page.
		list.setSelection(9);
		layout();
		layout();
		assertEquals(1, adapter.requests);

		adapter.page(10);
		adapter.notifyDownloadBack();
		list.setSelection(19);
		layout();
		// Reaching row 19 of twenty with max 25 triggers the second request.
		assertEquals(2, adapter.requests);

		// The last page: no footer, no further request.
		adapter.page(5);
		adapter.notifyDownloadBack();
		list.setSelection(24);
		layout();
		assertEquals(25, list.getCount());
		assertEquals("row 24", footerText());
		assertEquals(2, adapter.requests);

		// reset: the loading row again, for a first page the caller asks for itself.
		adapter.rows.clear();
		// Reset restores the loading row without calling onNotifyDownload, so the count stays at
		// 2.
		list.reset();
		layout();
		assertEquals(1, list.getCount());
		assertEquals("正在加载…", footerText());
		assertEquals(2, adapter.requests);
	}

	@Test
	public void noResultAndFailureFooters() {
		// An empty first page: the no result row.
		adapter.notifyNoResult();
		layout();
		assertEquals(1, list.getCount());
		assertEquals("没有找到相关结果", footerText());
		// notifyNoResult_F shows a different empty text in the same footer place.
		adapter.notifyNoResult_F();
		layout();
		assertEquals("暂无影评", footerText());

		// An empty page after rows: the list is complete.
		adapter.max = 30;
		adapter.page(3);
		adapter.notifyNoResult();
		layout();
		assertEquals(3, list.getCount());

		// A failure shows the retry row; retry asks for the page again.
		adapter.notifyException();
		layout();
		assertEquals(4, list.getCount());
		assertEquals("网络不给力，加载失败", footerText());
		View retry = footer().findViewById(R.id.updatelist_networkerr_button);
		// The retry button has a click listener and asks once for the page.
		assertTrue(retry.performClick());
		assertEquals(1, adapter.requests);
		// The next layout adds no request, and the footer returns to the loading text.
		layout();
		assertEquals(1, adapter.requests);
		assertEquals("正在加载…", footerText());
	}
}
