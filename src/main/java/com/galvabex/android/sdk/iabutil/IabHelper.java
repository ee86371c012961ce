/*
 * Wraps Google Play billing for in-app items and runs one operation at a time. Queries, consumes
 * and purchases reach Google Play only through the service stub that startSetup stores once the
 * service connects. flagStartAsync and flagEndAsync guard a shared busy flag, and starting a
 * second operation while one runs throws IllegalStateException. Inventory queries and consumes run
 * on a new thread and post their listener onto the main looper. A purchase keeps the flag set from
 * launchPurchaseFlow until handleActivityResult reads the outcome.
 */
package com.galvabex.android.sdk.iabutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, version 3, over its AIDL interface. Setup binds
 * the service; inventory queries and consumes run on a worker thread and report on the main
 * looper; a purchase starts the service's buy intent and ends in handleActivityResult.
 * Signatures are not verified here: each purchase carries its signature as it came, and the SDK
 * sends both on to its bill server.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	// Google Play's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context mContext;
	/**
	 * Bound to the main looper, so every listener posted through it runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * Read and written by the caller's thread and by the worker threads; set by flagStartAsync and
	 * cleared by flagEndAsync.
	 */
	private boolean mAsyncInProgress;
	private String mAsyncOperation = "";
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Kept so handleActivityResult can tell the purchase flow's result from other activity
	 * results.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key is the app's public key from Google Play; it is not used, as nothing is verified
	 * here.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps only the application context, so the helper does not hold on to an Activity.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	/**
	 * Binds the billing service and checks that it supports in-app items. The listener is called
	 * on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays at unavailable when the binder could not be wrapped.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// Asks for billing API version 3 for in-app items; any non-zero answer
						// fails setup.
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing service connected, response " + response);
				// This runs in onServiceConnected, which the platform calls on the main thread.
				listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
						? new IabResult(response, "Setup successful.")
						: new IabResult(response, "Error checking for billing v3 support."));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, the listener is called right away on the caller's thread.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose does not unbind a connection that was never made.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			// Unbinds only when startSetup's binding succeeded.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	void flagStartAsync(String operation) {
		// Only one operation may run at a time: for example, calling consumeAsync while a purchase
		// flow is open throws, and the message names both operations.
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	public void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	/**
	 * Queries the owned in-app purchases on a worker thread. The listener always gets an
	 * inventory, empty on failure.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Throws before the thread starts if another operation is running, so the listener is
		// never called in that case.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				// Fills the inventory in place; on failure it keeps any pages read before the
				// error.
				final IabResult result = queryPurchases(inv);
				// Cleared on the worker before posting, so the listener can start a new operation.
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	IabResult queryPurchases(Inventory inv) {
		String continueToken = null;
		try {
			do {
				// Google Play returns owned items in pages; a null token asks for the first page.
				Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = ownedItems.getInt(RESPONSE_CODE);
				// An error on any page ends the loop, and purchases from earlier pages stay in the
				// inventory.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> dataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				if (dataList == null || signatureList == null) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				for (int i = 0; i < dataList.size(); i++) {
					// Data and signatures are paired by index, so the two lists must line up.
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				}
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		} catch (Exception e) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "Error refreshing inventory: " + e);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread, because it is a blocking call to the billing service.
				final IabResult result = consume(purchase);
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one after another on one thread; the results list has one
				// entry per purchase, failures included, in the same order.
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				flagEndAsync();
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// Without a token the service is not called at all.
		if (token == null || token.length() == 0) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			// Consuming goes by the purchase token, not by the sku.
			int response = mService.consumePurchase(3, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error consuming sku " + purchase.getSku());
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		} catch (Exception e) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "Error consuming sku " + purchase.getSku() + ": " + e);
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}

	/**
	 * Starts Google Play's buy intent for the item. The outcome comes back through the activity's
	 * onActivityResult, which must pass it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			// Google Play receives the extra data as the purchase's developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				// Stored before the intent starts so handleActivityResult can match the result.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The busy flag stays set here; handleActivityResult clears it.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Reached only on failure, so the flag is cleared here and the listener gets a null
		// purchase.
		flagEndAsync();
		if (listener != null) listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Reads the purchase's outcome. Returns false when the request code is not the purchase
	 * flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false without touching the busy flag, so a result with another request code
		// leaves the purchase flow open.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second result with the same code returns false.
		mPurchaseListener = null;
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
			// For example, RESULT_OK carrying response code 7 ends here as IabResult 7, Problem
			// purchasing item.
			result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
		} else if (data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null
				|| data.getStringExtra(RESPONSE_INAPP_SIGNATURE) == null) {
			result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
		} else {
			try {
				// Built from the raw data and signature exactly as Google Play sent them.
				purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}
}
