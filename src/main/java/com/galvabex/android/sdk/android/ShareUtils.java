package com.galvabex.android.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvabex.android.sdk.PassportLog;

import java.io.File;
import java.util.List;

public class ShareUtils {
    /**
     * Each has* method passes a fixed package name to AndroidHelper.isPkgInstalled and returns its
     * answer.
     */
    public static boolean hasFacebook(final Activity activity) {
        return AndroidHelper.isPkgInstalled(activity, "com.facebook.katana");
    }
    
    public static boolean hasLine(final Activity activity) {
        return AndroidHelper.isPkgInstalled(activity, "jp.naver.line.android");
    }
    
    public static boolean hasWhatsapp(final Activity activity) {
        return AndroidHelper.isPkgInstalled(activity, "com.whatsapp");
    }
    
    public static boolean hasTwitter(final Activity activity) {
        return AndroidHelper.isPkgInstalled(activity, "com.twitter.android");
    }
    
    public static void shareImageOnWhatsapp(final Activity activity, String filename) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        
        share.setPackage("com.whatsapp");

        share.putExtra(Intent.EXTRA_TEXT, "");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filename));
        activity.startActivity(Intent.createChooser(share, "Share with"));
    }
    public static void shareTextOnWhatsapp(final Activity activity, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        
        share.setPackage("com.whatsapp");

        share.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(share, "Share with"));
    }
    
    public static void shareImageOnLINE(final Activity activity, String filename) {
    	String url = "line://msg/image";
    	if(!filename.startsWith("/")) {
    		url += "/";
    	}
    	url += filename;
    	
    	PassportLog.debug("WIZQAPI", "SHARE LINE: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Both LINE methods launch with request code 191, so their results reach the activity's
		// onActivityResult under that code.
		activity.startActivityForResult(intent, 191);
    }
    public static void shareTextOnLINE(final Activity activity, String text) {
    	String url = "line://msg/text/"+Uri.encode(text);
		
    	PassportLog.debug("WIZQAPI", "SHARE LINE: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivityForResult(intent, 191);
    }

    /**
     * share a file with the custom message directly through the first
     * activity whose name contains "twitter"
     */
    public static void shareOnTwitter(final Activity activity, String filepath, String message) {
    	PassportLog.debug("WIZQAPI", "SHARE Twitter: " + filepath);
    	
        try {
            String appName = "twitter";

            File media = new File(filepath);

            //Create the intent and set values
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The wildcard MIME type lets any sharing activity match, and the loop below narrows
            // the list by class name.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));

            //Get the list of apps that can handle the intent
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);

            //Set the intent component(package name, result receiver class), so that it will be shared directly
            for(int n=0, max=appList.size(); n < max; n++) {
                ResolveInfo appInfo = appList.get(n);
                PassportLog.debug("WIZQAPI", "Apps on share list: " + appInfo.activityInfo.name);
                
                // Only the first match is launched; if none matches, the method returns without
                // starting anything or reporting it.
                if(appInfo.activityInfo.name.contains(appName)) {
                	PassportLog.debug("WIZQAPI", "Found package: " + appInfo.activityInfo.name);
                	
                	// Pairing the app's package with the activity class pins the intent to that
                	// exact component, so no chooser appears.
                	ComponentName comp = new ComponentName(appInfo.activityInfo.applicationInfo.packageName, appInfo.activityInfo.name);
                    
                	intent.setComponent(comp);
                    activity.startActivity(intent);
                    break;
                }
            }
        } catch (ActivityNotFoundException ex) {
            // No Twitter app installed
        	ex.printStackTrace();
        }
    }
}
