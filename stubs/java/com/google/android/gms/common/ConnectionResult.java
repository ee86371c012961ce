// Stand-in for Google Play services: the result of a connection attempt.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int mStatusCode;

	public ConnectionResult(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getErrorCode() {
		return mStatusCode;
	}

	/** No resolution intent is ever attached here. */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + mStatusCode + "}";
	}
}
