// Stand-in for the Facebook Android SDK: FacebookException, the SDK's base error.
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
