/*
 * Static helpers over the Android platform: one shared progress dialog, device and package
 * identifiers, and window flags for the game's activities. The progress dialog lives in a single
 * static field, so show and dismiss act on the same dialog whatever context asked for it. The
 * advertising id is read once on a background thread by init_gpsad_id and cached in a volatile
 * field. Until that thread finishes, or if it fails, getGoogleAdvertisingID returns an empty
 * string.
 */
package com.galvabex.android.sdk.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvabex.android.sdk.PassportLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;
import java.util.UUID;

public class AndroidHelper {

    private static final String TAG = "AndroidHelper";

    /**
     * Shared by all callers; set by showProgressDialog and cleared by dismissProgressDialog.
     */
    private static ProgressDialog progressDialog;

    /** Filled by init_gpsad_id once Play services answer. */
    private static volatile String gpsadId = "";

    public static void Toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** One dialog at a time: a second call only changes the message of the one showing. */
    public static void showProgressDialog(Context context, String message) {
        // Reusing the visible dialog keeps a second call from stacking another dialog over it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Not cancelable, so only dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // the dialog's activity is already gone
        }
        // Cleared even when dismiss threw, so the next show builds a fresh dialog and does not
        // touch the dead one.
        progressDialog = null;
    }

    public static boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A stable id for this device: from the Android ID, or the build fingerprint without one. */
    public static String getAndroidUUID(Context context) {
        String source = getAndroidID(context);
        // Covers both a null and an empty Android ID.
        if (StringUtils.isEmpty(source)) {
            source = Build.FINGERPRINT;
        }
        // An MD5 name-based UUID over the string's bytes in the default charset, so the same
        // source string always yields the same id.
        return UUID.nameUUIDFromBytes(source.getBytes()).toString();
    }

    public static String getExtraSDRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Reads the Google advertising id off the UI thread, for getGoogleAdvertisingID. */
    public static void init_gpsad_id(Activity activity) {
        // The application context outlives the activity, so the worker thread does not hold the
        // activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Written from the worker thread; the field is volatile, so later reads on
                    // other threads see the value.
                    gpsadId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    PassportLog.debug(TAG, "No Google advertising id: " + e);
                }
            }
        }).start();
    }

    public static String getGoogleAdvertisingID(Context context) {
        // The context is not used; this returns whatever the worker thread stored, and an empty
        // string before then.
        return gpsadId;
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only a missing permission is caught, and it becomes an empty string.
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    /** The package's signing key hash as Facebook expects it: SHA-1, Base64. */
    public static String getKeyHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            MessageDigest md = MessageDigest.getInstance("SHA");
            // Only the first signing certificate is hashed.
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so an empty string is returned
            // then.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            // If the lookup succeeds, the package is installed; the package info itself is not
            // used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Call before setContentView. */
    public static void hideTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Call before setContentView. */
    public static void setFullScreen(Activity activity) {
        hideTitleBar(activity);
        // Sets only the fullscreen bit and leaves the window's other flags as they are.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isFullScreen(Activity activity) {
        // Tests only the fullscreen bit of the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
