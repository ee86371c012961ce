// Stand-in for the Chartboost SDK: the error kinds handed to the delegate.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		INTERNAL, NO_AD_FOUND
	}

	public enum CBClickError {
		URI_INVALID, URI_UNRECOGNIZED
	}
}
