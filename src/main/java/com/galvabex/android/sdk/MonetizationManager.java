/*
 * Keeps one manager per process and, when the config enables it, configures the AdColony SDK
 * through reflection. getInstance builds the manager on first use, and that loads the shared
 * preferences into the static mConfig. initAdColony then reads the app id and zone ids from that
 * config and calls AdColony's static configure with them. Every failure along the way is caught
 * and logged, not thrown.
 */
package com.galvabex.android.sdk;

import android.app.Activity;

import com.galvabex.android.sdk.android.AndroidHelper;
import com.galvabex.android.sdk.android.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads. AdColony is optional: its class is looked up by name, so the app builds and runs without
 * the AdColony library, and then initAdColony only logs.
 */
public class MonetizationManager {
    final private static String TAG = "MonetizationManager";
    /**
     * Set once by getInstance and never cleared.
     */
    static MonetizationManager mMonetizationManager;
    /**
     * Static, so every instance shares it; it stays null if loading fails on the first
     * construction.
     */
    static FireflyPreferences mConfig;
    Activity mActivity;
    Class<?> AdColonyC;
    String[] mAdColonyImports = new String[] {
            "com.jirbo.adcolony.AdColony",
    };

    MonetizationManager(Activity activity) {
        mActivity = activity;
        try {
            mConfig = FireflyPreferences.single(activity);
        } catch (Exception e) {
            PassportLog.debug(TAG, "Warning: Error get config, please check config file!");
        }
    }

    /**
     * Only the first call constructs; its Activity is kept.
     */
    public static MonetizationManager getInstance(Activity activity) {
        PassportLog.debug(TAG, "MonetizationManager.getInstance(activity:" + activity + ")!");
        if(mMonetizationManager != null) {
            return mMonetizationManager;
        } else {
            // Assigns and returns in one step; an Activity passed to any later call is only
            // logged.
            return mMonetizationManager = new MonetizationManager(activity);
        }
    }

    /**
     * Configures AdColony with the config's app id and zone ids (empty entries dropped).
     */
    public void initAdColony() {
        if(mConfig.isAdcolonyEnabled()) {
            try {
                String appId = mConfig.getAdColonyAppId();
                List<String> zoneIds = new ArrayList<String>();
                // Null or empty ids are skipped, so a zone list of z1, empty, z2 is passed on as
                // z1, z2.
                for(String zoneId : mConfig.getAdColonyV4VCAdZones()) {
                    if(!StringUtils.isEmpty(zoneId)) {
                        zoneIds.add(zoneId);
                    }
                }
                PassportLog.debug(TAG, "AdColony App Id:" + appId + ", zones:" + zoneIds);
                // Throws ClassNotFoundException when the class is not on the classpath, which
                // lands in the catch below.
                AdColonyC = Class.forName(mAdColonyImports[0]);
                String clientOptions = "version:" + AndroidHelper.getVersionName(mActivity) + ",store:google";
                // The receiver is null because configure is static; the zone ids go as a String
                // array to match the looked-up signature.
                AdColonyC.getDeclaredMethod("configure", Activity.class, String.class, String.class, String[].class)
                        .invoke(null, mActivity, clientOptions, appId, zoneIds.toArray(new String[zoneIds.size()]));
                PassportLog.debug(TAG, "Success init AdColony SDK!");
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init AdColony SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "AdColony SDK is disabled!");
        }
    }
}
