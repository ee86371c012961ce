package com.galvabex.android.sdk;

import android.util.Log;

import java.io.IOException;
import java.io.Writer;

/**
 * The SDK's log. Debug lines are written only in debug mode (FireflyPreferences.isDebug, on until
 * the config says otherwise); errors always. When logWriter is set, every written line also goes
 * there; FireflyService.onDestroy closes it.
 */
public class PassportLog {

	public static Writer logWriter;

	public static void debug(String tag, String message) {
		if (FireflyService.mConfig == null || FireflyService.mConfig.isDebug()) {
			Log.d(tag, message);
			write("D", tag, message);
		}
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
		write("E", tag, message);
	}

	private static void write(String level, String tag, String message) {
		Writer writer = logWriter;
		if (writer != null) {
			try {
				writer.write(level + "/" + tag + ": " + message + "\n");
				writer.flush();
			} catch (IOException e) { }
		}
	}
}
