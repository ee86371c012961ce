package com.galvabex.android.sdk.android;

import android.app.Activity;

public class ShowFullorNormalUtils {

    /**
     * Call before setContentView: "full" shows the activity full screen, anything else only
     * without its title bar.
     */
    public static void setShow(String show, Activity activity) {
        if ("full".equals(show)) {
            AndroidHelper.setFullScreen(activity);
        } else {
            AndroidHelper.hideTitleBar(activity);
        }
    }
}
