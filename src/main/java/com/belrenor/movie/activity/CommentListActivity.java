/*
 * Shows a film's reviews in a DownloadListView that pages in more when asked, and opens a screen
 * for writing a review. loadComment(1) clears the shared CommentMovieAll and resets the list.
 * sendToServer then requests a page of 10, and onCallbackFromThread posts the outcome to the
 * handler. On the handler, new comments are appended and the adapter is told to refresh, to show
 * no results, or to show an error. CommentListviewAdapter reads the same commentMovieAllOut
 * object, so both sides see one list and one total.
 */
package com.belrenor.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.coupon.view.DownloadListView;
import com.belrenor.movie.bean.CommentMovie;
import com.belrenor.movie.bean.CommentMovieAll;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.movie.net.ThreadManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommentListActivity extends SuperActivity implements ThreadCallBack, View.OnClickListener {

	private TextView titleTextView;
	private String filmid;
	/**
	 * Created along with the activity, so posted runnables run on the looper of the thread that
	 * built it.
	 */
	private Handler handler = new Handler();
	/**
	 * Comments loaded so far and the total reported by the server. The adapter reads this same
	 * object.
	 */
	private CommentMovieAll commentMovieAllOut = new CommentMovieAll();
	private DownloadListView.DownLoadAdapter commentAdapter;
	private DownloadListView commentListView;
	private View commentImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.comment_listview);
		this.initSegment();
		Intent intent = this.getIntent();
		filmid = intent.getStringExtra("filmid");
		initView();
		loadComment(1);
	}

	private void initView() {
		initAdapter();
		titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText("影评");
		commentImageView = findViewById(R.id.comment);
		commentImageView.setVisibility(View.VISIBLE);
		commentImageView.setOnClickListener(this);
	}

	@Override
	public void onCallbackFromThread(final ResultData resultData, int taskId) {
		// A null result and an empty result list both lead to notifyException. Only a first
		// element with no comments counts as no result.
		if (resultData == null) {
			handler.post(new Runnable() {
				public void run() {
					commentAdapter.notifyException();
				}
			});
		} else {
			ArrayList<CommentMovieAll> commentAllList = resultData
					.getArrayList();
			if (commentAllList == null || commentAllList.size() == 0) {
				handler.post(new Runnable() {
					public void run() {
						commentAdapter.notifyException();
					}
				});
			} else {
				// Only the first element of the result list is read; it carries this page's
				// comments and total.
				final CommentMovieAll cm = (CommentMovieAll) commentAllList
						.get(0);
				if (cm.commentList.isEmpty()) {
					handler.post(new Runnable() {
						public void run() {
							commentAdapter.notifyNoResult();
						}
					});
				} else {
					handler.post(new Runnable() {
						public void run() {
							// A page whose comments are all already present is skipped, so a
							// repeated response neither duplicates rows nor updates the total.
							if (!commentMovieAllOut.commentList
									.containsAll(cm.commentList)) {
								commentMovieAllOut.total = cm.total;
								commentMovieAllOut.commentList
										.addAll(cm.commentList);
								commentAdapter.notifyDownloadBack();
							}
						}
					});
				}
			}
		}
	}

	class CommentListviewAdapter extends DownloadListView.DownLoadAdapter {
		private Context context;
		private CommentMovieAll commentMovieAll;

		public CommentListviewAdapter(Context context) {
			this.context = context;
			this.commentMovieAll = commentMovieAllOut;
		}

		@Override
		public Object getItem(int position) {
			return commentMovieAll.commentList.get((int) position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getMax() {
			// Total taken from the last accepted page; it is 0 until one arrives.
			return commentMovieAll.total;
		}

		@Override
		public void onNotifyDownload() {
			// The next page comes from the number of rows held. With 20 comments, 20 / 10 + 1 = 3.
			// A partial last page of 25 also gives 3.
			loadComment(commentMovieAll.commentList.size() / 10 + 1);
		}

		@Override
		public int getListCount() {
			return commentMovieAll.commentList.size();
		}

		@Override
		public View getView(int position) {
			CommentMovie commentMovie = commentMovieAll.commentList
					.get(position);
			// Each call inflates a fresh row through getItemView; no view is recycled.
			LayoutInflater layoutInflater = ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View view = getItemView(layoutInflater, commentMovie);
			return view;
		}

		@Override
		public Context getContext() {
			return this.context;
		}
	}

	public View getItemView(LayoutInflater flater, CommentMovie comment) {
		View view = flater.inflate(R.layout.show_comment_item, null);

		TextView nameText = (TextView) view.findViewById(R.id.name);
		nameText.setText(comment.getFeedname());

		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.item_rating);
		// The score text is parsed as a float, so a non-numeric score makes Float.valueOf throw.
		ratingBar.setRating(Float.valueOf(comment.getScore()));

		TextView dateText = (TextView) view.findViewById(R.id.date);
		dateText.setText(comment.getFeedtime());

		TextView contentText = (TextView) view.findViewById(R.id.content);
		contentText.setText(comment.getContent());

		return view;
	}

	private void initAdapter() {
		commentListView = (DownloadListView) this.findViewById(R.id.mlistview);
		commentAdapter = new CommentListviewAdapter(this);
		commentListView.setAdapter(commentAdapter);
	}

	/**
	 * Page 1 empties the shared list and resets the list view before the request, so earlier rows
	 * are gone before the new ones arrive.
	 */
	private void loadComment(int pageIndex) {
		if (pageIndex == 1) {
			commentMovieAllOut.commentList.clear();
			commentListView.reset();
		}
		sendToServer(filmid, pageIndex);
	}

	private void sendToServer(String filmId, int pageIndex) {
		// For example, page 2 for film f gives filmfeedlist/v1?from=2&size=10&filmid=f appended to
		// APIConstants.URl. Here from carries a page index, not a row offset.
		String param = "filmfeedlist/v1?from=" + pageIndex + "&size=" + 10
				+ "&filmid=" + filmId;

		String reqUrl = APIConstants.URl + param;

		// All pages use the COMMENT task id, and the callback does not check it.
		ThreadManger.exeTask(this, APIConstants.COMMENT, null, reqUrl, false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment:
			skipToIssueActivity();
			break;
		}
	}

	private void skipToIssueActivity() {
		SharePersistent.getInstance();
		// An empty stored customer id sends the user to LoginActivity. Otherwise the review screen
		// opens with the film id.
		String customId = SharePersistent.getPerference(this, "customer_id");
		if (StringUtils.isEmpty(customId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, IssueCommentActivity.class);
			intent.putExtra("filmid", filmid);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
