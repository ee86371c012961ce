// Stand-in for the Facebook Android SDK: FacebookOperationCanceledException, an operation the user canceled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
