// Stand-in for the Facebook Android SDK: HttpMethod, the methods of Graph requests.
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
