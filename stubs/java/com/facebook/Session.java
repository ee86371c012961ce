// Stand-in for the Facebook Android SDK: Session, the sign-in to Facebook; here the user grants what is asked, with a made-up token.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the SDK's Session, which opens a login activity, this one grants every asked permission
 * with no UI and makes a random token; each state change reaches the callbacks on the main looper.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	static Session activeSession;

	final Context context;
	final String applicationId;
	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	final List<String> permissions = new ArrayList<String>();
	SessionState state = SessionState.CREATED;
	String accessToken;

	/**
	 * The application id stays null here, while the SDK reads it from the app's manifest.
	 */
	public Session(Context context) {
		this(context, null);
	}

	Session(Context context, String applicationId) {
		this.context = context;
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void openForRead(OpenRequest openRequest) {
		state = SessionState.OPENING;
		authorize(openRequest.callback, openRequest.permissions, SessionState.OPENED);
	}

	public void openForPublish(OpenRequest openRequest) {
		state = SessionState.OPENING;
		authorize(openRequest.callback, openRequest.permissions, SessionState.OPENED);
	}

	/**
	 * Nothing checks that the session is open, while the SDK throws when new permissions are asked
	 * of a session that isn't.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		authorize(newPermissionsRequest.callback, newPermissionsRequest.permissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		authorize(newPermissionsRequest.callback, newPermissionsRequest.permissions, SessionState.OPENED_TOKEN_UPDATED);
	}

	// The user accepts at once: on the main looper the permissions are granted, a new token is made and the callbacks hear of it.
	void authorize(StatusCallback callback, final List<String> asked, final SessionState newState) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (String permission : asked) {
					if (!permissions.contains(permission)) {
						permissions.add(permission);
					}
				}
				accessToken = UUID.randomUUID().toString().replace("-", "");
				setState(newState);
			}
		});
	}

	void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		setState(SessionState.CLOSED);
	}

	// Sign-in here needs no login activity, so no activity result belongs to a session.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + accessToken + ", appId:" + applicationId + ", permissions:" + permissions + "}";
	}

	public static class Builder {
		final Context context;
		String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(context, applicationId);
		}
	}

	public static class OpenRequest {
		List<String> permissions = new ArrayList<String>();
		StatusCallback callback;

		/**
		 * The activity is ignored because no login activity is started.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(String... permissions) {
			this.permissions = Arrays.asList(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
