/*
 * Release platforms as bare constants, with no fields or methods.
 */
package com.galvabex.android.sdk.internal;

/**
 *
 * 发布平台
 *
 */
public enum ReleaseChannel {

    itunes, googlePlay, winPhone, win8, blackberry, t_store, olleh, lg, wo, naver;
}
