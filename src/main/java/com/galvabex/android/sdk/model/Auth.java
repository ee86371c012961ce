/*
 * Carries the input for one authentication call: a username and password, a third-party user id
 * and access token, an AuthType, and two boolean flags. It can be built in one step with the
 * seven-argument constructor, or piece by piece from the empty constructor, whose fields start as
 * null and false. Every setter except setLinkAction returns this, so calls can be chained in any
 * order.
 */
package com.galvabex.android.sdk.model;

import com.galvabex.android.sdk.internal.AuthType;

public class Auth {
	
	private boolean isCallback;
	private boolean isLinkAction;
	
	private String  username;
	private String  password;
	private String  thirdUserId;
	private String  thirdAccessToken;
	private AuthType authType;
	
	
	public Auth() {
		
	}
	
	public Auth(boolean isCallback, boolean isLinkAction, String username,
			String password, String thirdUserId, String thirdAccessToken,
			AuthType authType) {
		this.isCallback = isCallback;
		this.isLinkAction = isLinkAction;
		this.username = username;
		this.password = password;
		this.thirdUserId = thirdUserId;
		this.thirdAccessToken = thirdAccessToken;
		this.authType = authType;
	}

	public boolean isCallback() {
		return isCallback;
	}

	public Auth setCallback(boolean isCallback) {
		this.isCallback = isCallback;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public Auth setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public Auth setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getThirdUserId() {
		return thirdUserId;
	}
	
	public Auth setThirdUserId(String thirdUserId) {
		this.thirdUserId = thirdUserId;
		return this;
	}
	
	public String getThirdAccessToken() {
		return thirdAccessToken;
	}

	public Auth setThirdAccessToken(String thirdAccessToken) {
		this.thirdAccessToken = thirdAccessToken;
		return this;
	}

	public AuthType getAuthType() {
		return authType;
	}

	public Auth setAuthType(AuthType authType) {
		this.authType = authType;
		return this;
	}

	public boolean isLinkAction() {
		return isLinkAction;
	}

	/**
	 * Returns void, so unlike the other setters it cannot sit in the middle of a chain; call it as
	 * a separate statement.
	 */
	public void setLinkAction(boolean isLinkAction) {
		this.isLinkAction = isLinkAction;
	}
	
}
