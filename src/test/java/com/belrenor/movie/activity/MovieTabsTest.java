/*
 * Robolectric tests of FilmMainActivity, a host whose tabs are child activities looked up by id
 * through its LocalActivityManager. Each test reaches the host as a user does, through the search
 * page's movie entry, and builds it from the intent that click started. Tab-bar clicks then swap
 * the child, and the tests wait for its list or gallery to fill from StubServer before checking
 * texts. The ids used here are subActivity3 for now showing, 2 for cinemas, 4 for upcoming, 5 for
 * orders, 6 and 7 for the two poster galleries, and 8 for my cinema.
 */
package com.belrenor.movie.activity;

import static com.belrenor.movie.activity.Flow.open;
import static com.belrenor.movie.activity.Flow.rows;
import static com.belrenor.movie.activity.Flow.started;
import static com.belrenor.movie.activity.Flow.tap;
import static com.belrenor.movie.activity.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Gallery;
import android.widget.ListView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.MainActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.coupon.activity.SearchActivity;
import com.belrenor.coupon.util.StringUtils;
import com.belrenor.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The movie section's tabs and its now-showing and upcoming films. */
@RunWith(RobolectricTestRunner.class)
public class MovieTabsTest {

	/**
	 * Kept so a test can pause and resume the host; main is the activity the tests click on.
	 */
	private ActivityController<FilmMainActivity> tabs;
	private FilmMainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** The start chose 北京; the search page's movie entry opens the section. */
	@Before
	public void openSection() {
		Flow.fresh();
		// Stored before any screen is built, since tabsShowTheirScreens expects the cinema tab to
		// hold no 上海 cinema.
		SharePersistent.set("city_name", "北京", RuntimeEnvironment.getApplication());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.yp_layout).performClick();
		// The search page only starts the host. Building the host from that intent gives it the
		// extras the click set.
		tabs = Robolectric.buildActivity(FilmMainActivity.class, started(FilmMainActivity.class)).setup();
		main = tabs.get();
	}

	private Activity child(String id) {
		// Returns null until the tab with that id has been shown, so tests click the tab before
		// looking it up.
		return main.getLocalActivityManager().getActivity(id);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	@After
	public void settle() throws Exception {
		Flow.settle();
	}

	@Test
	public void tabsShowTheirScreens() throws Exception {
		// The now-showing tab is the one open when the host starts, so it needs no click.
		final ListView films = list(child("subActivity3"));
		waitFor(() -> films.getAdapter() != null);
		assertTrue(rows(films).contains("长河落日"));

		main.findViewById(R.id.youhui_layout).performClick();
		final ListView cinemas = list(child("subActivity2"));
		waitFor(() -> cinemas.getAdapter() != null);
		assertTrue(rows(cinemas).contains("星光影城东城店"));
		// Cinemas of other cities must stay out of this list.
		assertFalse(rows(cinemas).contains("上海"));

		main.findViewById(R.id.tuan_layout).performClick();
		final ListView upcoming = list(child("subActivity4"));
		waitFor(() -> upcoming.getAdapter() != null);
		assertTrue(rows(upcoming).contains("云端少年"));
		assertFalse(rows(upcoming).contains("长河落日"));

		main.findViewById(R.id.my_layout).performClick();
		assertTrue(child("subActivity5") instanceof MovieOrdersActivity);

		main.findViewById(R.id.around_layout).performClick();
		assertNotNull(started(MainActivity.class));
		// The around tab leaves the section: it starts MainActivity and finishes the host.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aMovieScreensBottomBarBringsTheTabsBackOnItsTab() throws Exception {
		final ListView films = list(child("subActivity3"));
		waitFor(() -> films.getAdapter() != null);
		tap(films, 0);
		FilmDetailActivity detail = open(FilmDetailActivity.class);
		// Paused because the detail screen now covers the host, so the resume below can stand for
		// the return.
		tabs.pause();
		detail.findViewById(R.id.upcome_movie).performClick();
		Intent back = started(FilmMainActivity.class);
		// the tabs already run: the one in the task comes back rather than a new one on now showing
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// Resuming the same controller stands for that return. The host must come back on the
		// upcoming tab the detail screen asked for, with that tab's gallery toggle shown.
		tabs.resume();
		assertTrue(child("subActivity4") instanceof UpComeActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mGalleryModel1).getVisibility());
	}

	@Test
	public void menuLogsOutAndTheOrdersTabAsksToLogIn() throws Exception {
		// A stored customer makes the orders tab load that user's orders and hide its login
		// button.
		SharePersistent.set("customer_id", "1", RuntimeEnvironment.getApplication());
		main.findViewById(R.id.my_layout).performClick();
		final MovieOrdersActivity orders = (MovieOrdersActivity) child("subActivity5");
		final ListView paid = (ListView) orders.findViewById(R.id.all_orders_list);
		waitFor(() -> rows(paid).contains("家通用兑换券"));
		assertEquals(View.GONE, orders.findViewById(R.id.login_btn).getVisibility());

		// The menu item at index 2 logs out while a customer is stored. Once no customer is
		// stored, the same item starts LoginActivity instead. The wait in between lets the orders
		// tab show its login button first.
		shadowOf(main).clickMenuItem(2);
		assertTrue(StringUtils.isEmpty(SharePersistent.get("customer_id")));
		waitFor(() -> orders.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
		shadowOf(main).clickMenuItem(2);
		assertNotNull(started(LoginActivity.class));
	}

	@Test
	public void togglesSwitchListGalleryAndCinemas() throws Exception {
		// Switching now showing to posters shows the toggle back to the list. It also fills a
		// gallery with all 8 films, the total that ThreadMangerTest's film list reports.
		main.findViewById(R.id.mGalleryModel).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mlistModel).getVisibility());
		final Gallery gallery = (Gallery) child("subActivity6").findViewById(R.id.image_wall_gallery);
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 8);

		// The upcoming toggle opens its own gallery, with 4 films.
		main.findViewById(R.id.mGalleryModel1).performClick();
		final Gallery upcoming = (Gallery) child("subActivity7").findViewById(R.id.image_wall_gallery);
		waitFor(() -> upcoming.getAdapter() != null && upcoming.getAdapter().getCount() == 4);

		main.findViewById(R.id.youhui_layout).performClick();
		// My cinema belongs to the cinema tab; opening it must show the all_cinemas view.
		main.findViewById(R.id.my_cinema).performClick();
		assertTrue(child("subActivity8") instanceof MyCinemaActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.all_cinemas).getVisibility());
	}

	@Test
	public void upcomingPostersSurviveItsListAndPosterToggles() throws Exception {
		main.findViewById(R.id.tuan_layout).performClick();
		final ListView upcoming = list(child("subActivity4"));
		// Waits until some row holds a loaded poster rather than the movie_loading placeholder.
		waitFor(() -> posters(upcoming).size() > 0);
		main.findViewById(R.id.mGalleryModel1).performClick();
		main.findViewById(R.id.mlistModel1).performClick();
		// Back from posters, the list may belong to a new child, so it is found through the
		// current activity.
		final ListView again = list(main.getLocalActivityManager().getCurrentActivity());
		waitFor(() -> posters(again).size() > 0);
		// Leaving through another tab and coming back must not recycle the first list's bitmaps; a
		// recycled one fails the loop below.
		main.findViewById(R.id.search_layout).performClick();
		main.findViewById(R.id.tuan_layout).performClick();
		waitFor(() -> posters(upcoming).size() > 0);
		for (Bitmap poster : posters(upcoming)) {
			assertFalse(poster.isRecycled());
		}
	}

	/** The posters that the list's rows show, once loaded. */
	private static List<Bitmap> posters(ListView list) {
		List<Bitmap> found = new ArrayList<Bitmap>();
		// Only rows laid out as list children count, not every adapter row. An icon still showing
		// movie_loading is skipped, and a loaded one must be a BitmapDrawable or the cast throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.icon);
			if (icon != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.movie_loading) {
				found.add(((BitmapDrawable) icon.getDrawable()).getBitmap());
			}
		}
		return found;
	}

	@Test
	public void nowShowingPagesAndOpensAFilm() throws Exception {
		final FilmActivity films = (FilmActivity) child("subActivity3");
		final ListView list = list(films);
		waitFor(() -> list.getAdapter() != null);
		// Page one holds 6 of the 8 films, so a next-page footer follows them at position 6. Its
		// click loads the other 2, giving 6 + 2 = 8 rows, and with every film shown the footer
		// goes.
		assertEquals(1, list.getFooterViewsCount());
		list.getAdapter().getView(6, null, list).findViewById(R.id.next_page).performClick();
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals(0, list.getFooterViewsCount());

		tap(list, 0);
		// The tap starts the detail screen with the film's name and id as extras.
		Intent intent = started(FilmDetailActivity.class);
		assertEquals("长河落日", intent.getStringExtra("filmname"));
		assertEquals("101", intent.getStringExtra("id"));
	}

	@Test
	public void upcomingOpensAFilmWithItsDays() throws Exception {
		main.findViewById(R.id.tuan_layout).performClick();
		final ListView list = list(child("subActivity4"));
		waitFor(() -> list.getAdapter() != null);
		tap(list, 0);
		// Upcoming films open FilmDetailActivity_U, which also gets the days extra.
		Intent intent = started(FilmDetailActivity_U.class);
		assertEquals("云端少年", intent.getStringExtra("filmname"));
		assertEquals("5", intent.getStringExtra("days"));
	}
}
