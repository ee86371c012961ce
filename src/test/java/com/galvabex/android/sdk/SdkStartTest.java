/*
 * Starts the app against the stub publisher server and checks what the SDK does on start: merge
 * and save the remote config, fetch the notice and version lists, and pop a dialog for each that
 * applies. serve sets the two lists the server hands out, built from the notice and versions
 * helpers, and the After hook empties them again. startSynced decides the sync is over by watching
 * CONFIG_SOURCE and two log lines under the SDK's tag. ShadowLog is cleared first, or lines from
 * an earlier start would end the wait early.
 */
package com.galvabex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.Http;
import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the SDK's start: its config, the remote config, the notice and the version dialog. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

	static JSONObject savedConfig() throws Exception {
		return new JSONObject(Http.readFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "galvabex/config")));
	}

	static void serve(String notice, String versions) throws Exception {
		// The argument is pasted inside the array, so an empty string gives an empty list and
		// several items must be joined with commas.
		Host.server().setNotice(new JSONObject("{\"announcement\":[" + notice + "]}"));
		Host.server().setVersions(new JSONObject("{\"versions\":[" + versions + "]}"));
	}

	static String notice(String gameId, String from, String to) {
		// active "1" and an empty time_zone are fixed; only the game id and the date range vary,
		// and these decide whether the notice shows.
		return "{\"game_id\":\"" + gameId + "\",\"announcement_url\":\"http://127.0.0.1:18080/n\",\"active\":\"1\","
				+ "\"time_zone\":\"\",\"start_date\":\"" + from + "\",\"end_date\":\"" + to + "\"}";
	}

	static String versions(String valid) {
		// valid lists versions; per the two tests, listing 0.9.0 alone brings the version dialog
		// up and adding 1.0.0 keeps it away.
		return "{\"game_id\":\"kworld\",\"announcement_url\":\"http://127.0.0.1:18080/v\",\"store_url\":\"market://details\","
				+ "\"active\":\"1\",\"valid\":[" + valid + "]}";
	}

	/** Starts the app and waits for its three syncs: the remote config, the notice and the version list. */
	static ActivityKernel startSynced() throws Exception {
		ShadowLog.clear();
		ActivityKernel activity = Host.startApp();
		Host.idleUntil(() -> "Server".equals(FireflyService.mConfig.optString(Config.CONFIG_SOURCE))
				&& logged("PopupNoticeDialog()") && logged("PopupVersionDialog()"), 5000);
		return activity;
	}

	static boolean logged(String start) {
		// Matches by prefix, so lines carrying arguments after the method name still count.
		return ShadowLog.getLogsForTag(FireflyService.TAG).stream().anyMatch(log -> log.msg.startsWith(start));
	}

	@After
	public void clearServer() throws Exception {
		serve("", "");
	}

	@Test
	public void startSyncsRemoteConfigAndPopsNoticeAndVersionDialogs() throws Exception {
		serve(notice("kworld", "2000-01-01", "2999-12-31"), versions("\"0.9.0\""));
		ActivityKernel activity = startSynced();
		// the server's settings are merged into the asset's and saved
		JSONObject saved = savedConfig();
		// These three values come from the server, proving the merged result was written to the
		// private config file.
		assertEquals("Server", saved.getString("CONFIG_SOURCE"));
		assertEquals("USD", saved.getString("GOOGLE_CURRENCY"));
		assertEquals("http://127.0.0.1:18080/auth", saved.getString("AUTH_BASE_URI"));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		FireflyService service = activity.getFireflyService();
		assertTrue(service.mNoticeDialog.isShowing());
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Both dialogs are up, but their order in the shown list isn't fixed, so the version
		// dialog is taken as whichever one is not the notice.
		Dialog version = shown.get(shown.get(0) == service.mNoticeDialog ? 1 : 0);
		assertEquals("A new version is available",
				((TextView) version.findViewById(R.id.com_galvabex_account_title)).getText().toString());
		// the game's callback hears of a sync
		final Result[] init = new Result[1];
		service.setCallback(activity, service.new Callback() {
			@Override
			public void onInitFinished(Result result, Object object) {
				init[0] = result;
			}
		});
		// The callback is set after the start's own sync, so a second, explicit sync is needed to
		// see onInitFinished.
		service.syncRemotConfig("kworld");
		Host.idleUntil(() -> init[0] != null, 5000);
		assertTrue(init[0].isSuccess());
	}

	@Test
	public void noDialogsForOtherGamesExpiredNoticesOrAValidVersion() throws Exception {
		// The first notice is for another game and the second ended long ago; with 1.0.0 also
		// valid, none of the three gives a dialog.
		serve(notice("othergame", "2000-01-01", "2999-12-31") + "," + notice("kworld", "2000-01-01", "2001-01-01"),
				versions("\"0.9.0\",\"1.0.0\""));
		startSynced();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void configComesFromTheApksMetaInfEntryThenFromThePrivateCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "app.apk");
		// Pointing sourceDir at a file in the cache makes the SDK read that zip as the APK.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
		writeApkConfig(apk, "from META-INF");
		startSynced();
		assertEquals("from META-INF", FireflyService.mConfig.optString(Config.SHARE_TEXT_DEFAULT));
		// a later start reads the copy saved by the first, not the APK
		writeApkConfig(apk, "from a new APK");
		startSynced();
		// Same value as before although the APK now holds another, so the private copy wins over
		// the APK.
		assertEquals("from META-INF", FireflyService.mConfig.optString(Config.SHARE_TEXT_DEFAULT));
	}

	static void writeApkConfig(File apk, String shareText) throws Exception {
		// Starts from the asset config so every other key stays as shipped and only
		// SHARE_TEXT_DEFAULT differs.
		JSONObject config = new JSONObject(new String(RuntimeEnvironment.getApplication().getAssets()
				.open("galvabex/config").readAllBytes(), "UTF-8")).put("SHARE_TEXT_DEFAULT", shareText);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// META-INF/galvabex/config is the entry the SDK reads from the APK.
			zip.putNextEntry(new ZipEntry("META-INF/galvabex/config"));
			zip.write(config.toString().getBytes("UTF-8"));
			zip.closeEntry();
		}
	}
}
