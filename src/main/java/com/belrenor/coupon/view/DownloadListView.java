/*
 * Pairs a ListView with an adapter whose state decides the extra footer row. Subclasses supply the
 * data rows and the page loading and report back through the notify methods, each of which sets
 * the state and refreshes the list. Drawing the loading row is what triggers the next page, so
 * paging follows the user scrolling down.
 */
package com.belrenor.coupon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belrenor.coupon.activity.R;

/**
 * A list that loads page after page. Its DownLoadAdapter adds one footer row after the data rows
 * (loading, no result, or failure with a retry), so positions stay data indexes; the footer row
 * is not clickable. When the loading row comes into sight while more can be loaded, the adapter
 * is asked once for the next page.
 */
public class DownloadListView extends ListView {

	public DownloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Back to the loading row, for a list that is about to ask for its first page again. The
	 * adapter is not asked to load.
	 */
	public void reset() {
		((DownLoadAdapter) getAdapter()).setState(DownLoadAdapter.LOADING);
	}

	public static abstract class DownLoadAdapter extends BaseAdapter {
		/** Waiting for a page that was asked for. */
		static final int LOADING = 0;
		/** A page came back and the server holds more: the loading row asks for the next. */
		static final int MORE = 1;
		/** Everything is loaded: no footer. */
		static final int DONE = 2;
		/**
		 * No rows at all came back: the no result row.
		 */
		static final int NO_RESULT = 3;
		static final int NO_RESULT_F = 4;
		/**
		 * The last load failed: the footer offers a retry.
		 */
		static final int ERROR = 5;

		private int state = LOADING;
		/** The data rows shown, counted at the last notify, so the list never sees rows it was not told of. */
		private int rows;

		/** One data row. */
		public abstract View getView(int position);

		public abstract Context getContext();

		/** The server's total. */
		public abstract int getMax();

		/** The rows held. */
		public abstract int getListCount();

		/** Asks for the next page. */
		public abstract void onNotifyDownload();

		public void notifyDownloadBack() {
			// For example 20 of 45 rows gives MORE and a loading row; 45 of 45 gives DONE and no
			// footer.
			setState(getListCount() < getMax() ? MORE : DONE);
		}

		/** An empty page: the no result row, or no footer when rows are shown. */
		public void notifyNoResult() {
			setState(getListCount() == 0 ? NO_RESULT : DONE);
		}

		/** The film comments' no result row. */
		public void notifyNoResult_F() {
			setState(NO_RESULT_F);
		}

		public void notifyException() {
			setState(ERROR);
		}

		void setState(int state) {
			this.state = state;
			// Every state change refreshes the list, which also recounts rows.
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			rows = getListCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The footer adds one position after the data rows unless the state is DONE.
			return state == DONE ? rows : rows + 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < rows;
		}

		@Override
		public int getItemViewType(int position) {
			// Ignoring view types means the list keeps none of these views for reuse; convertView
			// is never used.
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			if (position < rows) {
				return getView(position);
			}
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			switch (state) {
			case NO_RESULT:
				return inflater.inflate(R.layout.no_result_list, parent, false);
			case NO_RESULT_F:
				return inflater.inflate(R.layout.no_result_list_f, parent, false);
			case ERROR:
				View error = inflater.inflate(R.layout.updatelist_networkerr_footer, parent, false);
				error.findViewById(R.id.updatelist_networkerr_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry goes back to the loading row before asking again, so a second
						// failure can show the error row anew.
						setState(LOADING);
						onNotifyDownload();
					}
				});
				return error;
			case MORE:
				// The loading row is in sight: ask for the next page once, after this layout.
				state = LOADING;
				// The state was changed without a notify, so the list is not refreshed mid-layout
				// and a redraw of this row in the same pass shows loading without a second
				// request.
				parent.post(new Runnable() {
					@Override
					public void run() {
						onNotifyDownload();
					}
				});
			}
			// LOADING, and MORE after its request, end here with the loading row.
			return inflater.inflate(R.layout.download_list_footer, parent, false);
		}
	}
}
