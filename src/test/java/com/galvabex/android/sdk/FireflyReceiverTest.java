/*
 * Checks that an install-referrer broadcast reaches Adjust with its referrer URL-decoded, and that
 * FireflyReceiver also hands the same intent to InMobi's tracker when IMAdTrackerReceiverC names a
 * class.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ActivityPackage;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FireflyReceiverTest {

	/** InMobi's install tracker, optional and looked up by name, as FireflyReceiver calls it. */
	public static class IMAdTrackerReceiver {
		/**
		 * Static, so it keeps the last intent across instances.
		 */
		static Intent received;

		public void onReceive(Context context, Intent intent) {
			received = intent;
		}
	}

	/** The referrers of the clicks that Adjust sent. */
	private static List<String> adjustReferrers() {
		List<String> referrers = new ArrayList<String>();
		for (ActivityPackage p : Host.adjust().packages()) {
			// Only packages with a referrer parameter count as referrer clicks.
			if (p.getParameters().containsKey("referrer")) {
				referrers.add(p.getParameters().get("referrer"));
			}
		}
		return referrers;
	}

	@Test
	public void installReferrerReachesAdjustWithoutInMobiAndInMobiWhenPresent() throws Exception {
		ActivityKernel activity = Host.startApp();
		Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
		// %3D becomes = and %26 becomes &, as the assertion below expects.
		activity.sendBroadcast(install.putExtra("referrer", "adjust_reftag%3Dkw1%26utm_source%3Dads"));
		Host.idleUntil(() -> adjustReferrers().size() == 1, 5000);
		assertEquals("adjust_reftag=kw1&utm_source=ads", adjustReferrers().get(0));

		FireflyReceiver.IMAdTrackerReceiverC = IMAdTrackerReceiver.class;
		try {
			// putExtra replaces the referrer on the same Intent, so assertSame checks that this
			// exact instance was forwarded.
			new FireflyReceiver().onReceive(activity, install.putExtra("referrer", "adjust_reftag%3Dkw2"));
			assertSame(install, IMAdTrackerReceiver.received);
			Host.idleUntil(() -> adjustReferrers().size() == 2, 5000);
			assertEquals("adjust_reftag=kw2", adjustReferrers().get(1));
		} finally {
			// The field is static, so it is reset even on failure to keep it from reaching other
			// tests.
			FireflyReceiver.IMAdTrackerReceiverC = null;
		}
	}
}
