/*
 * Tests the Facebook paths of the SDK through SdkApp: sign-in from the auth centre and silent
 * re-sign-in with the saved account, sharing by API, by dialog and by the feed dialog, and the
 * friend and game-request calls. Results are awaited from SdkApp's lists by their count, so a
 * test's calls must happen in the order the awaits number them.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galvabex.android.sdk.internal.AuthType;
import com.galvabex.android.sdk.internal.RequestType;
import com.galvabex.android.sdk.model.User;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void facebookButtonSignsInWithTypeThreeAndTheSavedAccountAgainFromAuthCenter() throws Exception {
		SdkApp app = new SdkApp("20+");
		app.service.doAuth(null, null, null, null, AuthType.AuthCenter);
		// Clicks the Facebook button on the panel that AuthCenter opens.
		app.service.mSignInFacebook.performClick();
		Result result = SdkApp.await(app.auths, 1);
		assertTrue(result.getMessage(), result.isSuccess());
		User user = (User) result.getObject();
		assertEquals("3", user.getLoginType());
		assertEquals(app.service.mFacebookGraphUser.getId(), user.getThirdId());

		// A second SdkApp started after that sign-in must reuse the saved account: no panel, the
		// same ppid and the same login type.
		SdkApp again = new SdkApp("20+");
		again.service.doAuth(null, null, null, null, AuthType.AuthCenter);
		User second = (User) SdkApp.await(again.auths, 1).getObject();
		assertNull("no login panel for a saved account", again.service.loginEntryView);
		assertEquals("3", second.getLoginType());
		assertEquals(user.getPpid(), second.getPpid());
	}

	@Test
	public void shareByApiAndByDialogReachOnShareFinished() throws Exception {
		SdkApp app = new SdkApp("20+");
		Bundle share = new Bundle();
		share.putString("share_way", "api");
		share.putString("name", "KWorld");
		share.putString("picture", "share.png");
		app.service.doShare(share);
		Result api = SdkApp.await(app.shares, 1);
		assertTrue(api.getMessage(), api.isSuccess());
		// The API share answers with JSON holding an id.
		assertTrue(new JSONObject((String) api.getObject()).has("id"));

		share.putString("share_way", "dialog");
		// The same bundle, now with share_way "dialog", goes through doRequest and gives the
		// second share result.
		app.service.doRequest(RequestType.FACEBOOK_SHARE_TO_TIMELINE, share);
		Result dialog = SdkApp.await(app.shares, 2);
		assertTrue(dialog.getMessage(), dialog.isSuccess());
		assertEquals("post", new JSONObject((String) dialog.getObject()).getString("completionGesture"));
	}

	@Test
	public void shareDialogWithoutPictureFallsBackToTheFeedDialog() throws Exception {
		SdkApp app = new SdkApp("20+");
		Bundle share = new Bundle();
		share.putString("name", "KWorld");
		// With no picture and no share_way, the answer is the feed dialog's message and a post_id.
		app.service.doShare(share);
		Result result = SdkApp.await(app.shares, 1);
		assertEquals("Posted Successfully!", result.getMessage());
		assertTrue(new JSONObject((String) result.getObject()).has("post_id"));
	}

	@Test
	public void friendsAndGameRequestsReachOnRequestFinishedWithTheRawResponse() throws Exception {
		SdkApp app = new SdkApp("20+");
		app.service.doRequest(RequestType.FACEBOOK_QUERY_APP_FRIENDS, null);
		assertEquals(0, raw(app, 1, RequestType.FACEBOOK_QUERY_APP_FRIENDS).getJSONArray("data").length());

		Bundle send = new Bundle();
		send.putString("message", "Help me!");
		send.putString("to", "1001");
		app.service.doRequest(RequestType.FACEBOOK_SEND_GAME_REQUESTS, send);
		JSONObject sent = raw(app, 2, RequestType.FACEBOOK_SEND_GAME_REQUESTS);
		// The request id returned here is looked up and then deleted below.
		String id = sent.getString("request");
		assertEquals("1001", sent.getString("to[0]"));

		app.service.doRequest(RequestType.FACEBOOK_QUERY_GAME_REQUESTS, null);
		JSONArray data = raw(app, 3, RequestType.FACEBOOK_QUERY_GAME_REQUESTS).getJSONArray("data");
		// The new request is expected as the last element of data.
		assertEquals("Help me!", data.getJSONObject(data.length() - 1).getString("message"));
		assertEquals(id, data.getJSONObject(data.length() - 1).getString("id"));

		Bundle delete = new Bundle();
		delete.putString("ids", id);
		app.service.doRequest(RequestType.FACEBOOK_DELETE_GAME_REQUESTS, delete);
		// The delete answer maps the id to true.
		assertTrue(raw(app, 4, RequestType.FACEBOOK_DELETE_GAME_REQUESTS).getBoolean(id));
	}

	/** The n-th request's answer: a success of that type, its raw response as JSON. */
	static JSONObject raw(SdkApp app, int n, RequestType type) throws Exception {
		// n counts request results from 1; the answer is a two-element array of the request type
		// and the raw response string.
		Result result = SdkApp.await(app.requests, n);
		Object[] answer = (Object[]) result.getObject();
		assertTrue(result.getMessage(), result.isSuccess());
		assertEquals(type, answer[0]);
		return new JSONObject((String) answer[1]);
	}
}
