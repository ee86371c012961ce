// Stand-in for the Chartboost SDK: records the start and the activity lifecycle it is handed; shows no ads.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.List;

public class Chartboost {
	public static String appId;
	public static String appSignature;
	public static CBLogging.Level loggingLevel;
	public static ChartboostDelegate delegate;
	/** Lifecycle calls in order, e.g. "onCreate", "onStart", "onResume". */
	public static final List<String> lifecycle = new ArrayList<String>();

	public static void startWithAppId(Activity activity, String id, String signature) {
		appId = id;
		appSignature = signature;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		loggingLevel = level;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
		lifecycle.add("onCreate");
	}

	public static void onStart(Activity activity) {
		lifecycle.add("onStart");
	}

	public static void onResume(Activity activity) {
		lifecycle.add("onResume");
	}

	public static void onPause(Activity activity) {
		lifecycle.add("onPause");
	}

	public static void onStop(Activity activity) {
		lifecycle.add("onStop");
	}

	public static void onDestroy(Activity activity) {
		lifecycle.add("onDestroy");
	}
}
