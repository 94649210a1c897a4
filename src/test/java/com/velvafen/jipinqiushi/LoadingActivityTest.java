/*
 * Tests the splash screen, LoadingActivity, started with the launcher's MAIN/LAUNCHER intent. On
 * creation it copies the user saved in the "sp_users" preferences into Configure's static fields.
 * Advancing the main looper's clock with idleFor shows that it opens FaceMune and finishes at
 * about five seconds, and that the Back key ends it before anything opens. With no active network
 * it first shows the network toast.
 */
package com.velvafen.jipinqiushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.velvafen.jipinqiushi.util.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so the splash's timer is
	 * already scheduled when this returns.
	 */
	private LoadingActivity launch() {
		return Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	@Test
	public void splashRestoresTheUserAndOpensTheMenuAfterFiveSeconds() {
		// commit() writes synchronously before launch, because the user is read while the activity
		// is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("sp_users", Context.MODE_PRIVATE).edit()
				.putLong("UserId", 7).putString("UserName", "糗友").putString("Token", "t")
				.putString("TokenSecret", "s").commit();
		LoadingActivity splash = launch();
		assertEquals(7, Configure.USER_ID);
		assertEquals("糗友", Configure.USER_NAME);
		assertEquals("s", Configure.TOKEN_SECRET);
		// At 4.9 s nothing has started yet; the extra 0.2 s at the next step passes 5 s, which
		// pins the delay between 4.9 and 5.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(FaceMune.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineToastsFirstAndStillOpensTheMenu() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at startup.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoadingActivity splash = launch();
		assertEquals("网络有点不给力哦", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(FaceMune.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashFinishesWithNoMenu() {
		LoadingActivity splash = launch();
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// Six seconds is well past the splash delay, yet no activity starts once Back has finished
		// the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
