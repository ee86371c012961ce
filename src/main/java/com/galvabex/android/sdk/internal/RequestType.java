/*
 * Request kinds as plain constants, with NONE as the value for no request.
 */
package com.galvabex.android.sdk.internal;

/**
 * 请求类型
 */
public enum RequestType {

    NONE,

    FACEBOOK_AUTH,
    FACEBOOK_DEAUTH,
    FACEBOOK_SHARE_TO_TIMELINE,
    FACEBOOK_QUERY_APP_FRIENDS,
    FACEBOOK_SEND_GAME_REQUESTS,
    FACEBOOK_QUERY_GAME_REQUESTS,
    FACEBOOK_DELETE_GAME_REQUESTS
}
