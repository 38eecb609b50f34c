/*
 * A search screen with three ways in: typed text with online suggestions, a tap on past searches
 * kept in a local database, and voice input. Each edit to the box runs downloadTips, which shows
 * the history when the box is empty and otherwise asks the server for tips and swaps them into the
 * drop-down. Every path ends in showResults, which either clears the history for one special entry
 * or saves the term and opens SearchResultActivity. The field arrayList holds the history;
 * onResume reloads it through prepData, and several click handlers index into it. Voice text
 * builds up in heard until the recognizer marks the last part.
 */
package com.belrenor.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belrenor.coupon.db.DataBaseUtil;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.protocol.CommonProtocolHelper;
import com.belrenor.protocol.json.Protocol;
import com.belrenor.protocol.json.TipResult;
import com.belrenor.protocol.json.TipResultItem;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements RecognizerDialogListener so the voice dialog reports back through onEnd and
 * onResults.
 */
public class SearchActivity_S extends BaseActivity implements RecognizerDialogListener {
	private static final String TAG = SearchActivity_S.class.getSimpleName();
	ListView mListView;
	ImageView mSearchImageView;
	ImageView voiceImageView;

	SimpleAdapter tipAdapter;

	AutoCompleteTextView completeTextView;
	/**
	 * The history rows from the database, replaced by prepData on each onResume; it may be null or
	 * empty when there is no history.
	 */
	ArrayList<String> arrayList;
	ArrayAdapter<String> historyAdapter;
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it run
	 * there.
	 */
	Handler handler = new Handler() {
	};
	/**
	 * Rows for the latest tip request, each with name and count keys; downloadTips makes a new one
	 * on every edit.
	 */
	ArrayList<HashMap<String, String>> list;
	private RecognizerDialog iatDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_local);
		iatDialog = new RecognizerDialog(this, "appid=" + getResources().getString(R.string.app_id));
		completeTextView = (AutoCompleteTextView) findViewById(R.id.actv);
		completeTextView.addTextChangedListener(watcher);
		// A threshold of 1 lets suggestions drop down after a single character.
		completeTextView.setThreshold(1);
		mListView = (ListView) findViewById(R.id.listView);
		// The buttons read completeTextView and iatDialog only when tapped, so the dialog only has
		// to be ready by the first tap.
		searchOnclick();

		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
		iatDialog.setListener(this);
		iatDialog.setEngine("vsearch", null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		// prepData runs only in onResume, which comes after onCreate, so arrayList is usually
		// still null here and the placeholder branch runs; onResume rebuilds the list either way.
		if (null != arrayList) {
			historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
			mListView.setAdapter(historyAdapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					String word = arrayList.get(position);
					// Analytics records whether the first row or another row was tapped.
					if (position == 0) {
						MobclickAgent.onEvent(SearchActivity_S.this, "suggestion", "首点击");
					} else {
						MobclickAgent.onEvent(SearchActivity_S.this, "suggestion", "其它点击");
					}
					showResults(word, false);
				}
			});
		} else {
			// This local list shadows the field, so the placeholder text never gets into
			// arrayList, and no click listener is set for it.
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add("暂无搜索记录");
			historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
			mListView.setAdapter(historyAdapter);

		}
	}

	/**
	 * The search button sends only non-empty typed text; the voice button opens the recognizer,
	 * whose text comes back in onResults.
	 */
	private void searchOnclick() {
		mSearchImageView = (ImageView) findViewById(R.id.searchImage);
		mSearchImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String locationString = completeTextView.getEditableText().toString();
				if (!StringUtils.isEmpty(locationString)) {
					showResults(locationString, true);
				}
			}
		});
		voiceImageView = (ImageView) findViewById(R.id.voiceImage);
		voiceImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				iatDialog.show();
			}
		});
	}

	/**
	 * Replaces arrayList with whatever selectAllData returns, which may be empty or null, and
	 * closes the database in both branches.
	 */
	private void prepData() {
		arrayList = new ArrayList<String>();
		DataBaseUtil dataBaseUtil = new DataBaseUtil(this);
		dataBaseUtil.open();
		arrayList = dataBaseUtil.selectAllData();
		if (arrayList == null || arrayList.isEmpty()) {
			dataBaseUtil.closeDataBase();
		} else {
			dataBaseUtil.closeDataBase();
		}
	}

	/**
	 * The history holds the literal 删除所有记录 as its own row, so tapping it lands here and clears the
	 * history; any other term is saved and opened in the results screen.
	 */
	private void showResults(String search, boolean isInput) {
		if (search.equalsIgnoreCase("删除所有记录")) {
			completeTextView.setText("");
			DataBaseUtil dataBaseUtil = new DataBaseUtil(SearchActivity_S.this);
			dataBaseUtil.open();
			dataBaseUtil.deleteTitle(search);
			dataBaseUtil.closeDataBase();
			// The field is emptied in place rather than set to null, so later null checks on it
			// still pass.
			arrayList.clear();
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add("暂无搜索记录");
			historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
			mListView.setAdapter(historyAdapter);
		} else {
			// setText fires the watcher, so downloadTips runs again for this term.
			completeTextView.setText(search);
			DataBaseUtil dataBaseUtil = new DataBaseUtil(SearchActivity_S.this);
			dataBaseUtil.open();
			// The clear-all entry is inserted along with each term, which is how it appears as a
			// row in the history.
			dataBaseUtil.insertData("删除所有记录");
			dataBaseUtil.insertData(search);
			dataBaseUtil.closeDataBase();
			Intent intent = new Intent();
			intent.setClass(this, SearchResultActivity.class);
			intent.putExtra("keyword", search);
			// keyword carries the term; this screen always sends search_type 1.
			intent.putExtra("search_type", 1);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only afterTextChanged acts, so each edit, including each setText call, leads to one
	 * downloadTips.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			downloadTips();
		}
	};

	private void downloadTips() {
		String string = completeTextView.getEditableText().toString();
		// For an empty box, control does not return here: list is still replaced below, which
		// voids any reply pending for earlier text, and the trim check then skips the request.
		if (StringUtils.isEmpty(string)) {
			if (null != arrayList && arrayList.size() > 0) {
				historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
				mListView.setAdapter(historyAdapter);
				mListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// These checks ignore a tap after the history was cleared or shrank.
						if (arrayList != null) {
							if (arrayList.size() > position) {
								String word = arrayList.get(position);
								showResults(word, false);
							}
						}
					}
				});
			} else {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add("暂无搜索记录");
				historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
				mListView.setAdapter(historyAdapter);
			}
		}
		// Text that contains a brace sends no request and leaves the old suggestions in place.
		if (string.contains("{"))
			return;
		list = new ArrayList<HashMap<String, String>>();
		// Binds each row's name and count to R.id.name and R.id.count; the adapter wraps list, so
		// rows added when the reply comes show once it is filtered.
		tipAdapter = new SimpleAdapter(getApplicationContext(), list, R.layout.result, new String[] { "name", "count" }, new int[] { R.id.name, R.id.count });
		// This request's own list: a reply that comes after a newer request replaced it is dropped.
		final ArrayList<HashMap<String, String>> tips = list;
		// Text of only spaces, say three of them, trims to empty and sends nothing.
		if (!"".equals(string.trim())) {
			CommonProtocolHelper.tip(string).startTrans(new Protocol.OnJsonProtocolResult(TipResult.class) {
				@Override
				public void onException(String url, Exception e) {
				}

				@Override
				public void onResult(String url, Object o) {
					if (tips != list) {
						return;
					}
					TipResult result = (TipResult) o;
					// Tips with an empty name are dropped; count becomes text, so 12 is stored as
					// "12".
					for (TipResultItem tip : result.tips) {
						HashMap<String, String> map = new HashMap<String, String>();
						if (!StringUtils.isEmpty(tip.name)) {
							map.put("name", tip.name);
							map.put("count", tip.count + "");
							list.add(map);
						}
					}
					// The views are changed through handler so this runs on the main thread,
					// whatever thread delivers onResult.
					handler.post(new Runnable() {
						public void run() {
							completeTextView.setAdapter(tipAdapter);
							// Clearing the list view hides the history while tips are shown;
							// filtering with an empty string lets every row through.
							mListView.setAdapter(null);
							tipAdapter.getFilter().filter("");
						}
					});
					completeTextView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Reads list at tap time, and the bound check ignores positions beyond
							// its rows.
							if (list != null) {
								if (position < list.size()) {
									String name = list.get(position).get("name");
									showResults(name, false);
								}
							}
						}
					});
					completeTextView.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// One search a press: the key comes down and up, and only the down counts.
							if (event.getAction() == KeyEvent.ACTION_DOWN && (KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode)) {
								// string is the text this request was made for, captured when
								// downloadTips ran.
								showResults(string, false);
							}
							// Returning false passes the key on to the view's own handling as
							// well.
							return false;
						}
					});

					mListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// A failed lookup, such as a position past the end of the history, is
							// caught and the tap is ignored.
							try {
								String word = arrayList.get(position);
								showResults(word, false);
							} catch (Exception e) {
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the history each time the screen comes back, so new searches and a clear-all
		// show up.
		MobclickAgent.onResume(this);
		prepData();
		// An empty list, unlike null, takes this branch and shows no rows rather than the
		// placeholder.
		if (arrayList != null) {
			historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
			mListView.setAdapter(historyAdapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String word = arrayList.get(position);
					if (position == 0) {
						MobclickAgent.onEvent(SearchActivity_S.this, "suggestion", "首点击");
					} else {
						MobclickAgent.onEvent(SearchActivity_S.this, "suggestion", "其它点击");
					}
					showResults(word, false);
				}
			});
		} else {
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add("暂无搜索记录");
			historyAdapter = new ArrayAdapter<String>(SearchActivity_S.this, R.layout.search_textview, arrayList);
			mListView.setAdapter(historyAdapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	/** What the recognizer has handed so far; it comes in parts, the last with isLast. */
	private StringBuilder heard = new StringBuilder();

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Keeps a handle on the text gathered so far, because heard is replaced below.
		StringBuilder builder = heard;
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		// The search waits for the whole text.
		if (!isLast) {
			return;
		}
		// Reset before the search so the next utterance starts from empty.
		heard = new StringBuilder();
		if (!StringUtils.isEmpty(builder.toString())) {
			showResults(builder.toString(), true);
		}
		// Runs even when nothing was heard; each setText fires the watcher, so downloadTips runs
		// for this text too.
		completeTextView.setText(builder.toString());

	}
}
