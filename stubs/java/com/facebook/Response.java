// Stand-in for the Facebook Android SDK: Response, the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class Response {
	final JSONObject json;
	final FacebookException error;

	Response(JSONObject json, FacebookException error) {
		this.json = json;
		this.error = error;
	}

	public String getRawResponse() {
		return json.toString();
	}

	public FacebookException getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: error: " + error + ", raw: " + json + "}";
	}
}
