/*
 * Tests how AnalyticsManager fans events out: each AnalysisType goes to Adjust with the token of
 * its slot and, except purchase and tutorial steps, to Facebook app events by name; purchases go
 * to Facebook as USD purchases; custom events go to Flurry and Facebook. It also checks that
 * Facebook app events follow resume and pause, and that flags in a saved config turn sending off.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.AppEventsLogger;
import com.galvabex.android.sdk.internal.AnalysisType;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.Http;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

	/** Flurry, optional and looked up by name, as AnalyticsManager calls it. */
	public static class FlurryAgent {
		/**
		 * Set into AnalyticsManager.FlurryAgentC; this static list outlives a test, so callers
		 * clear it first.
		 */
		public static final List<String> events = new ArrayList<String>();

		public static void logEvent(String event) {
			events.add(event);
		}
	}

	/** The app id of the shipped config, under which Facebook's app events stand-in keeps what was logged. */
	public static final String FACEBOOK_APP_ID = "100000000000001";

	/** Empties what Facebook's app events stand-in kept, before a start. */
	public static void clearAppEvents() {
		AppEventsLogger.events(FACEBOOK_APP_ID).clear();
		AppEventsLogger.purchases(FACEBOOK_APP_ID).clear();
	}

	/** The tokens of the events that Adjust sent, once there are count of them. */
	static List<String> adjustEvents(int count) throws Exception {
		// Waits for at least count events, then returns the tokens of all of them in order.
		Host.idleUntil(() -> Host.adjust().events().size() >= count, 5000);
		List<String> tokens = new ArrayList<String>();
		for (Map<String, String> event : Host.adjust().events()) {
			tokens.add(event.get("event_token"));
		}
		return tokens;
	}

	@Test
	public void tracksEachAnalysisTypeWithTheAdjustTokenOfItsSlotAndItsNameToFacebookAndCustomEventsToFlurryAndFacebook() throws Exception {
		clearAppEvents();
		ActivityKernel activity = Host.startApp();
		AnalyticsManager analytics = activity.getFireflyService().getAnalyticsManager(activity);
		for (AnalysisType type : AnalysisType.values()) {
			if (type == AnalysisType.GALVABEX_Purchase) {
				analytics.track(type, 0.99);
			} else {
				// Every non-purchase type goes through the three-argument form.
				analytics.track(type, "10001", 3);
			}
		}
		// The list is in enum order, yet the fifth type sends evt006, the sixth evt005 and the
		// last evt019, so tokens come from each type's slot, not its ordinal.
		assertEquals(Arrays.asList("evt001", "evt002", "evt003", "evt004", "evt006", "evt005", "evt007", "evt008",
				"evt009", "evt010", "evt011", "evt012", "evt013", "evt019"), adjustEvents(14));
		List<String> appEvents = new ArrayList<String>();
		for (AnalysisType type : AnalysisType.values()) {
			if (type != AnalysisType.GALVABEX_Purchase && type != AnalysisType.GALVABEX_Tutorial_steps) {
				appEvents.add(type.name());
			}
		}
		assertEquals(appEvents, AppEventsLogger.events(FACEBOOK_APP_ID));
		AppEventsLogger.Purchase purchase = AppEventsLogger.purchases(FACEBOOK_APP_ID).get(0);
		assertEquals(0.99, purchase.amount, 0);
		assertEquals("USD", purchase.currency);

		FlurryAgent.events.clear();
		analytics.FlurryAgentC = FlurryAgent.class;
		analytics.track("boss_defeated");
		assertEquals(Arrays.asList("boss_defeated"), FlurryAgent.events);
		// The custom event lands right after the type events, at index appEvents.size().
		assertEquals("boss_defeated", AppEventsLogger.events(FACEBOOK_APP_ID).get(appEvents.size()));
	}

	@Test
	public void resumeActivatesAndPauseDeactivatesFacebookAppEvents() throws Exception {
		ActivityKernel activity = Host.startApp();
		assertTrue(AppEventsLogger.isActive(activity));
		// Pausing through the activity controller deactivates app events for that activity.
		Host.controller.pause();
		assertFalse(AppEventsLogger.isActive(activity));
	}

	@Test
	public void flagZeroTurnsAnAdjustEventOrFacebookAppEventsOffAndAMissingFlagLeavesItOn() throws Exception {
		clearAppEvents();
		// a saved config whose Adjust event flags are "10" for the tokens of slots 1 to 3, and whose Facebook app events are off
		JSONObject config = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets().open("galvabex/config").readAllBytes(), "UTF-8"));
		config.put(Config.ADJUST.name(), new JSONArray().put("11").put("kworldadjust").put("sandbox").put("10;evtAAA;evtBBB;evtCCC"));
		config.put(Config.FACEBOOK.name(), new JSONArray().put("101"));
		// Written to galvabex/config under the files dir before start, where the started app reads
		// its saved config.
		Http.writeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "galvabex/config"), config.toString());
		ActivityKernel activity = Host.startApp();
		AnalyticsManager analytics = activity.getFireflyService().getAnalyticsManager(activity);
		analytics.track(AnalysisType.GALVABEX_AccountCreation);
		analytics.track(AnalysisType.GALVABEX_CreateCharacter, "10001");
		analytics.track(AnalysisType.GALVABEX_PlaceOrder);
		analytics.track(AnalysisType.GALVABEX_Purchase, 0.99);
		analytics.track("boss_defeated");
		// Slot 1's flag 1 keeps evtAAA, slot 2's flag 0 drops evtBBB, and slot 3 has no flag, so
		// evtCCC stays on.
		assertEquals(Arrays.asList("evtAAA", "evtCCC"), adjustEvents(2));
		// With app events off, neither the custom event nor the purchase reaches Facebook.
		assertEquals(Arrays.asList(), AppEventsLogger.events(FACEBOOK_APP_ID));
		assertEquals(Arrays.asList(), AppEventsLogger.purchases(FACEBOOK_APP_ID));
		assertFalse(AppEventsLogger.isActive(activity));
	}
}
