// Stand-in for the Facebook Android SDK: FacebookAuthorizationException, a sign-in or permission refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
