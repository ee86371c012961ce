/*
 * Signs in through the SDK's service in each way it offers and checks the User handed to
 * onAuthFinished. Each test gets a fresh ANDROID_ID, so the server sees a new device and creates a
 * new guest. The started app's callback appends every result and user to two parallel lists, and
 * signedIn waits for the n-th callback and returns its user. Tests that sign in twice call
 * resetAllowRequest between the two doAuth calls.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.galvabex.android.sdk.internal.AuthType;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.model.User;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 2: sign-in by guest, by the game's own account, through the login panel, again, and its failure. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	FireflyService service;
	final List<Result> results = new ArrayList<Result>();
	final List<User> users = new ArrayList<User>();

	@Before
	public void start() throws Exception {
		// a new device, so a new guest on the server's side
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		ActivityKernel activity = Host.startApp();
		service = activity.getFireflyService();
		service.setCallback(activity, service.new Callback() {
			@Override
			public void onAuthFinished(Result result, User user) {
				results.add(result);
				users.add(user);
			}
		});
	}

	/**
	 * count is 1-based and the wait is for exactly count results, so an extra callback makes it
	 * time out rather than pass.
	 */
	User signedIn(int count) throws Exception {
		Host.idleUntil(() -> results.size() == count, 5000);
		assertTrue(results.get(count - 1).isSuccess());
		return users.get(count - 1);
	}

	@Test
	public void guestAndContentProviderSignInsHandOnAUser() throws Exception {
		service.doAuth(null, null, null, null, AuthType.Guest);
		User guest = signedIn(1);
		// A guest signs in with type "2" and the config's UDID as its third-party id, and becomes
		// User.current.
		assertEquals("2", guest.getLoginType());
		assertEquals(FireflyService.mConfig.optString(Config.UDID), guest.getThirdId());
		assertEquals(guest.getPpid(), User.current.getPpid());
		service.resetAllowRequest();
		// The game's own account passes its name as the first argument; type "1" and a different
		// ppid show it made a separate user rather than reusing the guest.
		service.doAuth("player-" + guest.getPpid(), null, null, null, AuthType.ContentProvider);
		User player = signedIn(2);
		assertEquals("1", player.getLoginType());
		assertEquals("player-" + guest.getPpid(), player.getThirdId());
		assertFalse(guest.getPpid().equals(player.getPpid()));
	}

	@Test
	public void loginPanelAsksTheAgeFirstThenWarnsBeforeGuest() throws Exception {
		service.doAuth(null, null, null, null, AuthType.AuthCenter);
		// Idling first lets anything the panel posts run before its views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.mAgeConfirmDialog.isShowing());
		assertTrue(service.fireflyLogo.isAttachedToWindow());
		assertTrue(service.loginEntryView.isAttachedToWindow());
		assertEquals(View.GONE, service.mSignInGoogle.getVisibility());
		assertEquals(View.GONE, service.mSignInFacebook.getVisibility());
		// With age4 chosen, Google and Facebook appear, and the guest button asks for confirmation
		// before signing in.
		service.mAgeConfirmDialog.findViewById(R.id.com_galvabex_age4).performClick();
		service.mAgeConfirmDialog.findViewById(R.id.com_galvabex_ok).performClick();
		assertEquals(View.VISIBLE, service.mSignInGoogle.getVisibility());
		assertEquals(View.VISIBLE, service.mSignInFacebook.getVisibility());
		assertEquals(View.VISIBLE, service.mSignInGuest.getVisibility());
		service.mSignInGuest.performClick();
		assertTrue(service.mAuthNoticeDialog.isShowing());
		service.mAuthNoticeDialog.findViewById(R.id.com_galvabex_ok).performClick();
		assertEquals("2", signedIn(1).getLoginType());
		shadowOf(Looper.getMainLooper()).idle();
		// Once signed in, the logo and panel are detached, which may take another looper pass.
		assertFalse(service.loginEntryView.isAttachedToWindow());
		assertFalse(service.fireflyLogo.isAttachedToWindow());
	}

	@Test
	public void childAgeOffersGuestOnlyAndSkipsTheWarning() throws Exception {
		service.doAuth(null, null, null, null, AuthType.AuthCenter);
		// With age1, only the guest button remains, and its sign-in goes straight through: the
		// warning dialog is never created.
		service.mAgeConfirmDialog.findViewById(R.id.com_galvabex_age1).performClick();
		service.mAgeConfirmDialog.findViewById(R.id.com_galvabex_ok).performClick();
		assertEquals(View.GONE, service.mSignInGoogle.getVisibility());
		assertEquals(View.GONE, service.mSignInFacebook.getVisibility());
		service.mSignInGuest.performClick();
		assertNull(service.mAuthNoticeDialog);
		assertEquals("2", signedIn(1).getLoginType());
	}

	@Test
	public void savedAccountSignsInAgainWithoutThePanel() throws Exception {
		service.doAuth(null, null, null, null, AuthType.Guest);
		String ppid = signedIn(1).getPpid();
		service.resetAllowRequest();
		service.doAuth(null, null, null, null, AuthType.AuthCenter);
		// The second AuthCenter call reuses the account saved by the first sign-in: same ppid, and
		// neither the panel nor the age dialog is ever created.
		assertEquals(ppid, signedIn(2).getPpid());
		assertNull(service.loginEntryView);
		assertNull(service.mAgeConfirmDialog);
	}

	@Test
	public void failedSignInShowsTheRetryDialog() throws Exception {
		// the game's account without a name: the server refuses it
		service.doAuth(null, null, null, null, AuthType.ContentProvider);
		Host.idleUntil(() -> results.size() == 1, 5000);
		// On failure the callback still runs, with a failed result and a null user, and the retry
		// dialog offers another attempt.
		assertFalse(results.get(0).isSuccess());
		assertNull(users.get(0));
		assertFalse(User.isAuthSuccess());
		assertTrue(service.mAuthRetryDialog.isShowing());
		assertEquals("TRY AGAIN", ((TextView) service.mAuthRetryDialog.findViewById(R.id.com_galvabex_ok)).getText().toString());
	}
}
