// Stand-in for the Facebook Android SDK: GraphUser, the user object a "/me" Graph request answers.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	@Override
	public String toString() {
		return "GraphUser" + json;
	}
}
