package com.galvabex.android.sdk.internal;

/**
 * Ways to sign in; FireflyService.doAuth(Auth) maps each to the server's login type.
 */
public enum AuthType {

    Guest, ContentProvider, Facebook, Google, AuthCenter;
}
