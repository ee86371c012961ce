/*
 * Tests Google Play in-app billing through FireflyService: unpaid and paid purchases, the bill
 * centre buying in the server's currency, billing asked for before sign-in, and delivering and
 * consuming purchases Google Play already holds. start launches the app, optionally registers a
 * billing service that reports every purchase paid, and sets a callback that appends each billing
 * result and Billing to two parallel lists, which the tests index by position. answerPurchase
 * plays Google Play's part by hand and passes its outcome to onActivityResult.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.galvabex.android.sdk.iabutil.Purchase;
import com.galvabex.android.sdk.internal.AuthType;
import com.galvabex.android.sdk.internal.BillType;
import com.galvabex.android.sdk.model.Billing;
import com.galvabex.android.sdk.model.User;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

import stubs.PlayBillingService;

/** Google Play billing (issue 5), from the app's start and the SDK's public calls. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
	public static class PaidBilling extends PlayBillingService {
		@Override
		protected boolean isPaid() {
			return true;
		}
	}

	ActivityKernel activity;
	FireflyService service;
	PaidBilling paid;
	boolean signedIn;
	/**
	 * Index i in results and billings always comes from the same callback.
	 */
	final List<Result> results = new ArrayList<Result>();
	final List<Billing> billings = new ArrayList<Billing>();

	void start(boolean paidStore) throws Exception {
		User.current = new User(); // static, outlives the previous test's sign-in
		activity = Host.startApp();
		if (paidStore) {
			// Otherwise no billing service is registered here.
			paid = Host.registerBilling(PaidBilling.class);
		}
		service = activity.getFireflyService();
		service.setCallback(activity, service.new Callback() {
			@Override
			public void onAuthFinished(Result result, User user) {
				signedIn = result.isSuccess();
			}

			@Override
			public void onBillingFinished(Result result, Billing billing) {
				results.add(result);
				billings.add(billing);
			}
		});
	}

	/** Signs in as a guest; waits too for the owned-purchase check that the sign-in starts. */
	void signIn() throws Exception {
		service.doAuth(null, null, null, null, AuthType.Guest);
		// Both conditions must hold within 5000 ms; the log check scans every FireflyService
		// message for that prefix.
		Host.idleUntil(() -> signedIn && logged("FireflyService", "onQueryInventoryFinished()"), 5000);
	}

	static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	/** Waits for Google Play's buy intent, answers it as the stand-in decides, and returns it. */
	Intent answerPurchase() throws Exception {
		// Waits for the buy intent sender that the SDK starts for a result.
		Host.idleUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null, 5000);
		IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// Sending it starts Google Play's buy activity, which is read back as the next started
		// activity.
		request.intentSender.sendIntent(activity, 0, null, null, null);
		Intent buy = shadowOf(activity.getApplication()).getNextStartedActivity();
		ActivityResult r = PlayBillingService.resultFor(buy);
		// The result reaches the service as if the activity had returned it, with request code
		// 188.
		service.onActivityResult(activity, 188, r.getResultCode(), r.getResultData());
		return buy;
	}

	/** A paid purchase that Google Play holds as owned, not yet delivered by the SDK. */
	Purchase own(String sku, String payload) throws Exception {
		// Result data for a buy of this sku and payload; its purchase data and signature make up
		// the Purchase.
		Intent data = PlayBillingService.resultFor(new Intent(PlayBillingService.ACTION_BUY).putExtra("sku", sku)
				.putExtra("packageName", activity.getPackageName()).putExtra("developerPayload", payload)).getResultData();
		return new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
	}

	static String payload(String sku) {
		// Fields are joined by ┇: server id, ppid, role, sku, currency and extra data; e.g. for
		// ppid P, payload("gem.100") is "s1┇P┇role1┇gem.100┇USD┇x". It needs a signed-in
		// User.current.
		return "s1┇" + User.current.getPpid() + "┇role1┇" + sku + "┇USD┇x";
	}

	List<String> ownedSkus() {
		try {
			// Needs paid, so only paid tests may call it; it asks API version 3 for inapp
			// purchases with no continuation token.
			return IInAppBillingService.Stub.asInterface(paid.onBind(Host.BILLING_BIND))
					.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void idle(int millis) throws InterruptedException {
		// Each 50 ms step advances the main looper and sleeps 10 ms of real time for worker
		// threads; e.g. idle(500) runs 10 steps.
		for (int t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	@Test
	public void unpaidGoogleIABPurchaseReportsNoOrder() throws Exception {
		start(false);
		signIn();
		service.doBilling("s1", "role1", "gem.100", "x", BillType.GoogleIAB);
		answerPurchase();
		Host.idleUntil(() -> !results.isEmpty(), 5000);
		// An unpaid purchase yields a failed result with a null Billing.
		assertFalse(results.get(0).isSuccess());
		assertNull(billings.get(0));
	}

	@Test
	public void paidGoogleIABPurchaseIsCommittedConsumedAndTracked() throws Exception {
		start(true);
		signIn();
		service.doBilling("s1", "role1", "gem.100", "x", BillType.GoogleIAB);
		answerPurchase();
		// Two results are expected, the order and then a polled status, and Google Play must hold
		// nothing once the purchase is consumed.
		Host.idleUntil(() -> results.size() >= 2 && ownedSkus().isEmpty(), 10000);
		Billing order = billings.get(0), polled = billings.get(1);
		assertTrue(results.get(0).isSuccess());
		assertTrue(order.getIabOrderId().startsWith("GPA."));
		assertEquals("USD", order.getCurrency());
		assertEquals("x", order.getCparam());
		assertTrue(results.get(1).isSuccess());
		assertEquals(order.getOrderId(), polled.getOrderId());
		assertEquals(5, polled.getStatus());
		assertTrue(logged("AnalyticsManager", "trackPurchase(0.99,"));
	}

	@Test
	public void billCenterBuysThroughGoogleIABInTheServersCurrency() throws Exception {
		// The server prices gem.eur in EUR before the app starts.
		Host.server().setProduct("gem.eur", "EUR", "4.99");
		start(false);
		signIn();
		service.doBilling(new JSONObject().put("serverId", "s1").put("gameRoleId", "role1")
				.put("productId", "gem.eur").put("extraData", "x")); // no billType: BillCenter
		Intent buy = answerPurchase();
		assertEquals("gem.eur", buy.getStringExtra("sku"));
		// The payload matches the USD form, with EUR as its currency.
		assertEquals(payload("gem.eur").replace("USD", "EUR"), buy.getStringExtra("developerPayload"));
	}

	@Test
	public void billingBeforeSignInRunsAfterSignIn() throws Exception {
		start(false);
		service.doBilling("s1", "role1", "gem.100", "x", BillType.GoogleIAB);
		// Half a second with no buy intent shows that the request waits for sign-in.
		idle(500);
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		signIn();
		Intent buy = answerPurchase();
		// The payload holds the ppid of the user signed in afterwards.
		assertEquals(payload("gem.100"), buy.getStringExtra("developerPayload"));
	}

	@Test
	public void ownedPurchasesAreQueriedCommittedAndConsumed() throws Exception {
		start(true);
		signIn();
		own("gem.old", payload("gem.old"));
		service.QueryGoogleIABOwnedPurchases();
		// The query alone gives one successful result.
		Host.idleUntil(() -> results.size() == 1, 5000);
		assertTrue(results.get(0).isSuccess());
		service.ConsumeGoogleIABOwnedPurchases();
		// Consuming gives two more: the delivery of gem.old at index 1 and a status-5 result at
		// index 2, after which nothing is owned.
		Host.idleUntil(() -> results.size() == 3 && ownedSkus().isEmpty(), 10000);
		assertTrue(results.get(1).isSuccess());
		assertEquals("gem.old", billings.get(1).getProductId());
		assertEquals(5, billings.get(2).getStatus());
		// Consuming a single purchase gives a fourth result.
		service.ConsumeGoogleIABOwnedPurchase(own("gem.one", payload("gem.one")));
		Host.idleUntil(() -> results.size() == 4, 5000);
		assertTrue(results.get(3).isSuccess());
		assertEquals(0, ownedSkus().size());
	}

	@Test
	public void ownedPurchaseTheBillServerCannotTakeStaysOwned() throws Exception {
		start(true);
		signIn();
		// An empty developer payload.
		own("gem.bad", "");
		service.ConsumeGoogleIABOwnedPurchases();
		Host.idleUntil(() -> !results.isEmpty(), 5000);
		// Extra idle time, so a consume, had it been sent, would show in ownedSkus.
		idle(300);
		assertFalse(results.get(0).isSuccess());
		assertEquals(Arrays.asList("gem.bad"), ownedSkus());
	}

	@Test
	public void ownedProductIsDeliveredBeforeItIsBoughtAgain() throws Exception {
		start(true);
		signIn();
		Purchase old = own("gem.100", payload("gem.100"));
		service.doBilling("s1", "role2", "gem.100", "y", BillType.GoogleIAB);
		Intent buy = answerPurchase();
		// The first Billing carries the owned purchase's order id, delivered before the new buy.
		assertEquals(old.getOrderId(), billings.get(0).getIabOrderId());
		// The new buy's payload carries role2 and extra data y.
		assertTrue(buy.getStringExtra("developerPayload").endsWith("┇role2┇gem.100┇USD┇y"));
		Host.idleUntil(() -> results.size() >= 3 && ownedSkus().isEmpty(), 10000);
	}
}
