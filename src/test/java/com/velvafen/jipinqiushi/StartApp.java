/*
 * The runner uses the same launch and 5 s wait as LoadingActivityTest. It reads the intent the
 * splash started, builds that activity from the class name in the intent, then lets its posted
 * work run. Finally it draws the window's decor view into a bitmap.
 */
package com.velvafen.jipinqiushi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the phone's launcher would (README's start command, not part of the tests):
 * LoadingActivity, then after the splash's 5 s the screen it opens, printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Exactly five seconds is enough, because LoadingActivityTest pins the splash delay below
		// 5.1 s and shows it starting FaceMune.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The class is loaded by name from the intent; asSubclass throws ClassCastException if
		// that class is not an Activity.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// Runs work posted during creation, so the drawing shows the screen after it has settled.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws
		// IllegalArgumentException if either size is zero.
		Bitmap png = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(png));
		// A path relative to the working directory, made absolute so the printed location is
		// complete.
		File file = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument 100 has no effect.
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen after the splash: " + screen.getClass().getSimpleName()
				+ ", saved as " + file);
	}
}
