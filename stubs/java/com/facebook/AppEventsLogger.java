// Stand-in for the Facebook Android SDK: AppEventsLogger, Facebook's app events; what is logged is kept in memory per app id and sent nowhere.
package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;

public class AppEventsLogger {
	/** A logged purchase: its amount and currency. */
	public static class Purchase {
		public final double amount;
		public final String currency;

		Purchase(double amount, String currency) {
			this.amount = amount;
			this.currency = currency;
		}
	}

	static final Map<String, List<String>> events = new HashMap<String, List<String>>();
	static final Map<String, List<Purchase>> purchases = new HashMap<String, List<Purchase>>();
	static final Set<Context> activeApps = new HashSet<Context>();

	final String applicationId;

	AppEventsLogger(String applicationId) {
		this.applicationId = applicationId;
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger(applicationId);
	}

	public static synchronized void activateApp(Context context) {
		activeApps.add(context);
	}

	public static synchronized void deactivateApp(Context context) {
		activeApps.remove(context);
	}

	/** Whether the context's app is active: activateApp came last for it. */
	public static synchronized boolean isActive(Context context) {
		return activeApps.contains(context);
	}

	public void logEvent(String eventName) {
		synchronized (AppEventsLogger.class) {
			events(applicationId).add(eventName);
		}
	}

	public void logPurchase(double purchaseAmount, String currency) {
		synchronized (AppEventsLogger.class) {
			purchases(applicationId).add(new Purchase(purchaseAmount, currency));
		}
	}

	/** The names of the events logged for the app id, in order: the kept list itself. */
	public static synchronized List<String> events(String applicationId) {
		return events.computeIfAbsent(applicationId, id -> new ArrayList<String>());
	}

	/** The purchases logged for the app id, in order: the kept list itself. */
	public static synchronized List<Purchase> purchases(String applicationId) {
		return purchases.computeIfAbsent(applicationId, id -> new ArrayList<Purchase>());
	}
}
