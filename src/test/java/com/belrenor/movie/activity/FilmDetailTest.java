/*
 * Exercises the film screens against the stub server, with 北京 as the city and no logged-in
 * customer before each test. One helper opens a now-showing film from the list, and others wait
 * for a pull-to-refresh to end and check that repeated next-page taps add one page. The tests
 * cover a film's intro, reviews and stills, the upcoming countdown, and the cinemas showing a film
 * by price and district. They also cover empty cities, paging with shrunken page sizes, letting go
 * of gallery posters, and reading and writing reviews once logged in.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrenor.android.persistent.SharePersistent;
import com.belrenor.android.view.Gestures;
import com.belrenor.android.view.PullToRefreshListView;
import com.belrenor.coupon.activity.LoginActivity;
import com.belrenor.coupon.activity.R;
import com.belrenor.server.CouponData;
import com.belrenor.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A film's intro, reviews and stills, its cinemas by price, reading and writing reviews. */
@RunWith(RobolectricTestRunner.class)
public class FilmDetailTest {

	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void city() {
		// Clearing customer_id starts every test logged out; the review test logs in by setting
		// it.
		Flow.fresh();
		app = RuntimeEnvironment.getApplication();
		SharePersistent.set("city_name", "北京", app);
		SharePersistent.set("customer_id", null, app);
	}

	/** Opens the now-showing film at that row, as the film list does. */
	private FilmDetailActivity film(int row) throws Exception {
		// Builds the now-showing list, waits for its adapter, taps the row and opens the film
		// screen the tap started.
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		final ListView list = (ListView) films.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		tap(list, row);
		return open(FilmDetailActivity.class);
	}

	@After
	public void settle() throws Exception {
		Flow.settle();
	}

	@Test
	public void filmShowsIntroReviewsAndStills() throws Exception {
		final FilmDetailActivity a = film(0);
		final TextView intro = (TextView) a.findViewById(R.id.filmintro);
		// The intro is filled asynchronously, so the test waits for its opening text before
		// checking the title.
		waitFor(() -> intro.getText().toString().startsWith("边城少年"));
		assertEquals("长河落日", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
		final ListView reviews = (ListView) a.findViewById(R.id.mlistview);
		waitFor(() -> rows(reviews).contains("结尾哭得稀里哗啦"));

		// The stills button loads one row of four images.
		a.findViewById(R.id.jz_btn).performClick();
		final LinearLayout stills = (LinearLayout) a.findViewById(R.id.detail_photo_item);
		waitFor(() -> stills.getChildCount() == 1 && ((LinearLayout) stills.getChildAt(0)).getChildCount() == 4);
		((LinearLayout) stills.getChildAt(0)).getChildAt(2).findViewById(R.id.image).performClick();
		PhotosGalleryActivity photos = open(PhotosGalleryActivity.class);
		assertEquals("长河落日", ((TextView) photos.findViewById(R.id.title_text)).getText().toString());
		android.widget.Gallery gallery = (android.widget.Gallery) photos.findViewById(R.id.gallery);
		assertEquals(4, gallery.getAdapter().getCount());
		// the stills join their row as they load, so the tapped one is found by its place in the list
		assertEquals(photos.getIntent().getIntExtra("position", -1), gallery.getSelectedItemPosition());
	}

	@Test
	public void upcomingFilmCountsItsDays() throws Exception {
		UpComeActivity films = Robolectric.buildActivity(UpComeActivity.class).setup().get();
		final ListView list = (ListView) films.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Row 1 of the upcoming list opens a film due in 12 days.
		tap(list, 1);
		FilmDetailActivity_U a = open(FilmDetailActivity_U.class);
		assertTrue(texts(a).contains("距离上映还有 12 天"));
		final TextView intro = (TextView) a.findViewById(R.id.filmintro);
		waitFor(() -> intro.getText().length() > 0);
	}

	@Test
	public void cinemasOfTheFilmByDistancePriceAndDistrict() throws Exception {
		film(0).findViewById(R.id.checkprice_layout).performClick();
		CinemasPriceActivity a = open(CinemasPriceActivity.class);
		assertEquals("长河落日", ((TextView) a.findViewById(R.id.film_name)).getText().toString());
		final ListView list = (ListView) a.findViewById(R.id.mlistview);
		// The film plays at two cinemas near the fix; 星光影城东城店 is not one of them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertFalse(rows(list).contains("星光影城东城店"));

		a.findViewById(R.id.sortby_price).performClick();
		// Sorting by price keeps the same two cinemas.
		waitFor(() -> list.getAdapter().getCount() == 2);

		a.findViewById(R.id.select_area).performClick();
		AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
		int west = -1;
		// Finds 西城 in the district dialog; the index stays -1 if it is absent.
		for (int i = 0; i < areas.getListView().getCount(); i++) {
			west = "西城".equals(areas.getListView().getItemAtPosition(i)) ? i : west;
		}
		shadowOf(areas).clickOnItem(west);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(rows(list).contains("西城"));

		tap(list, 0);
		// Tapping a cinema passes the film's id, 101, to the cinema screen.
		assertEquals("101", started(CinemaTabActivity.class).getStringExtra("filmid"));
	}

	/** A film list's pull-down, from its top, and its end once the reply is in. */
	private static void refreshEnds(android.app.Activity a) throws Exception {
		// Gestures.refresh pulls the list from its top and returns the condition that the refresh
		// has ended, which waitFor polls.
		waitFor(Gestures.refresh((PullToRefreshListView) a.findViewById(R.id.mlistview)));
	}

	/**
	 * The footer's next page asked for twice before it comes, so it comes twice; then the page
	 * after it: the list goes from rows to then, and on to all.
	 */
	private static void nextPageTwiceThenOnce(View next, final ListView list, int then, int all) throws Exception {
		// Two taps before the reply must add only one page: with a page size of 3 films, the list
		// goes from 3 to 6, not 9.
		next.performClick();
		next.performClick();
		waitFor(() -> shown(list) == then);
		// Waits and idles the looper so that a duplicate reply, if one were sent, would land
		// before the final count.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// A third tap then adds the rest: 6 to 8 films, and for cinemas 2 to 3.
		next.performClick();
		waitFor(() -> shown(list) == all);
	}

	@Test
	public void filmListsOfACityWithoutFilmsScrollAndRefresh() throws Exception {
		// 成都 has no films, so both list screens show the empty toast and must still finish a
		// refresh.
		SharePersistent.set("city_name", "成都", app);
		for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(FilmActivity.class, UpComeActivity.class)) {
			android.app.Activity a = Robolectric.buildActivity(screen).setup().get();
			// A scroll before any film came.
			Gestures.scrollStops((ListView) a.findViewById(android.R.id.list));
			waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toast makes the second screen wait for its own empty toast.
			ShadowToast.reset();
			refreshEnds(a);
		}
	}

	@Test
	public void filmPagesComeOnceEachAndTheFooterOffersTheNext() throws Exception {
		FilmActivity films = Robolectric.buildActivity(FilmActivity.class).setup().get();
		final ListView list = (ListView) films.findViewById(android.R.id.list);
		// Six films load on the first page before the page size is shrunk.
		waitFor(() -> shown(list) == 6);
		// Three films a page, from page 1 again.
		Gestures.field(films, "pagenum").setInt(films, 3);
		refreshEnds(films);
		waitFor(() -> shown(list) == 3);
		View footer = (View) Gestures.field(films, "footView").get(films);
		// While idle, the footer shows its more text and hides the loading indicator.
		assertEquals(View.VISIBLE, footer.findViewById(R.id.more_text).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.loading).getVisibility());
		nextPageTwiceThenOnce(footer.findViewById(R.id.next_page), list, 6, 8);

		ActivityController<UpComeActivity> controller = Robolectric.buildActivity(UpComeActivity.class).setup();
		UpComeActivity upcoming = controller.get();
		final ListView soon = (ListView) upcoming.findViewById(android.R.id.list);
		waitFor(() -> shown(soon) == 4);
		// The upcoming list has four films; a page size of 2 leaves two after the refresh.
		Gestures.field(upcoming, "pagenum").setInt(upcoming, 2);
		refreshEnds(upcoming);
		waitFor(() -> shown(soon) == 2);
		footer = (View) Gestures.field(upcoming, "footView").get(upcoming);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.more_text).getVisibility());
		assertEquals(View.GONE, footer.findViewById(R.id.loading).getVisibility());
		// Back from a film's page: the list goes on from where it was.
		controller.pause().resume();
		footer.findViewById(R.id.next_page).performClick();
		waitFor(() -> shown(soon) == 4);
	}

	@Test
	public void postersFarFromTheOneInViewAreLetGo() throws Exception {
		final FilmGalleryActivity a = Robolectric.buildActivity(FilmGalleryActivity.class,
				new android.content.Intent(app, FilmGalleryActivity.class).putExtra("type", "1")).setup().get();
		final android.widget.Gallery gallery = (android.widget.Gallery) a.findViewById(R.id.image_wall_gallery);
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 8);
		// Asking for each view makes every one of the eight posters load into dataCache.
		for (int i = 0; i < 8; i++) {
			gallery.getAdapter().getView(i, null, gallery);
		}
		waitFor(() -> a.dataCache.size() == 8);
		// In view around the fourth: the posters far on either side are let go, the last one too.
		gallery.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.dataCache.toString(), a.dataCache.containsKey(0) || a.dataCache.containsKey(7));
	}

	@Test
	public void aCinemaPageAskedForTwiceSkipsNoPage() throws Exception {
		// The second film plays at three cinemas.
		film(1).findViewById(R.id.checkprice_layout).performClick();
		CinemasPriceActivity a = open(CinemasPriceActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.mlistview);
		waitFor(() -> shown(list) == 3);
		// One cinema a page, from page 1 again.
		Gestures.field(a, "pagenum").setInt(a, 1);
		a.findViewById(R.id.sortby_price).performClick();
		waitFor(() -> shown(list) == 1);
		nextPageTwiceThenOnce(((View) Gestures.field(a, "footView").get(a)).findViewById(R.id.next_page), list, 2, 3);
	}

	@Test
	public void reviewsAreReadByAllAndWrittenOnceLoggedIn() throws Exception {
		final FilmDetailActivity detail = film(1);
		detail.findViewById(R.id.comment).performClick();
		CommentListActivity reviews = open(CommentListActivity.class);
		final ListView list = (ListView) reviews.findViewById(R.id.mlistview);
		waitFor(() -> rows(list).contains("特效"));

		// While logged out, writing a review opens the login screen instead of the review form.
		reviews.findViewById(R.id.comment).performClick();
		assertNotNull(started(LoginActivity.class));
		assertNull(started(IssueCommentActivity.class));

		// Adds a uniquely named user to the stub server's data, and storing its id as customer_id
		// logs that user in.
		JSONObject user = CouponData.get().addUser(new JSONObject().put("customername", "影评人" + System.nanoTime()));
		SharePersistent.set("customer_id", user.getString("id"), app);
		reviews.findViewById(R.id.comment).performClick();
		IssueCommentActivity write = open(IssueCommentActivity.class);
		// Submitting an empty review is refused with a toast and sends nothing.
		write.findViewById(R.id.do_submit).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) write.findViewById(R.id.content_et)).setText("配乐很棒");
		((RatingBar) write.findViewById(R.id.edit_ratingBar)).setRating(4);
		write.findViewById(R.id.do_submit).performClick();
		// A successful post is confirmed by a dialog, not a toast.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "评论成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		detail.findViewById(R.id.comment).performClick();
		final ListView again = (ListView) open(CommentListActivity.class).findViewById(R.id.mlistview);
		// The new review is listed first, with its row starting with the author's name and a
		// newline.
		waitFor(() -> rows(again).startsWith(user.getString("customername") + "\n"));
		assertTrue(rows(again).contains("配乐很棒"));
	}
}
