package com.galvabex.android.sdk;

import java.util.ArrayList;
import java.util.List;

import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.RequestType;
import com.galvabex.android.sdk.model.User;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

/** The started app with its SDK, for the social tests: the age given, the server's config applied, the callbacks recorded. */
class SdkApp {
	final ActivityKernel activity;
	final FireflyService service;
	final List<Result> auths = new ArrayList<Result>(), shares = new ArrayList<Result>(),
			requests = new ArrayList<Result>(), deauths = new ArrayList<Result>();

	/** The user's age as the age dialog stores it, or null to leave it unanswered. */
	SdkApp(String age) throws Exception {
		activity = Host.startApp();
		service = activity.getFireflyService();
		// the server's config comes in once and restarts the Facebook session: wait for it
		Host.idleUntil(() -> "Server".equals(FireflyService.mConfig.optString(Config.CONFIG_SOURCE)), 20000);
		FireflyService.mConfig.put(Config.USER_AGE, age);
		service.setCallback(activity, service.new Callback() {
			@Override
			public void onAuthFinished(Result result, User user) {
				auths.add(result);
			}

			@Override
			public void onShareFinished(Result result, String response) {
				shares.add(result);
			}

			@Override
			public void onRequestFinished(Result result, RequestType requestType, String rawResponse) {
				requests.add(result);
			}

			@Override
			public void onDeauthFinished(Result result, Object object) {
				deauths.add(result);
			}
		});
	}

	/** Runs the main looper until the list has n entries, and gives the last. */
	static Result await(List<Result> list, int n) throws Exception {
		Host.idleUntil(() -> list.size() >= n, 20000);
		return list.get(n - 1);
	}
}
