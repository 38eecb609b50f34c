/*
 * Tests ThreadManger.exeTask end to end against StubServer, with no screen involved. run hands it
 * a callback that records the result and the task id, then drains the main looper until that
 * callback has run. The tests page through the city's film list, place an order and find it among
 * the customer's unpaid orders, send a post with no form, and check how failures reach the
 * callback.
 */
package com.belrenor.movie.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrenor.movie.bean.Film;
import com.belrenor.movie.bean.Order;
import com.belrenor.movie.bean.Orders;
import com.belrenor.movie.bean.OrdersItem;
import com.belrenor.movie.bean.RequestState;
import com.belrenor.movie.common.APIConstants;
import com.belrenor.movie.common.ResultData;
import com.belrenor.movie.common.ThreadCallBack;
import com.belrenor.server.StubServer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests sent through ThreadManger to the replacement server, parsed by ParseManger, reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class ThreadMangerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** Runs one task as the screens do and returns what its callback got on the main thread. */
	private static ResultData run(int taskId, HashMap<String, String> params, String url) throws Exception {
		// Index 0 holds the result and index 1 the task id; an array is used because the anonymous
		// callback can only capture final locals.
		final Object[] got = new Object[2];
		ThreadCallBack callBack = new ThreadCallBack() {
			@Override
			public void onCallbackFromThread(ResultData resultData, int id) {
				got[0] = resultData;
				got[1] = id;
			}
		};
		ThreadManger.exeTask(callBack, taskId, params, url, false, RuntimeEnvironment.getApplication());
		// Polls on the id, not the result, since a failed request delivers a null result. 500
		// rounds of 20 ms give about 10 seconds.
		for (int i = 0; i < 500 && got[1] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the callback never ran, got[1] is still null and this assertion fails the test.
		assertEquals(taskId, got[1]);
		return (ResultData) got[0];
	}

	@Test
	public void filmListPagesThroughTheCitysFilms() throws Exception {
		// With a page size of 6 and 8 films in the city, page 2 holds 8 − 6 = 2 films and page 1
		// the first 6.
		String url = APIConstants.URl + "flist/v1?p=2&s=6&type=1&c=" + URLEncoder.encode("北京", "UTF-8");
		ResultData<Film> page2 = run(1, null, url);
		ResultData<Film> page1 = run(1, null, url.replace("p=2", "p=1"));
		assertEquals(8, page2.getTotal());
		assertEquals(6, page1.getArrayList().size());
		assertEquals(2, page2.getArrayList().size());
		assertFalse(page1.getArrayList().containsAll(page2.getArrayList()));
		Film film = page1.getArrayList().get(0);
		assertEquals("长河落日", film.getFilmName());
		assertTrue(Float.parseFloat(film.getScore()) > 0);
		assertEquals("35", film.getPrice());
	}

	@Test
	public void placedOrderIsListedUnpaid() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kindid", "301");
		params.put("num", "2");
		params.put("mobile", "13912345678");
		params.put("type", null);
		params.put("cinemaid", "1001");
		params.put("customerid", "7");
		// Task 6 places the order: kind 301 costs 35 each, so 2 cost 70.
		Order order = (Order) run(6, params, APIConstants.FILMORDER_URL).getArrayList().get(0);
		assertEquals(0, order.getCode());
		assertEquals(70, order.getAmount());

		// Task 9 with type=0 lists unpaid orders. The total of 1 holds only while no other test
		// places orders for customer 7.
		ResultData<Orders> unpaid = run(9, null, APIConstants.GETMOVIE_ORDERS + "?&type=0&customerid=7&from=1&size=8");
		Orders orders = unpaid.getArrayList().get(0);
		assertEquals(1, orders.total);
		OrdersItem item = orders.list.get(0);
		assertEquals(order.getId(), item.getId());
		assertEquals(order.getOrderno(), item.getOrderno());
		assertEquals("未支付", item.getStatus());
		// Task 8 with type=1 lists paid orders, which must stay empty.
		assertEquals(0, ((Orders) run(8, null, APIConstants.GETMOVIE_ORDERS + "?&type=1&customerid=7&from=1&size=8")
				.getArrayList().get(0)).total);
	}

	@Test
	public void postWithoutFormIsSent() throws Exception {
		// Passing no params map sends the post without a form; code 0 is the same code the placed
		// order returns.
		ResultData result = run(42, null, APIConstants.DELETE_MARKHISTORY + "?cid=1");
		assertEquals(0, ((RequestState) result.getArrayList().get(0)).getCode());
	}

	@Test
	public void failedRequestsReachTheScreensAsNullOrWithoutList() throws Exception {
		// An unknown path reaches the callback as a null result.
		assertNull(run(1, null, APIConstants.URl + "nosuch/v1?p=1"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("kindid", "301");
		params.put("num", "2");
		params.put("mobile", "123");
		params.put("customerid", "7");
		// A mobile the server refuses still yields a result, but one with no list.
		ResultData refused = run(6, params, APIConstants.FILMORDER_URL);
		assertNotNull(refused);
		assertNull(refused.getArrayList());
	}
}
