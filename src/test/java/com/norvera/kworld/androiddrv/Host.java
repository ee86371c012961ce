package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.galvabex.android.sdk.model.User;

import stubs.AdjustServer;
import stubs.PlayBillingService;
import stubs.PublisherServer;

/** The host's part, as Android and the publisher's servers would do it, for the start and the tests. */
public class Host {
	public static final int SERVER_PORT = 18080;
	public static final Intent BILLING_BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	static PublisherServer server;
	static AdjustServer adjust;

	/** The last started app's controller, to take its activity on through its lifecycle (pause, stop, destroy). */
	public static ActivityController<ActivityKernel> controller;

	/** The publisher's server stand-in on loopback, started once for the process. */
	public static PublisherServer server() throws Exception {
		if (server == null) {
			server = new PublisherServer(SERVER_PORT);
			server.start();
		}
		return server;
	}

	/** Adjust's servers stand-in of the current start: what the real Adjust SDK sent. */
	public static AdjustServer adjust() {
		return adjust;
	}

	/** Registers Google Play's billing service stand-in (or a test's subclass) for its bind intent. */
	public static <T extends PlayBillingService> T registerBilling(Class<T> serviceClass) {
		T service = Robolectric.setupService(serviceClass);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				BILLING_BIND, new ComponentName("com.android.vending", serviceClass.getName()), service.onBind(BILLING_BIND));
		return service;
	}

	/** Everything the app needs from its host; then ActivityKernel is created, started and resumed. */
	public static ActivityKernel startApp() throws Exception {
		resetSingletons();
		server();
		registerBilling(PlayBillingService.class);
		adjust = AdjustServer.install();
		// INTERNET is granted at install, as Android grants normal permissions; Adjust checks it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
		controller = Robolectric.buildActivity(ActivityKernel.class).setup();
		ActivityKernel activity = controller.get();
		idleUntil(() -> !activity.getLaunchWork().mThread.isAlive(), 5000);
		return activity;
	}

	/** Runs the main looper, in steps of 50 ms, until the condition holds. */
	public static void idleUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue("condition not reached in " + maxMillis + " ms", condition.getAsBoolean());
	}

	/** The process-wide singletons of the SDK outlive a test in Robolectric's sandbox: a new start gets new ones. */
	static void resetSingletons() throws Exception {
		setStatic("com.galvabex.android.sdk.FireflyPreferences", "pthis");
		setStatic("com.galvabex.android.sdk.AnalyticsManager", "mAnalyticsManager");
		setStatic("com.galvabex.android.sdk.MonetizationManager", "mMonetizationManager");
		setStatic("com.facebook.Session", "activeSession");
		setStatic("com.adjust.sdk.Adjust", "defaultInstance");
		User.current = new User();
	}

	static void setStatic(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(null, null);
	}
}
