// Stand-in for the Facebook Android SDK: Request, a Graph API call; Facebook can't be reached, so the answer is built here from what is asked.
package com.facebook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	// App requests sent through the requests dialog, kept while the process lives.
	static final List<JSONObject> appRequests = new ArrayList<JSONObject>();
	static long lastId = System.currentTimeMillis();

	final Session session;
	final String graphPath;
	final Bundle parameters;
	final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.getError() == null ? new GraphUser(response.json) : null, response);
			}
		});
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		return new Request(session, "/me/feed", parameters, HttpMethod.POST, callback);
	}

	/**
	 * No network call and no background task are made: the answer is built only when the main
	 * looper runs this task, so a test sees the callback only after idling that looper.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer());
			}
		});
	}

	Response answer() {
		if (session == null || !session.isOpened()) {
			return error("An active access token must be used to query information about the current user.");
		}
		// The signed-in Facebook user is the same for an app on a device: its id comes from both.
		String userId = Long.toString(UUID.nameUUIDFromBytes((session.applicationId + "/" + session.context.getPackageName())
				.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
		// The name is made up from the last four digits of the id, whereas the Graph API returns
		// the account's own name.
		String userName = "Facebook User " + userId.substring(userId.length() - 4);
		JSONObject json = new JSONObject();
		try {
			if (graphPath.equals("/me") && httpMethod == HttpMethod.GET) {
				json.put("id", userId).put("name", userName);
			} else if (graphPath.equals("/me/friends") && httpMethod == HttpMethod.GET) {
				json.put("data", new JSONArray());
			} else if (graphPath.equals("/me/feed") && httpMethod == HttpMethod.POST) {
				json.put("id", userId + "_" + (++lastId));
			} else if (graphPath.equals("/me/apprequests") && httpMethod == HttpMethod.POST) {
				JSONObject request = new JSONObject().put("id", Long.toString(++lastId))
						.put("from", new JSONObject().put("id", userId).put("name", userName));
				for (String key : parameters.keySet()) {
					request.put(key, parameters.get(key));
				}
				// Sent requests live only in this process's static list, so a GET sees only
				// requests sent since the process began, unlike Facebook, which keeps them on its
				// servers.
				appRequests.add(request);
				JSONArray to = new JSONArray();
				for (String id : parameters.getString("to", "").split(",")) {
					if (id.trim().length() > 0) {
						to.put(id.trim());
					}
				}
				json.put("request", request.getString("id")).put("to", to);
			} else if (graphPath.equals("/me/apprequests") && httpMethod == HttpMethod.GET) {
				String fields = parameters.getString("fields");
				JSONArray data = new JSONArray();
				for (JSONObject request : appRequests) {
					JSONObject item = new JSONObject();
					for (Iterator<String> keys = request.keys(); keys.hasNext();) {
						String key = keys.next();
						if (fields == null || key.equals("id") || ("," + fields + ",").contains("," + key + ",")) {
							item.put(key, request.get(key));
						}
					}
					data.put(item);
				}
				json.put("data", data);
			} else if (httpMethod == HttpMethod.DELETE) {
				// DELETE "/?ids=a,b" or "/<id>" answers each id with whether it was removed.
				String ids = graphPath.equals("/") ? parameters.getString("ids", "") : graphPath.substring(1);
				if (ids.length() == 0) {
					return error("Missing ids to delete.");
				}
				for (String id : ids.split(",")) {
					boolean removed = false;
					for (Iterator<JSONObject> it = appRequests.iterator(); it.hasNext();) {
						if (it.next().getString("id").equals(id.trim())) {
							it.remove();
							removed = true;
						}
					}
					json.put(id.trim(), removed);
				}
			} else {
				return error("Unknown path components: " + httpMethod + " " + graphPath);
			}
		} catch (JSONException e) {
			return error(e.getMessage());
		}
		return new Response(json, null);
	}

	static Response error(String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("error", new JSONObject().put("message", message).put("type", "GraphMethodException").put("code", 100));
		} catch (JSONException e) {  }
		return new Response(json, new FacebookException(message));
	}
}
