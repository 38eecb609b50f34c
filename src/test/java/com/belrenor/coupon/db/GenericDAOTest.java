/*
 * Checks the data access object's city, district and category lookups and its favourites store,
 * using the application context under Robolectric. The first test reads the static city list and
 * then asks one instance for districts and categories. The second test saves, finds, counts, lists
 * and deletes favourites of two types through one instance, and shows that the types are kept
 * apart.
 */
package com.belrenor.coupon.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrenor.protocol.json.CouponDetail;
import com.belrenor.protocol.json.DetailRef;
import com.belrenor.protocol.json.Ticket;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenericDAOTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void citiesDistrictsAndCategoriesComeFromTheRawFiles() {
		// The list is initialised twice yet holds 5 cities below, so a repeated call must not
		// append the cities again.
		GenericDAO.initCityList(ctx);
		GenericDAO.initCityList(ctx);
		assertEquals(5, GenericDAO.list.size());
		GenericDAO.City first = GenericDAO.list.get(0);
		assertEquals("北京", first.name);
		assertEquals(39.9042, first.lat, 1e-6);

		GenericDAO dao = GenericDAO.getInstance(ctx);
		assertEquals(Arrays.asList("全部区域", "黄浦", "徐汇", "静安", "浦东新"),
				dao.getDistricts_Cinema("上海"));
		// A null city still yields the leading all-areas entry, with no districts after it.
		assertEquals(Arrays.asList("全部区域"), dao.getDistricts_Cinema(null));

		List<Category> top = dao.listCategories();
		assertEquals(3, top.size());
		assertEquals("口味", top.get(1).name);
		// Given a parent, listCategories returns that parent's children: the second top-level
		// entry has four, and the first of them has id 21.
		List<Category> tastes = dao.listCategories(top.get(1));
		assertEquals(4, tastes.size());
		assertEquals(21, tastes.get(0).id);
		assertEquals("川菜", tastes.get(0).name);
	}

	@Test
	public void favouriteIsSavedFoundListedCountedAndDeleted() {
		GenericDAO dao = GenericDAO.getInstance(ctx);
		Ticket ticket = new Ticket();
		ticket.id = 301;
		ticket.title = "双人套餐";
		CouponDetail shop = new CouponDetail();
		shop.id = "12";
		shop.name = "小馆";

		// containsFav matches on both type and item, so the same ticket saved as type 4 is not
		// found as type 2.
		assertFalse(dao.containsFav(4, ticket));
		dao.saveFav(4, ticket);
		dao.saveFav(1, shop);
		assertTrue(dao.containsFav(4, ticket));
		assertFalse(dao.containsFav(2, ticket));
		assertEquals(1, dao.getFavCountByType(4));
		// The shop saved with type 1 is what getStoreCount counts and what listFavsOfStore
		// returns.
		assertEquals(1, dao.getStoreCount());

		List<DetailRef> refs = dao.listFavs(4);
		assertEquals(1, refs.size());
		// The listed entry rebuilds the stored detail as a Ticket and keeps its type, so the cast
		// and the field checks both hold.
		Ticket saved = (Ticket) refs.get(0).detail;
		assertEquals("双人套餐", saved.title);
		assertEquals(4, refs.get(0).type);
		List<DetailRef> store = dao.listFavsOfStore();
		assertEquals("小馆", ((CouponDetail) store.get(0).detail).name);

		// Deletion uses the database id carried by the listed copy, not the ticket's own id 301,
		// and it leaves the type 1 favourite in place.
		dao.deleteFav(saved.getDBId());
		assertFalse(dao.containsFav(4, ticket));
		assertEquals(0, dao.getFavCountByType(4));
		assertEquals(1, dao.getStoreCount());
	}
}
