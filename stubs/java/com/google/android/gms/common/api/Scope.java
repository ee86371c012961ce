// Stand-in for Google Play services: an OAuth scope.
package com.google.android.gms.common.api;

public class Scope {
	private final String mUri;

	public Scope(String scopeUri) {
		mUri = scopeUri;
	}

	public String getScopeUri() {
		return mUri;
	}

	@Override
	public String toString() {
		return mUri;
	}
}
