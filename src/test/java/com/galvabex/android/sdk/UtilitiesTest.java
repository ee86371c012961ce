/*
 * Checks ShareUtils, DBHelper's purchase table and the pay channel list on a plain Robolectric
 * activity, with no SDK started. Apps are registered with the shadow package manager, either as
 * installed packages or as ACTION_SEND targets, so the share helpers see WhatsApp, LINE or Twitter
 * without any real app.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import com.galvabex.android.sdk.android.ShareUtils;
import com.galvabex.android.sdk.internal.PayChannel;
import com.galvabex.android.sdk.internal.PayChannelList;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	/**
	 * JUnit builds a new instance per test method, so each test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Only the package is registered, which is enough for the has checks; no activity of it
		// exists.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** An app taking ACTION_SEND of any type. */
	private void sendTarget(String packageName, String activityName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.name = activityName;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), app);
	}

	@Test
	public void checksAndSharesToWhatsAppLineAndTwitter() {
		assertFalse(ShareUtils.hasWhatsapp(activity) || ShareUtils.hasLine(activity) || ShareUtils.hasTwitter(activity));
		install("com.whatsapp");
		install("jp.naver.line.android");
		install("com.twitter.android");
		assertTrue(ShareUtils.hasWhatsapp(activity) && ShareUtils.hasLine(activity) && ShareUtils.hasTwitter(activity));

		ShareUtils.shareTextOnWhatsapp(activity, "Join me");
		// The started intent carries the WhatsApp intent in EXTRA_INTENT, which names the package
		// and holds the text.
		Intent whatsapp = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals("Join me", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

		ShareUtils.shareTextOnLINE(activity, "Join me & win");
		assertEquals(191, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertEquals("line://msg/text/Join%20me%20%26%20win", shadowOf(activity).getNextStartedActivity().getDataString());

		// the first app whose activity's name holds "twitter" gets the share, none while there is none
		sendTarget("com.example.mail", "com.example.mail.ComposeActivity");
		// Only a mail app is registered and its activity name lacks twitter, so nothing is
		// started.
		ShareUtils.shareOnTwitter(activity, "/sdcard/score.png", "My score");
		assertNull(shadowOf(activity).getNextStartedActivity());
		sendTarget("com.twitter.android", "com.twitter.composer.ComposerActivity");
		ShareUtils.shareOnTwitter(activity, "/sdcard/score.png", "My score");
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity"), tweet.getComponent());
		assertEquals("My score", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void purchaseTableKeepsAPurchaseAndThePayChannelsAreTheSeventeen() {
		ContentValues purchase = new ContentValues();
		purchase.put("orderId", "GPA.1234");
		purchase.put("sku", "gem_100");
		purchase.put("purchaseTime", 1700000000000L);
		// insert returns the new row id, or -1 on failure, so a positive value means the row was
		// stored.
		assertTrue(new DBHelper(activity).getWritableDatabase().insert("purchase", null, purchase) > 0);
		// A second DBHelper reads the row back, so the data reached the database and not just one
		// helper.
		try (Cursor c = new DBHelper(activity).getReadableDatabase().query("purchase", new String[] { "sku", "purchaseTime" },
				"orderId=?", new String[] { "GPA.1234" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("gem_100", c.getString(0));
			assertEquals(1700000000000L, c.getLong(1));
		}

		Map<String, String> channels = PayChannelList.getPayChannelList();
		// The map must hold 17 entries, and every PayChannel name must map to itself.
		assertEquals(17, channels.size());
		for (PayChannel channel : PayChannel.values()) {
			assertEquals(channel.name(), channels.get(channel.name()));
		}
	}
}
