/*
 * Receives install-referrer broadcasts and hands each one first to the Adjust referrer receiver,
 * then to a second receiver class created by reflection; other actions are ignored.
 */
package com.galvabex.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FireflyReceiver extends BroadcastReceiver {
  private static final String TAG = "FireflyReceiver";

  /**
   * Stays null when the class is absent at load time; the forwarding method then throws inside its
   * try and only logs.
   */
  static Class<?> IMAdTrackerReceiverC;
  static {
    try {
      IMAdTrackerReceiverC = Class.forName("com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver");
    } catch (ClassNotFoundException e1) {
      e1.printStackTrace();
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    PassportLog.debug(TAG, "FireflyReceiver.onReceive context:"+context+",intent:"+intent.getAction());
    if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
      new AdjustReferrerReceiver().onReceive(context, intent);
      onIMAdTrackerReceive(context,intent);
    } 
  }

  // Forwards the referrer to the InMobi tracker, loaded by reflection
  private void onIMAdTrackerReceive(Context context, Intent intent) {
    try {
      // A fresh instance is made for each broadcast, and its onReceive(Context, Intent) is looked
      // up by exact signature. Any reflection failure is only logged and does not affect the
      // Adjust call, which has already run.
      Constructor<?> constructor = IMAdTrackerReceiverC.getDeclaredConstructor();
      constructor.setAccessible(true);
      Object receiver = constructor.newInstance();
      Method m = IMAdTrackerReceiverC.getDeclaredMethod("onReceive", new Class[] {
        Context.class, Intent.class
      });

      m.invoke(receiver, context, intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
