/*
 * Holds SDK settings in one in-memory JSON object keyed by Config names and writes that object
 * whole to files/galvabex/config on commit. Typed getters read keys with org.json's lenient
 * conversion, and the two-argument forms return the fallback only when the key is absent.
 * Per-service settings are JSON arrays: element 0 is a string of '0'/'1' flag characters, and
 * later elements hold ids, keys or ';'-separated lists. Each accessor catches every exception and
 * returns a default, often falling back to a flat config key or the app's manifest meta-data.
 * Changes made with put, or made directly on the shared object, persist only after commit.
 */
package com.galvabex.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvabex.android.sdk.android.StringUtils;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.Http;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK preferences manager.
 */
public class FireflyPreferences {

  /**
   * Single instance shared by single(). The context from the first call is kept and later contexts
   * are ignored. The constructor stays public, so separate instances with their own config can
   * still exist.
   */
  private static FireflyPreferences pthis = null;
  /**
   * Public, and returned as-is by getSharedPreferences, so callers edit the same object that
   * commit serializes.
   */
  public JSONObject config = new JSONObject();
  private Context context;

  public FireflyPreferences(Context context) {
    this.context = context;
  }

  public static FireflyPreferences single(Context context) throws Exception {
    if (pthis == null) {
      pthis = new FireflyPreferences(context);
    }
    return pthis;
  }

  public void commit() throws Exception {
    // The whole config is written out again; a failed write leaves the old file in place.
    File file = new File(context.getFilesDir() + "/galvabex/config");
    Http.replaceFile(file, config.toString());
  }

  public JSONObject getSharedPreferences() {
    return config;
  }

  /**
   * Stores under the key's name(). A JSONException, such as for a NaN double, is logged and the
   * value is dropped.
   */
  public void put(Config key, Object value) {
    try {
      config.put(key.name(), value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public Object opt(Config key) {
    return config.opt(key.toString());
  }

  /**
   * One-argument getters return the library's empty default for a missing or unconvertible key:
   * false, "", 0, NaN for doubles, or null for arrays and objects.
   */
  public boolean optBoolean(Config k) {
    return config.optBoolean(k.toString());
  }
  
  public String optString(Config k) {
    return config.optString(k.toString());
  }
  
  public int optInt(Config k) {
    return config.optInt(k.toString());
  }
  
  public Long optLong(Config k) {
    return config.optLong(k.toString());
  }
  
  public Double optDouble(Config k) {
    return config.optDouble(k.toString());
  }
  
  public JSONArray optJSONArray(Config k) {
    return config.optJSONArray(k.toString());
  }
  
  public JSONObject optJSONObject(Config k) {
    return config.optJSONObject(k.toString());
  }
  
  public Object optObject(Config k, Object fallback) {
    Object value = config.opt(k.toString());
    if (value == null)
      value = fallback;
    return value;
  }
 
  /**
   * Fallback getters test presence with opt, which is null only when the key is absent. A present
   * value is converted as in the one-argument form, so a key holding "x" gives false here, not the
   * fallback.
   */
  public boolean optBoolean(Config k, Boolean fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return config.optBoolean(k.toString());
    else
      return fallback.booleanValue();
  }

  public String optString(Config k, String fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return config.optString(k.toString());
    else
      return fallback;
  }

  public int optInt(Config k, int fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return config.optInt(k.toString());
    else
      return fallback;
  }

  public Long optLong(Config k, long fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return Long.valueOf(config.optLong(k.toString()));
    else
      return Long.valueOf(fallback);
  }

  public Double optDouble(Config k, Double fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return Double.valueOf(config.optDouble(k.toString()));
    else
      return fallback;
  }

  /**
   * The fallback is cast, so it must be a JSONArray or null. A present key that holds no array
   * yields null, not the fallback.
   */
  public JSONArray optJSONArray(Config k, Object fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return config.optJSONArray(k.toString());
    else
      return (JSONArray) fallback;
  }

  public JSONObject optJSONObject(Config k, Object fallback) {
    Object o = config.opt(k.toString());
    if (o != null)
      return config.optJSONObject(k.toString());
    else
      return (JSONObject) fallback;
  }
  
  /**
   * Debug mode is on unless MODE_DEBUG is present and converts to false.
   */
  public boolean isDebug() {
    return this.optBoolean(Config.MODE_DEBUG, Boolean.valueOf(true));
  }
  
  /**
   * An empty or missing APP_CDN_PATH is replaced by a built-in default URL.
   */
  public String getAppCDNPath() {
    String v = optString(Config.APP_CDN_PATH);
    if (StringUtils.isEmpty(v)) {
      v = "http://www.game-studio.example/images/";
    } 
    return v;
  }
  
  /**
   * FACEBOOK[0] holds flags: login, app events, share.
   * FACEBOOK[1] is the app id, FACEBOOK[2] the app link.
   */
  public boolean isFacebookLoginEnabled() {
    // Flag checks read one character of element 0: '1' means on and any other character means off.
    // A missing array, missing element or short string keeps the default, here on. Example: "101"
    // turns login and share on and app events off.
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.FACEBOOK).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }

  public boolean isFacebookAppEventEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.FACEBOOK).getString(0).charAt(1);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public boolean isFacebookShareEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.FACEBOOK).getString(0).charAt(2);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }

  /**
   * Falls back to the flat FACEBOOK_APP_ID key when the array element is missing or empty; if that
   * key is absent too, the result is "".
   */
  public String getFacebookAppId() {
    String v = "";
    try {
      v = optJSONArray(Config.FACEBOOK).getString(1);
    } catch (Exception e) {
    }
    if (StringUtils.isEmpty(v)) {
      v = optString(Config.FACEBOOK_APP_ID);
    } 
    return v;
  }
  
  /**
   * Unlike the app id, the link falls back to a built-in URL rather than another key.
   */
  public String getFacebookAppLink() {
    String v = "";
    try {
      v = optJSONArray(Config.FACEBOOK).getString(2);
    } catch (Exception e) {
    }
    if (StringUtils.isEmpty(v)) {
      v = "http://www.game-studio.example/";
    } 
    return v;
  }
  /**
   * GOOGLE[0] holds flags: login, Play IAB, Play Games.
   * GOOGLE[1] is the IAB RSA key.
   */
  public boolean isGoogleLoginEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.GOOGLE).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }

  public boolean isGooglePlayIABEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.GOOGLE).getString(0).charAt(1);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  /**
   * The only flag accessor here that defaults to off, so without a readable third character this
   * stays disabled.
   */
  public boolean isGooglePlayGameEnabled() {
    boolean isOn = false;
    try {
      char c = optJSONArray(Config.GOOGLE).getString(0).charAt(2);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }

  /**
   * Rewrites character 2 of the flag string and commits the whole config; for example, "110" with
   * true becomes "111". A missing array does nothing, and a flag string shorter than three
   * characters changes nothing. A failed commit leaves the change only in memory.
   */
  public void setGooglePlayGameEnabled(boolean v) {
    JSONArray ja = optJSONArray(Config.GOOGLE);
    if (ja != null) {
      try {
        char[] cs = ja.getString(0).toCharArray();
        if (v) {
          cs[2]='1';
        } else {
          cs[2]='0';
        }
        // optJSONArray returns the array held inside config, so this edit already changes the
        // in-memory config; the put re-stores that same array.
        ja.put(0, new String(cs));
        put(Config.GOOGLE,ja);
        commit();
      } catch (Exception e) {
      }
    }
  }
  
  public String getGooglePlayIABRSAKey() {
    String v = "";
    try {
      v = optJSONArray(Config.GOOGLE).getString(1);
    } catch (Exception e) {
    }
    if (StringUtils.isEmpty(v)) {
      v = optString(Config.GOOGLE_PLAY_IAB_KEY);
    } 
    return v;
  }
  
  /**
   * ADJUST[0] holds flags: enabled, events.
   * ADJUST[1] is the app token, ADJUST[2] the environment, ADJUST[3] the event tokens.
   */
  public boolean isAdjustEnabled() {
    boolean isOn = true; 
    try {
      char c = optJSONArray(Config.ADJUST).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public boolean isAdjustEventsEnabled() {
    boolean isOn = true; 
    try {
      char c = optJSONArray(Config.ADJUST).getString(0).charAt(1);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  /**
   * The AdjustAppToken meta-data entry is read only when reading element 1 throws, because the
   * array or element is missing. An empty element is returned as is. A lookup that throws leaves
   * "", while a bundle without the key yields null.
   */
  public String getAdjustAppToken() {
    String v = "";
    try {
      v = optJSONArray(Config.ADJUST).getString(1);
    } catch (Exception e) {
      try {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        v = bundle.getString("AdjustAppToken");
      } catch (Exception e1) {
      }
    }
    return v;
  }
  
  /**
   * Resolution order is element 2, then the AdjustEnvironment meta-data, then "sandbox" only if
   * that lookup throws; a bundle lacking the key gives null.
   */
  public String getAdjustEnvironment() {
    String v;
    try {
      v = optJSONArray(Config.ADJUST).getString(2);
    } catch (Exception e) {
      try {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        v = bundle.getString("AdjustEnvironment");
      } catch (Exception e1) {
        v = "sandbox";
      }
    } 
    return v;
  }
  
  /**
   * Element 3 is split on ';'. The flat ADJUST_EVENTTOKENS key is instead split on ',' after a
   * leading comma is added, so its result starts with an empty string: "a,b" gives ["", "a", "b"],
   * with the first token at index 1.
   */
  public String[] getAdjustEventTokens() {
    String[] v = new String[0];
    try {
      String str = optJSONArray(Config.ADJUST).getString(3);
      v = str.split(";");
    } catch (Exception e) {
      try {
        String str = ","+optString(Config.ADJUST_EVENTTOKENS);
        v = str.split(",");
      } catch (Exception e1) {
      }
    }
    return v;
  }
  
  /**
   * FLURRY[0] holds the enabled flag, FLURRY[1] the API key.
   */
  public boolean isFlurryEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.FLURRY).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public String getFlurryApiKey() {
    String v = "";
    try {
      v = optJSONArray(Config.FLURRY).getString(1);
    } catch (Exception e) {
    }
    if (StringUtils.isEmpty(v)) {
      v = optString(Config.FLURRY_API_KEY);
    }
    return v;
  }
  
  /**
   * CHARTBOOST[0] holds the enabled flag, CHARTBOOST[1] the app id,
   * CHARTBOOST[2] the app signature.
   */
  public boolean isChartboostEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.CHARTBOOST).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  /**
   * Has no flat-key fallback, so a missing array or element returns "".
   */
  public String getChartboostAppId() {
    String v = "";
    try {
      v = optJSONArray(Config.CHARTBOOST).getString(1);
    } catch (Exception e) {
    }
    return v;
  }
  
  public String getChartboostAppSignature() {
    String v = "";
    try {
      v = optJSONArray(Config.CHARTBOOST).getString(2);
    } catch (Exception e) {
    }
    return v;
  }
  
  /**
   * INMOBI[0] holds the enabled flag, INMOBI[1] the property id.
   */
  public boolean isInMobiEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.INMOBI).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public String getInMobiPropertyId() {
    String v = "";
    try {
      v = optJSONArray(Config.INMOBI).getString(1);
    } catch (Exception e) {
    }
    return v;
  }
  
  /**
   * TAPJOY[0] holds flags: enabled, PPE.
   * TAPJOY[1] is the app id, TAPJOY[2] the secret key, TAPJOY[3] the PPE ids.
   */
  public boolean isTapjoyEnabled() {
    boolean isOn = true; 
    try {
      char c = optJSONArray(Config.TAPJOY).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public boolean isTapjoyPPEEnabled() {
    boolean isOn = true; 
    try {
      char c = optJSONArray(Config.TAPJOY).getString(0).charAt(1);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public String getTapjoyAppId() {
    String v = "";
    try {
      v = optJSONArray(Config.TAPJOY).getString(1);
    } catch (Exception e) {
    }
    return v;
  }
  
  public String getTapjoyAppSecretKey() {
    String v = "";
    try {
      v = optJSONArray(Config.TAPJOY).getString(2);
    } catch (Exception e) {
    }
    return v;
  }
  
  /**
   * Has no fallback source, so a missing array or element gives an empty array.
   */
  public String[] getTapjoyPPEIDs() {
    String[] v = new String[0];
    try {
      String str = optJSONArray(Config.TAPJOY).getString(3);
      v = str.split(";");
    } catch (Exception e) {
    }
    return v;
  }
  
  /**
   * ADCOLONY[0] holds the flags for enabled and zones, [1] the app id, and [2] the ';'-separated
   * zone list, as the accessors below read them.
   */
  public boolean isAdcolonyEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.ADCOLONY).getString(0).charAt(0);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public boolean isAdcolonyZoneEnabled() {
    boolean isOn = true;
    try {
      char c = optJSONArray(Config.ADCOLONY).getString(0).charAt(1);
      if (c == '1') 
        isOn = true;
      else
        isOn = false;
    } catch (Exception e) {
    }
    return isOn;
  }
  
  public String getAdColonyAppId() {
    String v = "";
    try {
      v = optJSONArray(Config.ADCOLONY).getString(1);
    } catch (Exception e) {
    }
    if (StringUtils.isEmpty(v)) {
      v = optString(Config.ADCOLONY_APP_ID);
    }
    return v;
  }
  
  /**
   * Uses the same two-source split as getAdjustEventTokens, with ADCOLONY_ZONE_IDS as the
   * comma-separated source.
   */
  public String[] getAdColonyV4VCAdZones() {
    String[] v = new String[0];
    try {
      String str = optJSONArray(Config.ADCOLONY).getString(2);
      v = str.split(";");
    } catch (Exception e) {
      try {
        String str = ","+optString(Config.ADCOLONY_ZONE_IDS);
        v = str.split(",");
      } catch (Exception e1) {
      }
    }
    return v;
  }
  
}
