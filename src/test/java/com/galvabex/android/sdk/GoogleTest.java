/*
 * Drives the social and game-service parts of the SDK through a started app, with SdkApp supplying
 * the service, a preset age and recorded callbacks. Each sign-in or link test starts from doAuth
 * or doAccount and clicks the SDK's own views. It then runs the main looper with SdkApp.await or
 * Host.idleUntil until the expected callback or view state appears. The Play Games and Chartboost
 * tests instead read static fields on the Games and Chartboost classes. The Chartboost tests clear
 * those fields before starting the app, so only this start's values are checked.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.chartboost.sdk.Chartboost;
import com.galvabex.android.sdk.internal.AuthType;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.model.User;
import com.google.android.gms.games.Games;
import com.norvera.kworld.androiddrv.Host;

import stubs.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {

	@Test
	public void googleButtonSignsInWithTypeFourAndDeauthClearsAndDisconnects() throws Exception {
		// The age "20+" is stored before the panel opens, so it can show the Google and Facebook
		// buttons without asking; compare the null age in the next test, where both stay gone
		// until the dialog is answered.
		SdkApp app = new SdkApp("20+");
		app.service.doAuth(null, null, null, null, AuthType.AuthCenter);
		// The click comes straight after doAuth, so the panel's buttons must already exist when
		// doAuth returns; the first entry of auths is this sign-in.
		app.service.mSignInGoogle.performClick();
		Result result = SdkApp.await(app.auths, 1);
		assertTrue(result.getMessage(), result.isSuccess());
		User user = (User) result.getObject();
		// A Google sign-in reports login type "4", against "2" for a guest and "1" for the game's
		// account in SignInTest, and its third-party id must be the Google Plus person's id.
		assertEquals("4", user.getLoginType());
		assertEquals(app.service.mGooglePerson_Plus.getId(), user.getThirdId());

		// Deauth has to do three things the asserts check: disconnect the Google client, clear the
		// auth flag on User and blank the default account in the shared config.
		app.service.doDeauth();
		assertTrue(SdkApp.await(app.deauths, 1).isSuccess());
		assertFalse(app.service.mGoogleApiClient_Plus.isConnected());
		assertFalse(User.isAuthSuccess());
		assertEquals("", FireflyService.mConfig.optString(Config.DEFAULT_ACCOUNT));
	}

	@Test
	public void loginPanelOffersFacebookAndGoogleOnlyOnceTheAgeDialogIsAnswered() throws Exception {
		// A null age leaves the question unanswered, so the panel must ask it before offering any
		// social sign-in.
		SdkApp app = new SdkApp(null);
		app.service.doAuth(null, null, null, null, AuthType.AuthCenter);
		assertEquals(View.GONE, app.service.mSignInFacebook.getVisibility());
		assertEquals(View.GONE, app.service.mSignInGoogle.getVisibility());
		// age3 is the choice the config then holds as "16-19"; the OK click both stores it and
		// reveals the two social buttons.
		View age = app.service.mAgeConfirmDialog.findViewById(R.id.com_galvabex_age3);
		age.performClick();
		app.service.mAgeConfirmDialog.findViewById(R.id.com_galvabex_ok).performClick();
		assertEquals("16-19", FireflyService.mConfig.optString(Config.USER_AGE));
		// isShown checks the whole parent chain, so this also proves the panel itself is visible,
		// not just the button.
		assertTrue(app.service.mSignInFacebook.isShown() && app.service.mSignInFacebook.isEnabled());
		assertTrue(app.service.mSignInGoogle.isShown() && app.service.mSignInGoogle.isEnabled());
	}

	@Test
	public void accountDialogLinksFacebookAndGoogle() throws Exception {
		// a server of its own, as the shared one may already have these accounts bound to other users
		PublisherServer own = new PublisherServer(Host.SERVER_PORT + 1);
		own.start();
		try {
			SdkApp app = new SdkApp("20+");
			// This must come after SdkApp's wait, as the server's config sets AUTH_BASE_URI too
			// (see SdkStartTest); it sends the guest sign-in and both links to the private server.
			FireflyService.mConfig.put(Config.AUTH_BASE_URI, "http://127.0.0.1:" + (Host.SERVER_PORT + 1) + "/auth");
			app.service.doAuth(null, null, null, null, AuthType.Guest);
			assertTrue(SdkApp.await(app.auths, 1).isSuccess());
			app.service.doAccount();
			// doAccount does not show its dialog at once, hence the wait instead of an immediate
			// check.
			Host.idleUntil(() -> app.service.mAccountDialog != null && app.service.mAccountDialog.isShowing(), 20000);
			assertTrue(app.service.mLinkToFacebook.isEnabled());
			app.service.mLinkToFacebook.performClick();
			// A link is done when its button turns disabled and reads "Linked"; the Google link
			// starts only after the Facebook one has finished.
			Host.idleUntil(() -> !app.service.mLinkToFacebook.isEnabled(), 20000);
			assertEquals("Linked", app.service.mLinkToFacebook.getText().toString());
			app.service.mLinkToGoogle.performClick();
			Host.idleUntil(() -> !app.service.mLinkToGoogle.isEnabled(), 20000);
			assertEquals("Linked", app.service.mLinkToGoogle.getText().toString());
		} finally {
			own.stop();
		}
	}

	@Test
	public void playGamesConnectsFromTheRetryDialogShowsItsScreensAndUnlocks() throws Exception {
		SdkApp app = new SdkApp("20+");
		// The shadow queues every activity started for a result, so each
		// getNextStartedActivityForResult below takes the next one in order.
		ShadowActivity activity = shadowOf((Activity) app.activity);
		// Before Play Games is connected, an unlock only shows its toast text and never reaches
		// the Games stub.
		app.service.achievementUnlock("ach_first", "First steps!");
		assertEquals("First steps!", ShadowToast.getTextOfLatestToast());
		assertFalse(Games.Achievements.unlocked.contains("ach_first"));

		app.service.doShowLeaderboards();
		// Showing leaderboards while signed out brings up a dialog whose OK button connects; the
		// leaderboard screen is launched once isSignedIn turns true.
		ShadowDialog.getLatestDialog().findViewById(R.id.com_galvabex_ok).performClick();
		Host.idleUntil(app.service::isSignedIn, 2000);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", activity.getNextStartedActivityForResult().intent.getAction());
		app.service.doShowAchievements();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", activity.getNextStartedActivityForResult().intent.getAction());
		app.service.achievementUnlock("ach_first", "First steps!");
		app.service.achievementIncrement("ach_steps", 3, "Three steps!");
		// Once connected, the same calls reach the Games stub: the unlock is recorded and the
		// increment adds its 3 steps.
		assertTrue(Games.Achievements.unlocked.contains("ach_first"));
		assertEquals(3, (int) Games.Achievements.steps.get("ach_steps"));

		// the screen answers "reconnect required": the client is dropped and the toast comes back
		activity.receiveResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), 10001, null);
		// With the client dropped, the increment falls back to the toast, as before sign-in.
		assertFalse(app.service.isSignedIn());
		app.service.achievementIncrement("ach_steps", 1, "One step!");
		assertEquals("One step!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chartboostStartsFromTheConfigAndFollowsTheActivity() throws Exception {
		Chartboost.appId = null;
		Chartboost.lifecycle.clear();
		Host.startApp();
		assertEquals("kworld-chartboost-app-id", Chartboost.appId);
		assertEquals("kworld-chartboost-app-signature", Chartboost.appSignature);
		assertNotNull(Chartboost.delegate);
		// Driving the activity to its end must forward pause, stop and destroy to Chartboost after
		// the create, start and resume done by startApp.
		Host.controller.pause().stop().destroy();
		assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"), Chartboost.lifecycle);
	}

	@Test
	public void chartboostSwitchedOffInTheConfigIsNeitherStartedNorCalled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The asset config is copied to the private config file with the Chartboost entry's first
		// element changed from "1" to "0"; the start then reads this private copy.
		String config = new String(context.getAssets().open("galvabex/config").readAllBytes(), "UTF-8");
		File file = new File(context.getFilesDir(), "galvabex/config");
		file.getParentFile().mkdirs();
		// If the searched text were absent, replace would leave the config unchanged and the test
		// would fail on a started Chartboost.
		Files.write(file.toPath(), config.replace("[\"1\", \"kworld-chartboost", "[\"0\", \"kworld-chartboost").getBytes("UTF-8"));
		Chartboost.appId = null;
		Chartboost.lifecycle.clear();
		Host.startApp();
		Host.controller.pause().stop().destroy();
		assertNull(Chartboost.appId);
		assertEquals(Collections.emptyList(), Chartboost.lifecycle);
	}
}
