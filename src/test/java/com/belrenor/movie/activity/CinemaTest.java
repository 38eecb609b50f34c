/*
 * Exercises the cinema screens against the stub server, with 上海 stored as the city before each
 * test. Flow helpers reset state, wait on conditions, tap rows and read the started intents and
 * row texts, and Gestures drives pulls, scrolls and private fields. The tests list cinemas by
 * district, then follow and unfollow from the list and from a cinema's own screen. They also open
 * a cinema's offers and screenings tabs, refresh a city with no cinemas, and page through followed
 * cinemas one at a time. Alert dialogs are confirmed through their positive button, and outcomes
 * are read from toasts or from list rows.
 */
package com.belrenor.movie.activity;

import static com.belrenor.movie.activity.Flow.open;
import static com.belrenor.movie.activity.Flow.rows;
import static com.belrenor.movie.activity.Flow.shown;
import static com.belrenor.movie.activity.Flow.started;
import static com.belrenor.movie.activity.Flow.tap;
import static com.belrenor.movie.activity.Flow.texts;
import static com.belrenor.movie.activity.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.Gestures;
import com.belrenor.android.view.PullToRefreshListView;
import com.belrenor.coupon.activity.R;
import com.belrenor.movie.bean.Cinema;
import com.belrenor.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Cinemas by district, following them, a cinema's offers and screenings. */
@RunWith(RobolectricTestRunner.class)
public class CinemaTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class; every screen below loads from it.
		StubServer.start();
	}

	@Before
	public void city() {
		// Flow is reset before the city is set, so each test starts from the same stored state
		// with 上海 chosen.
		Flow.fresh();
		SharePersistent.set("city_name", "上海", RuntimeEnvironment.getApplication());
	}

	/** The cinema-line tab, loaded. */
	private static ListView cinemas(CinemaLineActivity a) throws Exception {
		final ListView list = (ListView) a.findViewById(android.R.id.list);
		// The adapter is set only once the reply has arrived, so waiting on it means the list is
		// loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The row of the list that shows that text (the order follows the distance from the fix). */
	private static int row(ListView list, String text) {
		// Row texts are split on a bar followed by a newline, giving one entry per row whose index
		// can be tapped or long-pressed.
		String[] rows = rows(list).split("\\|\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(text)) {
				return i;
			}
		}
		// Fails the test with the missing text rather than returning an invalid row.
		throw new AssertionError(text + " not listed");
	}

	private static void answer(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog must carry exactly the expected question before its positive button
		// confirms it.
		assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A tab of the cinema screen, started with its tab's intent as the tab host does. */
	private static <T extends Activity> T tab(CinemaTabActivity cinema, String tag, String label, Class<T> type) {
		// Looks up the tab spec by tag through the shadow TabHost, checks its indicator label, and
		// builds the activity from the tab's own intent so it gets the extras the cinema screen
		// set.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(cinema.getTabHost())).getSpecByTag(tag));
		assertEquals(label, texts(spec.getIndicatorAsView()).trim());
		return Robolectric.buildActivity(type, spec.getContentAsIntent()).setup().get();
	}

	@After
	public void settle() throws Exception {
		Flow.settle();
	}

	@Test
	public void cinemasOfTheCityByDistrict() throws Exception {
		CinemaLineActivity a = Robolectric.buildActivity(CinemaLineActivity.class).setup().get();
		final ListView list = cinemas(a);
		// 上海 has three cinemas, and none of them is from 北京.
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(rows(list).contains("北京"));

		a.findViewById(R.id.area).performClick();
		AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
		// Finds 徐汇 in the district dialog; the index stays -1 if it is absent.
		int xuhui = -1;
		for (int i = 0; i < areas.getListView().getCount(); i++) {
			xuhui = "徐汇".equals(areas.getListView().getItemAtPosition(i)) ? i : xuhui;
		}
		shadowOf(areas).clickOnItem(xuhui);
		// Picking a district reloads the list down to its one cinema.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(rows(list).contains("徐汇"));

		tap(list, 0);
		Intent intent = started(CinemaTabActivity.class);
		// The tap passes its origin and the chosen cinema, whose id is 1005.
		assertEquals("cinema", intent.getStringExtra("from"));
		assertEquals("1005", ((Cinema) intent.getSerializableExtra("cinema")).getId());
	}

	@Test
	public void followedCinemasAreListedUntilUnfollowed() throws Exception {
		CinemaLineActivity line = Robolectric.buildActivity(CinemaLineActivity.class).setup().get();
		ListView list = cinemas(line);
		int jingan = row(list, "静安");
		// The long press is consumed, so no tap opens the cinema behind the dialog.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, jingan, jingan));
		answer("是否要关注该影院？");
		waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Following the same cinema again is answered with the already-followed toast instead of a
		// second success.
		list.getOnItemLongClickListener().onItemLongClick(list, null, jingan, jingan);
		answer("是否要关注该影院？");
		waitFor(() -> "您已经收藏过该影院".equals(ShadowToast.getTextOfLatestToast()));

		MyCinemaActivity mine = Robolectric.buildActivity(MyCinemaActivity.class).setup().get();
		final ListView followed = (ListView) mine.findViewById(android.R.id.list);
		waitFor(() -> followed.getAdapter() != null && rows(followed).contains("静安"));

		int row = row(followed, "静安");
		assertTrue(followed.getOnItemLongClickListener().onItemLongClick(followed, null, row, row));
		answer("是否要取消该影院的关注？");
		final TextView title = (TextView) mine.findViewById(R.id.title);
		// After unfollowing, either the empty title shows or the row disappears, depending on
		// whether other followed cinemas remain.
		waitFor(() -> "暂无关注影院".equals(title.getText().toString()) || !rows(followed).contains("静安"));
	}

	@Test
	public void cinemaShowsItsVouchersDealsAndScreenings() throws Exception {
		ListView list = cinemas(Robolectric.buildActivity(CinemaLineActivity.class).setup().get());
		tap(list, row(list, "黄浦"));
		CinemaTabActivity tab = open(CinemaTabActivity.class);
		final CinemaFavDetailActivity offers = tab(tab, "fav", "优惠信息", CinemaFavDetailActivity.class);
		final LinearLayout kinds = (LinearLayout) offers.findViewById(R.id.kinds_layout);
		// The offers tab builds two voucher kinds, one priced ￥36, and at least one deal.
		waitFor(() -> kinds.getChildCount() == 2);
		assertTrue(texts(kinds).contains("￥36"));
		final LinearLayout deals = (LinearLayout) offers.findViewById(R.id.group_layout);
		assertTrue(deals.getChildCount() > 0);

		final CinemaMovieShowActivity shows = tab(tab, "show", "放映信息", CinemaMovieShowActivity.class);
		final Gallery gallery = (Gallery) shows.findViewById(R.id.gallery);
		// The screenings gallery holds six films; selecting position 1 fills the film name.
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 6);
		gallery.setSelection(1);
		final TextView name = (TextView) shows.findViewById(R.id.film_name);
		waitFor(() -> name.getText().length() > 0);
		final GridView times = (GridView) shows.findViewById(R.id.main_GridView);
		// Choosing tomorrow fills the showtimes grid.
		shows.findViewById(R.id.tomorrow).performClick();
		assertTrue(times.getAdapter().getCount() > 0);

		shows.findViewById(R.id.checkyinxun_img).performClick();
		// The info image opens a dialog whose text names 赵明川, while the selected film stays 星港迷航.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("赵明川"));
		assertEquals("星港迷航", name.getText().toString());
	}

	@Test
	public void followFromTheCinemaItself() throws Exception {
		ListView list = cinemas(Robolectric.buildActivity(CinemaLineActivity.class).setup().get());
		tap(list, row(list, "徐汇"));
		CinemaTabActivity tab = open(CinemaTabActivity.class);
		// The follow button on the cinema screen follows it directly, with no confirming dialog.
		tab.findViewById(R.id.my_cinema).performClick();
		waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
		MyCinemaActivity mine = Robolectric.buildActivity(MyCinemaActivity.class).setup().get();
		final ListView followed = (ListView) mine.findViewById(android.R.id.list);
		waitFor(() -> followed.getAdapter() != null);
		// The followed list shows the cinema by the same title its screen displays.
		assertTrue(rows(followed).contains(((TextView) tab.findViewById(R.id.title_text)).getText()));
	}

	@Test
	public void aRefreshThatFindsNoCinemasStopsSpinning() throws Exception {
		// 成都 has no cinemas: a 暂无数据 toast follows, and a pull-to-refresh must still finish.
		SharePersistent.set("city_name", "成都", RuntimeEnvironment.getApplication());
		CinemaLineActivity a = Robolectric.buildActivity(CinemaLineActivity.class).setup().get();
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(Gestures.refresh((PullToRefreshListView) a.findViewById(R.id.mlistview)));
	}

	@Test
	public void followedCinemasPageOnAndARefreshStartsAgain() throws Exception {
		// A phone that follows nothing yet.
		SharePersistent.set("device_id", "imei" + System.nanoTime(), RuntimeEnvironment.getApplication());
		MyCinemaActivity mine = Robolectric.buildActivity(MyCinemaActivity.class).setup().get();
		final TextView title = (TextView) mine.findViewById(R.id.title);
		waitFor(() -> "暂无关注影院".equals(title.getText().toString()));
		final ListView followed = (ListView) mine.findViewById(android.R.id.list);
		// A scroll before any cinema came, and a refresh that finds none.
		Gestures.scrollStops(followed);
		final PullToRefreshListView view = (PullToRefreshListView) mine.findViewById(R.id.mlistview);
		waitFor(Gestures.refresh(view));

		ListView line = cinemas(Robolectric.buildActivity(CinemaLineActivity.class).setup().get());
		for (String district : new String[] {"徐汇", "黄浦"}) {
			int row = row(line, district);
			line.getOnItemLongClickListener().onItemLongClick(line, null, row, row);
			answer("是否要关注该影院？");
			waitFor(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing toasts makes the next pass wait for its own success toast, not the previous
			// one.
			ShadowToast.reset();
		}

		// One cinema a page: the next page adds to the first, and a refresh starts from page 1.
		Gestures.field(mine, "pagenum").setInt(mine, 1);
		Gestures.pull(view);
		waitFor(() -> shown(followed) == 1);
		View next = ((View) Gestures.field(mine, "footView").get(mine)).findViewById(R.id.next_page);
		next.performClick();
		waitFor(() -> shown(followed) == 2);
		// A pull starts again from page 1, dropping back to one row before the next page adds the
		// second.
		Gestures.pull(view);
		waitFor(() -> shown(followed) == 1);
		next.performClick();
		waitFor(() -> shown(followed) == 2);
		assertTrue(rows(followed).contains("徐汇") && rows(followed).contains("黄浦"));
	}
}
