// Stand-in for Google Play's in-app billing service (version 3, bound with the intent
// com.android.vending.billing.InAppBillingService.BIND, package com.android.vending). It answers
// unpaid: nothing is owned, and a purchase ends as the user's cancel (RESULT_CANCELED, RESPONSE_CODE 1,
// no purchase data).
//
// Use (the host's part):
// - Create it as a service (Robolectric.setupService(PlayBillingService.class)) and register
//   onBind(intent) for the bind intent with ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
//   The instance bound last is the one resultFor asks.
// - The buy intent (action ACTION_BUY, extras sku, type, packageName, developerPayload) names no
//   activity: under Robolectric startIntentSenderForResult only records it
//   (ShadowActivity.getLastIntentSenderRequest(); sending it shows it as the application's next
//   started activity). resultFor(buyIntent) gives the purchase's outcome, to be handed on as
//   FireflyService.onActivityResult(activity, 188, r.getResultCode(), r.getResultData()).
// - A test sets it to paid by a subclass that overrides isPaid() to return true. A paid purchase is
//   then owned (getPurchases lists it, consumePurchase removes it) and comes back as RESULT_OK with
//   RESPONSE_CODE 0, INAPP_PURCHASE_DATA (orderId, packageName, productId, purchaseTime,
//   purchaseState 0, developerPayload, purchaseToken) and INAPP_DATA_SIGNATURE. That signature is
//   the stand-in's own (Base64 of the data's SHA-256), not one made with Google's key.
package stubs;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayBillingService extends Service {
	public static final String ACTION_BUY = "stubs.PlayBillingService.BUY";

	static PlayBillingService current;

	// purchaseToken -> {productId, purchase data, signature}. Purchases are the account's, shared by
	// all instances: the app stays bound to the instance registered when it bound, which may not be
	// the one (registered later) that made the purchase. A newly created instance starts with none.
	static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (owned) {
			owned.clear();
		}
	}

	/** Whether a purchase gets paid. */
	protected boolean isPaid() {
		return false;
	}

	/** The outcome of the purchase that the buy intent started, from the service bound last. */
	public static ActivityResult resultFor(Intent buyIntent) {
		return current.purchase(buyIntent);
	}

	ActivityResult purchase(Intent buy) {
		Intent data = new Intent();
		if (!isPaid()) {
			return new ActivityResult(Activity.RESULT_CANCELED, data.putExtra("RESPONSE_CODE", 1));
		}
		String token = UUID.randomUUID().toString();
		String json, signature;
		try {
			json = new JSONObject().put("orderId", "GPA." + token)
					.put("packageName", buy.getStringExtra("packageName"))
					.put("productId", buy.getStringExtra("sku"))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", buy.getStringExtra("developerPayload"))
					.put("purchaseToken", token).toString();
			signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
					.digest(json.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		synchronized (owned) {
			owned.put(token, new String[] { buy.getStringExtra("sku"), json, signature });
		}
		data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
		return new ActivityResult(Activity.RESULT_OK, data);
	}

	@Override
	public IBinder onBind(Intent intent) {
		current = this;
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Intent buy = new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("type", type)
						.putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, buy,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return bundle;
			}

			// All owned purchases in one page: no continuation token.
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> skus = new ArrayList<String>();
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (owned) {
					for (String[] p : owned.values()) {
						skus.add(p[0]);
						data.add(p[1]);
						signatures.add(p[2]);
					}
				}
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", 0);
				bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return bundle;
			}

			// 8: item not owned
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (owned) {
					return owned.remove(purchaseToken) != null ? 0 : 8;
				}
			}
		};
	}
}
