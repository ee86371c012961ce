package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

	static void idleUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		assertTrue("condition not reached in " + maxMillis + " ms", condition.getAsBoolean());
	}

	@Test
	public void appStartShowsChannelLogoCompanyLogoThenGameLogoAndVersion() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityKernel activity = Robolectric.buildActivity(ActivityKernel.class).setup().get();
		ResourceIDs ids = activity.getResourceIDs();
		final StaticImageView channel = activity.findViewById(ids.getChannelLogoView());
		final StaticImageView company = activity.findViewById(ids.getCompanyLogoView());
		final StaticImageView game = activity.findViewById(ids.getGameLogoView());
		final TextView version = activity.findViewById(ids.getVersionView());

		idleUntil(() -> !activity.getLaunchWork().mThread.isAlive(), 5000);
		assertNotNull(channel.getDrawable());
		assertEquals("版本号：1.0.0", version.getText().toString());
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals(View.INVISIBLE, company.getVisibility());
		// the company logo's fades: in over 1 s, out from 2 s to 3 s
		List<Animation> fades = ((AnimationSet) company.getAnimation()).getAnimations();
		assertEquals(1000L, fades.get(0).getDuration());
		assertEquals(2000L, fades.get(1).getStartOffset());
		assertEquals(1000L, fades.get(1).getDuration());
	}
}
