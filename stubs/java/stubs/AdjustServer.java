// Stand-in for Adjust's servers (app.adjust.com). The real Adjust SDK (com.adjust.sdk:adjust-android
// 4.1.2) runs as it is; only its package and attribution handlers, the parts that talk to those servers,
// are replaced through the SDK's own hooks (AdjustFactory.setPackageHandler and setAttributionHandler).
// The packages Adjust would send (session, event, click such as the install referrer's) are kept here
// in order; none is sent and no attribution is asked.
//
// Use (the host's part): install() before the app starts Adjust (Adjust.onCreate), with the INTERNET
// permission granted (Adjust checks it); packages() lists what Adjust sent, events() its events.
package stubs;

import android.content.Context;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IAttributionHandler;
import com.adjust.sdk.IPackageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdjustServer implements IPackageHandler, IAttributionHandler {
	private final List<ActivityPackage> packages = new ArrayList<ActivityPackage>();

	public static AdjustServer install() {
		AdjustServer server = new AdjustServer();
		AdjustFactory.setPackageHandler(server);
		AdjustFactory.setAttributionHandler(server);
		return server;
	}

	/** The packages Adjust sent, oldest first. */
	public synchronized List<ActivityPackage> packages() {
		return new ArrayList<ActivityPackage>(packages);
	}

	/** The parameters (event_token, revenue, callback_params...) of the event packages Adjust sent, oldest first. */
	public synchronized List<Map<String, String>> events() {
		List<Map<String, String>> events = new ArrayList<Map<String, String>>();
		for (ActivityPackage p : packages) {
			if (p.getActivityKind() == ActivityKind.EVENT) {
				events.add(p.getParameters());
			}
		}
		return events;
	}

	@Override
	public synchronized void addPackage(ActivityPackage activityPackage) {
		packages.add(activityPackage);
	}

	@Override
	public void init(IActivityHandler activityHandler, Context context, boolean startPaused) {
	}

	@Override
	public void init(IActivityHandler activityHandler, ActivityPackage attributionPackage, boolean startPaused, boolean hasListener) {
	}

	@Override
	public void sendFirstPackage() {
	}

	@Override
	public void sendNextPackage() {
	}

	@Override
	public void closeFirstPackage() {
	}

	@Override
	public void pauseSending() {
	}

	@Override
	public void resumeSending() {
	}

	@Override
	public void finishedTrackingActivity(JSONObject response) {
	}

	@Override
	public void getAttribution() {
	}

	@Override
	public void checkAttribution(JSONObject response) {
	}
}
