// Stand-in for the Facebook Android SDK: FacebookDialog, the Facebook app's share dialog; the app is not here, so the user posts at once.
package com.facebook.widget;

import java.lang.reflect.Method;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Unlike the SDK's FacebookDialog, which needs the Facebook app, this one always says the dialog
 * can be shown and answers a post straight back to the activity.
 */
public class FacebookDialog {
	static final String EXTRA_CALL_ID = "com.facebook.platform.protocol.CALL_ID";
	static final String EXTRA_RESULT_ARGS = "com.facebook.platform.protocol.RESULT_ARGS";

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		final UUID callId = UUID.randomUUID();

		public UUID getCallId() {
			return callId;
		}

		public int getRequestCode() {
			return 64207;
		}

		@Override
		public String toString() {
			return "{PendingCall: " + callId + "}";
		}
	}

	final Activity activity;
	final Bundle parameters;

	FacebookDialog(Activity activity, Bundle parameters) {
		this.activity = activity;
		this.parameters = parameters;
	}

	/**
	 * Always true, whether or not the Facebook app is installed.
	 */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return true;
	}

	// Answers as the Facebook app would, on the main looper: the activity's onActivityResult gets the call id and the post's result.
	public PendingCall present() {
		final PendingCall call = new PendingCall();
		Bundle result = new Bundle();
		result.putBoolean("didComplete", true);
		result.putString("completionGesture", "post");
		result.putString("postId", Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
		final Intent data = new Intent().putExtra(EXTRA_CALL_ID, call.callId.toString()).putExtra(EXTRA_RESULT_ARGS, result);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, call.getRequestCode(), Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return call;
	}

	public static boolean handleActivityResult(Context context, PendingCall pendingCall, int requestCode, Intent data, Callback callback) {
		if (requestCode != pendingCall.getRequestCode() || data == null
				|| !pendingCall.callId.toString().equals(data.getStringExtra(EXTRA_CALL_ID))) {
			return false;
		}
		// A matching result always goes to onComplete; onError is never called, since this stub
		// makes no error results.
		callback.onComplete(pendingCall, data.getBundleExtra(EXTRA_RESULT_ARGS));
		return true;
	}

	public static class ShareDialogBuilder {
		final Activity activity;
		final Bundle parameters = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			parameters.putString("name", name);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			parameters.putString("caption", caption);
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			parameters.putString("description", description);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			parameters.putString("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			parameters.putString("picture", picture);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, parameters);
		}
	}
}
