/*
 * Feeds SystemOrderChecker queued orders whose pay status is set on the stub server, and checks
 * which it drops, retries, keeps and reports. order commits a purchase through the real bill
 * endpoint so the server knows the order id, then sets that order's status. queue reads the
 * checker's private list by reflection, because the asserts need the queue itself. Failed orders
 * reach the game through onQueryingFinished, collected in reports.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvabex.android.sdk.android.JsonUtils;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.Http;
import com.galvabex.android.sdk.model.Billing;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class SystemOrderCheckerTest {
	private ActivityKernel activity;
	private FireflyService service;
	private final List<Result> reports = new ArrayList<Result>();

	@Before
	public void startApp() throws Exception {
		activity = Host.startApp();
		service = activity.getFireflyService();
		service.setCallback(activity, service.new Callback() {
			@Override
			public void onQueryingFinished(Result result, List<Billing> billings) {
				reports.add(result);
			}
		});
	}

	/** Commits a Google Play purchase at the bill server, as the SDK does, and gives the order the status. */
	private String order(int payStatus) throws Exception {
		JSONObject params = new JSONObject().put("productId", "gem")
				.put(Constant.SIGNED_DATA, new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).toString());
		String reply = Http.http_post(FireflyPreferences.single(activity).optString(Config.BILL_BASE_URI),
				JsonUtils.getRequestJSON("inGooglePurchaseJson", params).toString());
		String orderId = new JSONObject(reply).getJSONObject("returnObjs").getString("orderId");
		// The server replies with its own order id, which is the one the status is set on and the
		// checker queries.
		Host.server().setPayStatus(orderId, payStatus);
		return orderId;
	}

	private static JSONObject queued(String orderId) throws Exception {
		// A queue entry as the checker takes it: the order id and a price, with no retrycount yet.
		return new JSONObject().put("orderid", orderId).put("price", 0);
	}

	private static JSONArray queue(SystemOrderChecker checker) {
		try {
			Field list = SystemOrderChecker.class.getDeclaredField("list");
			list.setAccessible(true);
			return (JSONArray) list.get(checker);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void checksQueuedOrdersDropsSettledAndUnknownRetriesPendingAndReportsFailed() throws Exception {
		JSONObject pending = queued(order(PublisherServer.PAY_PENDING));
		SystemOrderChecker checker = new SystemOrderChecker(service.uiHandler, activity);
		checker.add(queued(order(PublisherServer.PAY_SETTLED)));
		// An id the server never issued; the checker drops it from the queue without a report.
		checker.add(queued("999999999"));
		checker.add(pending);
		checker.add(queued(order(PublisherServer.PAY_FAILED)));
		checker.start();
		// each resume() wakes the checker from its 10 s pause for its next pass
		Host.idleUntil(() -> {
			checker.resume();
			return queue(checker).length() == 0 && reports.size() > 0;
		}, 20000);
		checker.stop();
		// The pending order was retried until its retrycount reached 10 and then left the queue;
		// the failed order gave the only report.
		assertEquals(10, pending.getInt("retrycount"));
		assertEquals(1, reports.size());
		assertFalse(reports.get(0).isSuccess());
		assertTrue(reports.get(0).getMessage(), reports.get(0).getMessage().startsWith("order error: "));
	}

	@Test
	public void keepsUncheckedOrdersAcrossStopAndANewChecker() throws Exception {
		String orderId = order(PublisherServer.PAY_PENDING);
		JSONObject pending = queued(orderId);
		SystemOrderChecker first = new SystemOrderChecker(service.uiHandler, activity);
		first.add(pending);
		first.start();
		Host.idleUntil(() -> pending.optInt("retrycount") == 2, 5000);
		first.stop();

		// A new checker loads the queue its predecessor saved, retry count included, so unchecked
		// orders survive stop.
		SystemOrderChecker second = new SystemOrderChecker(service.uiHandler, activity);
		assertEquals(orderId, queue(second).getJSONObject(0).getString("orderid"));
		assertEquals(2, queue(second).getJSONObject(0).getInt("retrycount"));
		Host.server().setPayStatus(orderId, PublisherServer.PAY_SETTLED);
		second.start();
		Host.idleUntil(() -> queue(second).length() == 0, 5000);
		second.stop();
		// Settling the order empties the queue without any report.
		assertTrue(reports.isEmpty());
	}
}
