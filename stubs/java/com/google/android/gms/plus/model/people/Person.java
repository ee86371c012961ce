// Stand-in for Google Play services: a Google+ person.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String mId;

	public Person(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return "Player " + mId.substring(0, 6);
	}

	@Override
	public String toString() {
		return "Person{id=" + mId + ", displayName=" + getDisplayName() + "}";
	}
}
