package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;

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
		public static final List<String> events = new ArrayList<String>();

		public static void logEvent(String event) {
			events.add(event);
		}
	}

	/** The tokens of the events that Adjust sent, once there are count of them. */
	static List<String> adjustEvents(int count) throws Exception {
		Host.idleUntil(() -> Host.adjust().events().size() >= count, 5000);
		List<String> tokens = new ArrayList<String>();
		for (Map<String, String> event : Host.adjust().events()) {
			tokens.add(event.get("event_token"));
		}
		return tokens;
	}

	@Test
	public void tracksEachAnalysisTypeWithTheAdjustTokenOfItsSlotAndCustomEventsToFlurry() throws Exception {
		ActivityKernel activity = Host.startApp();
		AnalyticsManager analytics = activity.getFireflyService().getAnalyticsManager(activity);
		for (AnalysisType type : AnalysisType.values()) {
			if (type == AnalysisType.GALVABEX_Purchase) {
				analytics.track(type, 0.99);
			} else {
				analytics.track(type, "10001", 3);
			}
		}
		assertEquals(Arrays.asList("evt001", "evt002", "evt003", "evt004", "evt006", "evt005", "evt007", "evt008",
				"evt009", "evt010", "evt011", "evt012", "evt013", "evt019"), adjustEvents(14));

		FlurryAgent.events.clear();
		analytics.FlurryAgentC = FlurryAgent.class;
		analytics.track("boss_defeated");
		assertEquals(Arrays.asList("boss_defeated"), FlurryAgent.events);
	}

	@Test
	public void eventFlagZeroTurnsAnEventOffAndAMissingFlagLeavesItOn() throws Exception {
		// a saved config whose Adjust event flags are "10" for the tokens of slots 1 to 3
		JSONObject config = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets().open("galvabex/config").readAllBytes(), "UTF-8"));
		config.put(Config.ADJUST.name(), new JSONArray().put("11").put("kworldadjust").put("sandbox").put("10;evtAAA;evtBBB;evtCCC"));
		Http.writeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "galvabex/config"), config.toString());
		ActivityKernel activity = Host.startApp();
		AnalyticsManager analytics = activity.getFireflyService().getAnalyticsManager(activity);
		analytics.track(AnalysisType.GALVABEX_AccountCreation);
		analytics.track(AnalysisType.GALVABEX_CreateCharacter, "10001");
		analytics.track(AnalysisType.GALVABEX_PlaceOrder);
		assertEquals(Arrays.asList("evtAAA", "evtCCC"), adjustEvents(2));
	}
}
