// Stand-in for Google Play services: Google+ sign-in (one person per process, known once connected).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.UUID;

public final class Plus {
	public static final Api API = new Api("Plus.API");

	private static final Person sPerson = new Person(UUID.randomUUID().toString().replace("-", ""));

	public static final class AccountApi {
		/** The account stays the device's one here; the next connect signs the same person in. */
		public static void clearDefaultAccount(GoogleApiClient client) {
		}
	}

	public static final class PeopleApi {
		public static Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? sPerson : null;
		}
	}
}
