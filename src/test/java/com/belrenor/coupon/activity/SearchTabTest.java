/*
 * Exercises the search tab and the screens it leads to against a server started once for the
 * class, using the Screens helpers. firstRunDone resets static and stored state before each test,
 * because ShakeHelper.lock, AroundActivity.location and preferences would otherwise carry over
 * from earlier tests. Shake tests give a GPS fix, open the shake page and wait for picks. Keyword
 * and voice tests open SearchActivity_S directly and read the Intent it fires towards
 * SearchResultActivity. Result and history tests read the list adapters.
 */
package com.belrenor.coupon.activity;

import static com.belrenor.coupon.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.db.DataBaseUtil;
import com.belrenor.coupon.util.Tag;
import com.belrenor.coupon.view.ShakeHelper;
import com.belrenor.movie.activity.FilmMainActivity;
import com.belrenor.protocol.image.ImageCache;
import com.belrenor.protocol.json.AllResult;
import com.belrenor.server.StubServer;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.ui.RecognizerDialog;
import com.tencent.weibo.utils.Cache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The Search tab: its page, shaking, keyword and voice search, history and results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Every test that waits on picks, tips, counts or result lists depends on this server
		// answering.
		StubServer.start();
	}

	@Before
	public void firstRunDone() {
		// Clears a fix left by an earlier test, so shakingBeforeAFixSaysSo really starts without
		// one.
		AroundActivity.location = null;
		SharePersistent.set("city_name", "北京", RuntimeEnvironment.getApplication());
		SharePersistent.set("shake", "1");
		// a fresh start: no shake of an earlier test still holds the lock
		ShakeHelper.lock = false;
	}

	private static SearchActivity searchTab(MainActivity main) {
		// The host registers the search tab under subActivity3; a missing child gives null.
		return (SearchActivity) main.getLocalActivityManager().getActivity("subActivity3");
	}

	/** The search tab's shake page, with a fix in the middle of 北京. */
	private static SearchActivity shakePageAtAFix() {
		MainActivity main = main();
		// The fix comes before the shake page opens, so a reshake finds a location; without it the
		// page shows the alert checked in shakingBeforeAFixSaysSo.
		locate(main, 39.9042, 116.4074);
		SearchActivity search = searchTab(main);
		search.findViewById(R.id.shake_icon).performClick();
		return search;
	}

	@Test
	public void searchTabComesFirstAndLeadsToTheOtherScreens() throws Exception {
		SearchActivity search = searchTab(main());
		// SearchActivity.cover is a static field and must point at this newest tab's view, not one
		// left from an earlier host.
		assertSame(search.findViewById(R.id.cover), SearchActivity.cover);
		int[] entries = { R.id.main_input_search, R.id.kuancan_Layout, R.id.activities, R.id.yp_layout };
		Class<?>[] screens = { SearchActivity_S.class, KuaicanActivity.class, WonderfulRecommendActivity.class,
				FilmMainActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// Each click is read back at once, and reading consumes the intent, so each round sees
			// only its own start. The i-th entry must open the i-th class.
			search.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(search).getComponent().getClassName());
		}
	}

	@Test
	public void reshakeGivesPicksNearTheFixAndOneOpensItsMerchant() throws Exception {
		SearchActivity search = shakePageAtAFix();
		// backIcon is static as well and must be shown once the shake page is open.
		assertEquals(View.VISIBLE, SearchActivity.backIcon.getVisibility());
		search.findViewById(R.id.reshake).performClick();
		final View picks = search.findViewById(R.id.shake_result3);
		// three picks of the chosen taste near the fix
		waitFor(() -> !text(picks.findViewById(R.id.yao_3), R.id.coupon_name).isEmpty());
		Set<String> names = new HashSet<String>();
		for (int id : new int[] { R.id.yao_1, R.id.yao_2, R.id.yao_3 }) {
			View pick = picks.findViewById(id);
			names.add(text(pick, R.id.coupon_name));
			assertTrue(text(pick, R.id.coupon_reason).startsWith("推荐理由："));
		}
		// Three distinct names prove the picks differ; a repeated coupon would leave two or one.
		assertEquals(3, names.size());
		// The count comes in its own reply, so it is awaited apart from the picks.
		waitFor(() -> text(search.getWindow().getDecorView(), R.id.shake_count).endsWith("人摇过"));

		picks.findViewById(R.id.yao_1).performClick();
		Intent detail = started(search);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first card opens the detail at position 0 with the shake extra set to true.
		assertEquals(0, detail.getIntExtra("position", -1));
		assertTrue(detail.getBooleanExtra("shake", false));
		// The list cached under coupon must report a total of three, the number of distinct picks.
		assertEquals(names.size(), ((AllResult) Cache.getCache("coupon")).total);
	}

	@Test
	public void successiveShakesShowTheirPicksWholeAndAreCounted() throws Exception {
		SearchActivity search = shakePageAtAFix();
		final TextView count = (TextView) search.findViewById(R.id.shake_count);
		waitFor(() -> count.getText().toString().endsWith("人摇过"));
		// Strips the suffix to get the number, so 12人摇过 gives 12 and the final check expects
		// 14人摇过.
		int before = Integer.parseInt(count.getText().toString().replace("人摇过", ""));
		// Both decks, shake_result and shake_result3, hold three cards each, and all six are
		// checked every round.
		View[] decks = { search.findViewById(R.id.shake_result), search.findViewById(R.id.shake_result3) };
		for (int shake = 0; shake < 2; shake++) {
			// A shake is refused while the previous one holds the lock, so each round waits for
			// the lock to be released.
			waitFor(() -> !ShakeHelper.lock);
			search.findViewById(R.id.reshake).performClick();
			// Waits until no card shows the R.drawable.store placeholder any more.
			waitFor(() -> picturesLoaded(decks));
			for (View deck : decks) {
				for (int id : new int[] { R.id.yao_1, R.id.yao_2, R.id.yao_3 }) {
					View card = deck.findViewById(id);
					ImageView image = (ImageView) card.findViewById(R.id.coupon_image);
					Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
					// Every card's current bitmap must still be live, not recycled.
					assertFalse(picture.isRecycled());
					// a picture that its card recycles on the next shake is not handed to another card
					if (image.getTag() == Tag.IMG_CHANGED) {
						for (SoftReference<Bitmap> cached : ImageCache.mSoftCache.values()) {
							assertNotSame(picture, cached.get());
						}
					}
					// Distance and price must fit their width on one line; hidden ones pass, as
					// Screens.showsAll allows.
					assertTrue(showsAll((TextView) card.findViewById(R.id.distance)));
					assertTrue(showsAll((TextView) card.findViewById(R.id.price)));
				}
			}
		}
		// every shake counts, whatever its taste, when the page is shown again
		SearchActivity again = searchTab(main());
		again.findViewById(R.id.shake_icon).performClick();
		final TextView counted = (TextView) again.findViewById(R.id.shake_count);
		// Both reshakes must be added to the earlier count, so 12 must become 14人摇过 on the freshly
		// opened page.
		waitFor(() -> counted.getText().toString().equals((before + 2) + "人摇过"));
	}

	/** Every card shows a picture from the server, no longer the placeholder. */
	private static boolean picturesLoaded(View[] decks) {
		for (View deck : decks) {
			for (int id : new int[] { R.id.yao_1, R.id.yao_2, R.id.yao_3 }) {
				ImageView image = (ImageView) deck.findViewById(id).findViewById(R.id.coupon_image);
				// A bitmap from the server was not made from a resource, so its id differs from
				// the placeholder's and the card counts as loaded.
				if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.store) {
					return false;
				}
			}
		}
		return true;
	}

	/** Only a jolt of more than 28 m/s² summed over the axes shakes. */
	@Test
	public void aJoltOfThePhoneShakesAGentleMoveDoesNot() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the page is built, so the page's listener registers on
		// it and gets the events sent below.
		shadow.addSensor(accelerometer);
		SearchActivity search = shakePageAtAFix();
		final View picks = search.findViewById(R.id.shake_result3);

		// Under the rule above, 9.8 + 3 + 2 = 14.8 is below 28, so this event must not shake.
		shadow.sendSensorEventToListeners(jolt(accelerometer, 9.8f, 3f, 2f));
		// An always-true condition runs one round of looper time, then returns, so a wrongly
		// started shake would have had its turn.
		waitFor(() -> true);
		assertEquals("", text(picks.findViewById(R.id.yao_1), R.id.coupon_name));

		// shakes count at least one second apart: let the last one of an earlier test pass
		Thread.sleep(1100);
		// 20 + 9.8 + 5 = 34.8 is over 28, so this event shakes and the first card gets a name.
		shadow.sendSensorEventToListeners(jolt(accelerometer, 20f, 9.8f, 5f));
		waitFor(() -> !text(picks.findViewById(R.id.yao_1), R.id.coupon_name).isEmpty());
	}

	private static SensorEvent jolt(Sensor accelerometer, float x, float y, float z) {
		// Both events carry the same timestamp of 1; only their values differ.
		return SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).setTimestamp(1).build();
	}

	@Test
	public void shakingBeforeAFixSaysSo() throws Exception {
		SearchActivity search = searchTab(main());
		search.findViewById(R.id.shake_icon).performClick();
		// There is no locate call, and the location was cleared in firstRunDone, so the reshake
		// shows the alert instead of picks.
		search.findViewById(R.id.reshake).performClick();
		assertEquals("还没有确定您所在的位置，请稍后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
				.toString());
	}

	@Test
	public void tipsComeAsTheUserTypesAndASearchIsKept() throws Exception {
		SearchActivity_S keyword = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity_S.class));
		final AutoCompleteTextView box = (AutoCompleteTextView) keyword.findViewById(R.id.actv);
		box.setText("麦");
		// Tips arrive from the server after the text changes; at least two are awaited before
		// reading.
		waitFor(() -> box.getAdapter() != null && box.getAdapter().getCount() >= 2);
		Set<Object> tips = new HashSet<Object>();
		for (int i = 0; i < box.getAdapter().getCount(); i++) {
			// Each tip is a map whose name entry is the text offered.
			tips.add(((Map<?, ?>) box.getAdapter().getItem(i)).get("name"));
		}
		assertTrue(tips.toString(), tips.contains("麦当劳") && tips.contains("麦霸KTV"));
		// One press of enter, down and up, is one search.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("麦", shadowOf(keyword).getNextStartedActivity().getStringExtra("keyword"));
		// A null here proves the up event did not start a second search.
		assertNull(shadowOf(keyword).getNextStartedActivity());

		box.setText("麦当劳");
		keyword.findViewById(R.id.searchImage).performClick();
		Intent results = shadowOf(keyword).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("麦当劳", results.getStringExtra("keyword"));
		// The default of 0 would show the extra was never set.
		assertEquals(1, results.getIntExtra("search_type", 0));
		// The word is also stored in the history database that
		// historyIsListedSearchedAgainAndCleared reads.
		assertTrue(new DataBaseUtil(keyword).open().selectAllData().contains("麦当劳"));
	}

	@Test
	public void resultsListTheCityMatchesAndOpenOne() throws Exception {
		SearchResultActivity results = open(new Intent(RuntimeEnvironment.getApplication(),
				SearchResultActivity.class).putExtra("keyword", "麦当劳").putExtra("search_type", 1));
		assertEquals("麦当劳", text(results.getWindow().getDecorView(), R.id.title_text));
		final ListView list = (ListView) results.findViewById(R.id.listview);
		// Done when at least one row is enabled and every row is, so no disabled row is left at
		// the end.
		waitFor(() -> rows(list) > 0 && list.getAdapter().getCount() == rows(list));
		for (int i = 0; i < rows(list); i++) {
			// Every match must be a 麦当劳 branch, its name followed by an opening bracket.
			assertTrue(text(row(list, i), R.id.coupon_name).startsWith("麦当劳("));
		}
		tapRow(list, 0);
		assertEquals(DetailActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void aSearchWithoutMatchesSaysSo() throws Exception {
		SearchResultActivity results = open(new Intent(RuntimeEnvironment.getApplication(),
				SearchResultActivity.class).putExtra("keyword", "没有这家店").putExtra("search_type", 1));
		final ListView list = (ListView) results.findViewById(R.id.listview);
		// No match shows as exactly one disabled row, and it is not the network-error row with its
		// retry button.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getView(0, null, list).findViewById(
				R.id.updatelist_networkerr_button) == null && !list.getAdapter().isEnabled(0));
		assertEquals(0, rows(list));
	}

	@Test
	public void whatIsHeardIsSearched() throws Exception {
		SearchActivity_S keyword = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity_S.class));
		// Primed before the click, so the voice button leads straight to a search for 火锅.
		RecognizerDialog.hear("火锅");
		keyword.findViewById(R.id.voiceImage).performClick();
		Intent results = shadowOf(keyword).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("火锅", results.getStringExtra("keyword"));

		// Heard in two parts: one search, for the whole of it.
		ArrayList<RecognizerResult> first = new ArrayList<RecognizerResult>();
		first.add(new RecognizerResult("烤"));
		// A result marked false is only kept; the one marked true ends it, and a single start
		// carries both parts as 烤鸭.
		keyword.onResults(first, false);
		ArrayList<RecognizerResult> last = new ArrayList<RecognizerResult>();
		last.add(new RecognizerResult("鸭"));
		keyword.onResults(last, true);
		assertEquals("烤鸭", shadowOf(keyword).getNextStartedActivity().getStringExtra("keyword"));
		assertNull(shadowOf(keyword).getNextStartedActivity());
	}

	@Test
	public void theAccelerometerIsHeardOnlyWhileTheAppIsInFront() throws Exception {
		ShadowSensorManager shadow = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.SENSOR_SERVICE));
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The listener is registered while resumed, gone after pause and back after resume.
		assertFalse(shadow.getListeners().isEmpty());
		controller.pause();
		assertTrue(shadow.getListeners().isEmpty());
		controller.resume();
		assertFalse(shadow.getListeners().isEmpty());
	}

	@Test
	public void historyIsListedSearchedAgainAndCleared() throws Exception {
		ActivityController<SearchActivity_S> controller = Robolectric.buildActivity(SearchActivity_S.class).setup();
		SearchActivity_S keyword = controller.get();
		((AutoCompleteTextView) keyword.findViewById(R.id.actv)).setText("火锅");
		keyword.findViewById(R.id.searchImage).performClick();
		// Consumes the result start, so the history clicks below are read on their own.
		shadowOf(keyword).getNextStartedActivity();
		controller.pause().resume();
		((AutoCompleteTextView) keyword.findViewById(R.id.actv)).setText("");
		ListView history = (ListView) keyword.findViewById(R.id.listView);
		// The saved word is listed first and the clear entry after it.
		assertEquals("火锅", history.getAdapter().getItem(0));
		assertEquals("删除所有记录", history.getAdapter().getItem(1));

		history.performItemClick(null, 0, 0);
		assertEquals("火锅", shadowOf(keyword).getNextStartedActivity().getStringExtra("keyword"));
		// The list is looked up again after each click in case the screen replaced it.
		history = (ListView) keyword.findViewById(R.id.listView);
		history.performItemClick(null, 1, 1);
		history = (ListView) keyword.findViewById(R.id.listView);
		assertEquals("暂无搜索记录", history.getAdapter().getItem(0));
		// After clearing, selectAllData gives null, not an empty result.
		assertNull(new DataBaseUtil(keyword).open().selectAllData());
	}
}
