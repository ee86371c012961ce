/*
 * Checks that analytics calls the engine makes through TalkingData reach Adjust, Flurry and
 * Facebook through the SDK, and that a login without an account id only logs an error.
 * Host.startApp resets the SDK's singletons and starts the app. The test then puts its own
 * FlurryAgent class into the new AnalyticsManager and waits on the events Adjust recorded. Only
 * after that does it read the in-memory Flurry and Facebook lists.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.facebook.AppEventsLogger;
import com.galvabex.android.sdk.AnalyticsManager;
import com.galvabex.android.sdk.AnalyticsManagerTest;
import com.galvabex.android.sdk.AnalyticsManagerTest.FlurryAgent;
import com.galvabex.android.sdk.internal.AnalysisType;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineAnalyticsTest {

	@Test
	public void engineEventsReachAdjustAndFacebookThroughTheSdkAndALoginWithoutIdLogsAnError() throws Exception {
		// AppEventsLogger keeps its lists in static fields that outlive earlier tests in the
		// process, so leftovers would break the exact list checks below.
		AnalyticsManagerTest.clearAppEvents();
		ActivityKernel activity = Host.startApp();
		// This must come after startApp: startApp nulls the AnalyticsManager singleton, so a field
		// set earlier would sit on an instance the app no longer uses.
		Field flurry = AnalyticsManager.class.getDeclaredField("FlurryAgentC");
		flurry.setAccessible(true);
		flurry.set(AnalyticsManager.getInstance(activity), FlurryAgent.class); // Flurry present
		FlurryAgent.events.clear();

		TalkingData talkingData = activity.getTalkingData();
		talkingData.onFireflyAnalysisEvent(AnalysisType.GALVABEX_Purchase.ordinal(), "4.99", "");
		talkingData.onFireflyAnalysisEvent(AnalysisType.GALVABEX_Tutorial_steps.ordinal(), "10001", "3");
		talkingData.onFireflyAnalysisCustomEvent("boss_defeated");
		// Adjust sends off the main thread, so the test idles up to 5 s until both tracked events
		// are recorded; their order follows the order of the calls.
		Host.idleUntil(() -> Host.adjust().events().size() >= 2, 5000);
		List<Map<String, String>> events = Host.adjust().events();
		assertEquals("evt004", events.get(0).get("event_token"));
		assertEquals(4.99, Double.parseDouble(events.get(0).get("revenue")), 0);
		assertEquals("evt019", events.get(1).get("event_token"));
		JSONObject steps = new JSONObject(events.get(1).get("callback_params"));
		assertEquals("10001", steps.getString("user_id"));
		assertEquals("3", steps.getString("step"));
		assertEquals(List.of("boss_defeated"), FlurryAgent.events);
		assertEquals(List.of("boss_defeated"), AppEventsLogger.events(AnalyticsManagerTest.FACEBOOK_APP_ID));
		assertEquals(4.99, AppEventsLogger.purchases(AnalyticsManagerTest.FACEBOOK_APP_ID).get(0).amount, 0);

		// A null account id must not throw; the only sign of it is an error under the TalkingData
		// tag, found by scanning Robolectric's captured log.
		talkingData.accountLogin(null, "guest", "s1");
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
			logged |= item.type == Log.ERROR && item.msg.equals("TalkingData.accountLogin accId = null");
		}
		assertTrue(logged);
	}
}
