package com.galvabex.android.sdk;

/**
 * The outcome that the SDK's tasks post to FireflyService's handler and hand to its Callback.
 */
public class Result {

	public static final int SUCCESS = 0;
	public static final int CANCELED = 1;
	public static final int FAILURE = 2;

	private int code;
	private String message;
	private Object object;

	public Result(int code, String message, Object object) {
		this.code = code;
		this.message = message;
		this.object = object;
	}

	public boolean isSuccess() {
		return code == SUCCESS;
	}

	public String getMessage() {
		return message;
	}

	public Object getObject() {
		return object;
	}
}
