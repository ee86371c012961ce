/*
 * Tests the account centre, account linking, sign-out and the game's user id on a freshly
 * signed-in guest. Before each test a new random ANDROID_ID is stored, the app is started, and a
 * callback is set that keeps the signed-in user and the sign-out result; a guest doAuth then runs
 * until that user arrives. The tests read the service's dialog widgets and saved config directly.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.galvabex.android.sdk.internal.AuthType;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.model.User;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 5: the account centre and linking, sign-out, and the game's user id. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	FireflyService service;
	User user;
	Result deauth;

	@Before
	public void signInAsANewGuest() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
		ActivityKernel activity = Host.startApp();
		service = activity.getFireflyService();
		// The callback is an inner class of FireflyService, so it is created through the service
		// instance.
		service.setCallback(activity, service.new Callback() {
			@Override
			public void onAuthFinished(Result result, User signedIn) {
				user = signedIn;
			}

			@Override
			public void onDeauthFinished(Result result, Object object) {
				deauth = result;
			}
		});
		service.doAuth(null, null, null, null, AuthType.Guest);
		// Waits at most 5000 ms for the guest user.
		Host.idleUntil(() -> user != null, 5000);
	}

	/**
	 * Checks the guest state that each linking test starts from: the guest status text and an
	 * enabled Facebook link button.
	 */
	void openAccountCentre() throws Exception {
		service.doAccount();
		Host.idleUntil(() -> service.mAccountDialog != null && service.mAccountDialog.isShowing(), 5000);
		assertEquals("Currently logged in as guest", service.mAccountStatus.getText().toString());
		assertEquals("Link", service.mLinkToFacebook.getText().toString());
		assertTrue(service.mLinkToFacebook.isEnabled());
	}

	@Test
	public void accountCentreShowsBoundTypesAndRefreshesAfterLinking() throws Exception {
		openAccountCentre();
		assertTrue(service.mLinkToGoogle.isEnabled());
		// Login type "3" is Facebook, as the later assertions show; the third id is built from the
		// ppid, so it is non-empty.
		service.bindingAccount(user.getPpid(), "3", "fb-" + user.getPpid());
		Host.idleUntil(() -> !service.mLinkToFacebook.isEnabled(), 5000);
		assertEquals("Linked", service.mLinkToFacebook.getText().toString());
		// Linking one type leaves the other link enabled.
		assertTrue(service.mLinkToGoogle.isEnabled());
		assertEquals("Currently logged in with Facebook", service.mAccountStatus.getText().toString());
		assertEquals("3", User.current.getLoginType());
	}

	@Test
	public void failedLinkingSaysSoAndLeavesTheDialog() throws Exception {
		openAccountCentre();
		// a Facebook user without an id: the server refuses to bind it
		service.bindingAccount(user.getPpid(), "3", "");
		Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals("Account linking failed. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(service.mLinkToFacebook.isEnabled());
		// The login type stays "2", the guest's, so a refused link changes nothing.
		assertEquals("2", User.current.getLoginType());
	}

	@Test
	public void signOutClearsTheSavedAccountAndReports() throws Exception {
		// The guest sign-in saved a default account, which sign-out must clear.
		assertFalse(SdkStartTest.savedConfig().getString("DEFAULT_ACCOUNT").isEmpty());
		service.doDeauth();
		Host.idleUntil(() -> deauth != null, 5000);
		assertTrue(deauth.isSuccess());
		assertFalse(User.isAuthSuccess());
		assertEquals("", SdkStartTest.savedConfig().getString("DEFAULT_ACCOUNT"));
		// the next sign-in asks again
		service.resetAllowRequest();
		// With the default account gone and requests allowed again, AuthCenter shows the login
		// entry view instead of signing in.
		service.doAuth(null, null, null, null, AuthType.AuthCenter);
		assertNotNull(service.loginEntryView);
	}

	@Test
	public void userIdIsSavedAsCpId() throws Exception {
		service.setUserId("role-42");
		assertEquals("role-42", SdkStartTest.savedConfig().getString("CP_ID"));
		// The id goes both to the saved config and to the static in-memory config.
		assertEquals("role-42", FireflyService.mConfig.optString(Config.CP_ID));
	}
}
