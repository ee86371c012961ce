/*
 * Calls the launcher window and the message box from a second thread, as the engine does, then
 * idles the main looper until the UI shows the result. The first test checks the message, the
 * version, the progress fill's size and the busy spinner. It then checks that hiding the launcher
 * releases its views while the shared logo bitmaps survive a relaunch. The second test checks that
 * showModal blocks its caller until OK is clicked, then returns 1.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's calls on the launch screen and the message box, made from the engine's own thread. */
@RunWith(RobolectricTestRunner.class)
public class EngineWindowsTest {

	/**
	 * The thread is joined, but the UI changes its calls cause still need the main looper to be
	 * idled before they show.
	 */
	static void onEngineThread(Runnable calls) throws InterruptedException {
		Thread engine = new Thread(calls);
		engine.start();
		engine.join();
	}

	@Test
	public void engineDrivesTheLauncherThenHidesIt() throws Exception {
		ActivityKernel activity = Host.startApp();
		ResourceIDs ids = activity.getResourceIDs();
		LauncherWindow launcher = activity.findViewById(ids.getLauncherWindow());
		ProgressWindow progress = activity.findViewById(ids.getMainProgressBar());
		ProgressBar busy = activity.findViewById(ids.getBusyProgressBar());
		TextView message = activity.findViewById(ids.getMessageView());
		TextView version = activity.findViewById(ids.getVersionView());

		onEngineThread(() -> {
			launcher.setMessage("Checking resources");
			launcher.setVersion("2.1.0");
			launcher.setProgressBarVisible(true);
			launcher.updateProgress(0.5f);
			launcher.updateProgressLabel("50%");
			launcher.setBusyProgressBarVisible(true);
		});
		// Visibility changes are the last calls made, so once both bars show, the earlier texts
		// and the fill size are in place as well.
		Host.idleUntil(() -> progress.getVisibility() == View.VISIBLE && busy.getVisibility() == View.VISIBLE, 1000);
		assertEquals("Checking resources", message.getText().toString());
		// The launcher puts a fixed label in front of the version it is given.
		assertEquals("版本号：2.1.0", version.getText().toString());
		assertEquals("50%", progress.mLabelText.getText().toString());
		int trackWidth = progress.mTrackImageView.getDrawable().getIntrinsicWidth();
		// The fill is the track's inner width, the drawable's width less 8 on each side, times the
		// progress 0.5, with integer division; for a 216-wide track, (216 - 16) / 2 = 100.
		assertEquals((trackWidth - 2 * 8) / 2, progress.mFillView.getLayoutParams().width);
		// The fill's height is the track's height less 14 at top and at bottom; requiring more
		// than 1 keeps the next check from passing on a degenerate drawable.
		int fillHeight = progress.mTrackImageView.getDrawable().getIntrinsicHeight() - 2 * 14;
		assertTrue(fillHeight > 1);
		assertEquals(fillHeight, progress.mFillView.getLayoutParams().height);

		onEngineThread(() -> launcher.setVisible(false));
		Host.idleUntil(() -> launcher.getVisibility() == View.INVISIBLE, 1000);
		// Hiding lets go of the launcher: the launch work drops its reference, the logo and track
		// views are nulled, and the progress window leaves the launcher.
		assertNull(activity.getLaunchWork().getLauncherWindow());
		assertNull(launcher.mCompanyImageView);
		assertEquals(-1, launcher.indexOfChild(progress));
		assertNull(progress.mTrackImageView);
		// after recycling, the engine's progress calls are dropped
		launcher.updateProgress(1.0f);
		// No check follows: these calls only have to return without throwing on the released
		// views.
		launcher.updateProgressLabel("100%");

		// a relaunch in the same process shows the same resource images: hiding must not have recycled them
		StaticImageView game = Host.startApp().findViewById(ids.getGameLogoView());
		assertFalse(((BitmapDrawable) game.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void messageBoxBlocksTheEngineUntilOkIsClicked() throws Exception {
		ActivityKernel activity = Host.startApp();
		ResourceIDs ids = activity.getResourceIDs();
		MessageWindow window = activity.getMessageWindow();
		TextView content = activity.findViewById(ids.getMessageWindowContentText());
		Button ok = activity.findViewById(ids.getMessageWindowButtonOk());
		AtomicInteger answer = new AtomicInteger();

		Thread engine = new Thread(() -> {
			window.setContentText("A new version is ready.");
			window.setButtonText("Update");
			// showModal is called off the main thread, so it may block without stalling the looper
			// the test idles.
			answer.set(window.showModal(0));
		});
		engine.start();
		Host.idleUntil(() -> window.getVisibility() == View.VISIBLE && "Update".contentEquals(ok.getText()), 1000);
		assertEquals("A new version is ready.", content.getText().toString());
		// 200 ms of real time would let a non-blocking showModal return, so a thread still alive
		// shows it is waiting for the click.
		Thread.sleep(200);
		assertTrue(engine.isAlive());

		ok.performClick();
		Host.idleUntil(() -> !engine.isAlive(), 1000);
		// After OK, showModal returns 1 and the window is hidden again.
		assertEquals(1, answer.get());
		assertEquals(View.INVISIBLE, window.getVisibility());
	}
}
