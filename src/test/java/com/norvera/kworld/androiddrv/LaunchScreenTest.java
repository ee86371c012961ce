/*
 * Checks what the launch screen first shows and that the launch thread waits for the phone-state
 * permission answer. The first test starts the app fully through Host.startApp, then inspects the
 * logos, the version text and the company logo's fades. The second test leaves out Host's
 * permission grant and billing registration, so the launch thread must block until
 * onRequestPermissionsResult is delivered.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

	@Test
	public void appStartShowsChannelLogoCompanyLogoThenGameLogoAndVersion() throws Exception {
		ActivityKernel activity = Host.startApp();
		ResourceIDs ids = activity.getResourceIDs();
		StaticImageView channel = activity.findViewById(ids.getChannelLogoView());
		StaticImageView company = activity.findViewById(ids.getCompanyLogoView());
		StaticImageView game = activity.findViewById(ids.getGameLogoView());
		TextView version = activity.findViewById(ids.getVersionView());

		assertNotNull(channel.getDrawable());
		assertEquals("版本号：1.0.0", version.getText().toString());
		assertEquals(View.VISIBLE, game.getVisibility());
		// By the time startApp returns, the company logo has faded and is hidden, while the game
		// logo stays up.
		assertEquals(View.INVISIBLE, company.getVisibility());
		// the company logo's fades: in over 1 s, out from 2 s to 3 s
		List<Animation> fades = ((AnimationSet) company.getAnimation()).getAnimations();
		assertEquals(1000L, fades.get(0).getDuration());
		assertEquals(2000L, fades.get(1).getStartOffset());
		assertEquals(1000L, fades.get(1).getDuration());
	}

	@Test
	public void launchWaitsUntilThePhoneStatePermissionIsAnswered() throws Exception {
		Host.resetSingletons();
		Host.server();
		ActivityKernel activity = Robolectric.buildActivity(ActivityKernel.class).setup().get();
		StaticImageView company = activity.findViewById(activity.getResourceIDs().getCompanyLogoView());
		// The test waits until the logo is hidden and then 300 ms more, so a thread still alive is
		// waiting on the unanswered permission, not on a slow start.
		Host.idleUntil(() -> company.getVisibility() == View.INVISIBLE, 5000);
		Thread.sleep(300);
		assertTrue(activity.getLaunchWork().mThread.isAlive());

		// The request code is 1, and even a refusal lets the launch go on: the thread must end
		// within 1 s.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		Host.idleUntil(() -> !activity.getLaunchWork().mThread.isAlive(), 1000);
	}
}
