/*
 * Starts the app as Host.startApp does, on a 640×360 dp landscape screen with native graphics. It
 * writes a PNG of the whole window to target/launch-screen.png and prints every visible, non-empty
 * text. screenshot draws the decor view into an ARGB bitmap. printTexts walks the view tree depth
 * first and skips each view that is not VISIBLE, together with all its children.
 */
package com.norvera.kworld.androiddrv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The app's start (README): ActivityKernel in Robolectric, its host; a screenshot and the screen's texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {
	@Test
	public void start() throws Exception {
		ActivityKernel activity = Host.startApp();
		View screen = activity.getWindow().getDecorView();
		// The path is relative to the working directory, and the target folder must already exist,
		// or opening the stream throws.
		File file = new File("target/launch-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screenshot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		System.out.println("Texts on the screen:");
		printTexts(screen);
	}

	/** The screen as a frame draws it now: at the frame's drawing time, which ended animations' fill-after needs. */
	static Bitmap screenshot(View screen) {
		// Without a current drawing time, ended animations would be drawn from their old time, not
		// in their final filled-after state.
		ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void printTexts(View view) {
		// A GONE or INVISIBLE view stops the walk, so the children of a hidden group are never
		// printed, even when they are VISIBLE themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
