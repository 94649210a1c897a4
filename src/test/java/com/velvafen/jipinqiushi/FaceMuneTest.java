/*
 * Robolectric tests of FaceMune's button wiring and of how it handles the sign-in result. The
 * first test clicks each button and checks the Intent that was started, including the "from"
 * extra. The second fakes a successful sign-in by writing the uid and token to OAuth2Auth's
 * preferences, delivers RESULT_FIRST_USER, and waits for the background fetch to store the user's
 * name. The class setup starts TestSupport's server once and registers user 1001 with it, which
 * the second test relies on.
 */
package com.velvafen.jipinqiushi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvafen.jipinqiushi.chanping.CPListActivity;
import com.velvafen.jipinqiushi.chanping.DZListActivity;
import com.velvafen.jipinqiushi.localqiushi.LocalQiuShiActivity;
import com.velvafen.jipinqiushi.qiutu.MainListActivity;
import com.velvafen.jipinqiushi.qiutu.hh_apps.APPListActivity;
import com.velvafen.jipinqiushi.sina20.OAuth2Auth;
import com.velvafen.jipinqiushi.util.Configure;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FaceMuneTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
		// The uid and token written in the second test match this user, so the fetch can find the
		// name.
		TestSupport.server.weibo.addUser(1001, "糗友甲", "token-a", "verifier-a");
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		FaceMune menu = Robolectric.setupActivity(FaceMune.class);
		ShadowActivity shadow = shadowOf(menu);
		// Each row is a button id, the expected activity and the expected "from" extra; -1 is the
		// default read back when the extra is absent, so the rows also check that only the two
		// local-joke buttons set it.
		Object[][] expected = { { R.id.it0101, MainListActivity.class, -1 },
				{ R.id.it0102, CPListActivity.class, -1 }, { R.id.it0103, DZListActivity.class, -1 },
				{ R.id.it0104, LocalQiuShiActivity.class, 0 },
				{ R.id.it0105, LocalQiuShiActivity.class, 1 },
				{ R.id.it0106, APPListActivity.class, -1 } };
		for (Object[] e : expected) {
			menu.findViewById((Integer) e[0]).performClick();
			// getNextStartedActivity takes the intent off the recorded queue, so each click is
			// checked against its own start.
			Intent started = shadow.getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
			assertEquals(e[2], started.getIntExtra("from", -1));
		}
		// The sign-in button uses startActivityForResult, which is recorded apart from the other
		// starts, so it is checked outside the loop.
		menu.findViewById(R.id.it0201).performClick();
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		assertEquals(OAuth2Auth.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(OAuth2Auth.TYPE_SINA_WEIBO, signIn.intent.getIntExtra(OAuth2Auth.EXTRA_TYPE, 0));
	}

	@Test
	public void signInResultFetchesTheUsersName() throws Exception {
		FaceMune menu = Robolectric.setupActivity(FaceMune.class);
		menu.findViewById(R.id.it0201).performClick();
		Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
		// what OAuth2Auth saves before it answers RESULT_FIRST_USER
		final SharedPreferences sp = menu.getSharedPreferences(OAuth2Auth.SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString("XW_SinaUid", "1001").putString("XW_SinaToken", "token-a").commit();
		// Delivers the result to onActivityResult with the request code FaceMune used, as if
		// OAuth2Auth had finished.
		shadowOf(menu).receiveResult(signIn, Activity.RESULT_FIRST_USER, null);
		// The name is fetched on FaceMune's own thread, so the test polls the preference instead
		// of asserting at once.
		TestSupport.waitUntil(() -> sp.contains("XW_sinaName"));
		assertEquals("糗友甲", sp.getString("XW_sinaName", null));
		// The fetch is expected to set the static field as well as the preference.
		assertEquals("糗友甲", Configure.N_USER_NAME);
	}
}
