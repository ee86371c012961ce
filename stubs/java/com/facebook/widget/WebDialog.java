// Stand-in for the Facebook Android SDK: WebDialog, the requests and feed dialogs; the user sends at once, through the Graph stand-in.
package com.facebook.widget;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Unlike the SDK's WebDialog, which shows the dialog in a web view for the user to fill in, this
 * one sends the parameters unchanged as a POST to its Graph path at once.
 */
public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	final Session session;
	final String graphPath;
	final Bundle parameters;
	final OnCompleteListener listener;

	WebDialog(Session session, String graphPath, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.listener = listener;
	}

	// The answer's values come back as the dialog's: "id" as "post_id", a list "to" as "to[0]", "to[1]", ...
	public void show() {
		new Request(session, graphPath, parameters, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					listener.onComplete(null, response.getError());
					return;
				}
				Bundle values = new Bundle();
				try {
					JSONObject json = new JSONObject(response.getRawResponse());
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						JSONArray array = json.optJSONArray(key);
						for (int i = 0; array != null && i < array.length(); i++) {
							values.putString(key + "[" + i + "]", array.getString(i));
						}
						if (array == null) {
							values.putString(key.equals("id") ? "post_id" : key, json.getString(key));
						}
					}
				} catch (JSONException e) {
					listener.onComplete(null, new FacebookException(e.getMessage()));
					return;
				}
				listener.onComplete(values, null);
			}
		}).executeAsync();
	}

	public static class BuilderBase {
		final Session session;
		final String graphPath;
		final Bundle parameters;
		OnCompleteListener listener;

		BuilderBase(Session session, String graphPath, Bundle parameters) {
			this.session = session;
			this.graphPath = graphPath;
			this.parameters = parameters;
		}

		public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, graphPath, parameters, listener);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase {
		/**
		 * The context is ignored because no dialog window opens.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "/me/apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "/me/feed", parameters);
		}
	}
}
