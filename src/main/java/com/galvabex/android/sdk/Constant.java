package com.galvabex.android.sdk;

public class Constant {

	/** Name of the JavaScript object through which the payment pages call back. */
	public static final String INVOKE_METHOD = "galvabex";

	/** Intent extra of the payment pages: SCREEN_LANDSCAPE or SCREEN_PORTRAIT. */
	public static final String SCREEN_ORIENTATION = "screen_orientation";
	public static final String SCREEN_LANDSCAPE = "landscape";
	public static final String SCREEN_PORTRAIT = "portrait";

	/** Request keys of a Google Play purchase sent to the bill server. */
	public static final String SIGNED_DATA = "signedData";
	public static final String SIGNATURE = "signature";
}
