// Stand-in for the Facebook Android SDK: UiLifecycleHelper, which hands an activity's results to the share dialog's pending call.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	final Activity activity;
	FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		if (pendingCall != null && FacebookDialog.handleActivityResult(activity, pendingCall, requestCode, data, facebookDialogCallback)) {
			pendingCall = null;
		}
	}

	// Sessions here are opened by their requests and kept in memory, so the lifecycle calls have nothing to do.
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
