// Stand-in for Google Play services: the advertising id (a random UUID kept for the process).
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final Info sInfo = new Info(UUID.randomUUID().toString(), false);

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		return sInfo;
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		public Info(String id, boolean limitAdTrackingEnabled) {
			mId = id;
			mLimitAdTracking = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}
}
