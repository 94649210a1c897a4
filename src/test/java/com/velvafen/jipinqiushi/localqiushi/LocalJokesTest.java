/*
 * Tests LocalQiuShiActivity, the joke viewer. The "from" extra picks the mode: 0 shows random
 * jokes and 1 shows the collection kept in JokeDataBase. The tests cover stepping with buttons and
 * swipes, collecting, text size, the auto-hiding bar, and sharing through Weibo sign-in. The class
 * setup registers user 2002 with token "token-b" and verifier "verifier-b" on the test server's
 * Weibo part, and posts one status with that token before any test. open() waits until loading_pb
 * is gone, so the joke list is filled before any assertion.
 */
package com.velvafen.jipinqiushi.localqiushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvafen.jipinqiushi.FaceMune;
import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.TestSupport;
import com.velvafen.jipinqiushi.database.JokeBean;
import com.velvafen.jipinqiushi.database.JokeDataBase;
import com.velvafen.jipinqiushi.sina20.QUtil;
import com.velvafen.jipinqiushi.usercenter.UserLoginActivity;
import com.velvafen.jipinqiushi.util.Configure;
import com.velvafen.jipinqiushi.util.OAuthConstantBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LocalJokesTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
		TestSupport.server.weibo.addUser(2002, "糗友乙", "token-b", "verifier-b");
		QUtil.Http_post("https://api.weibo.com/2/statuses/update.json", "utf-8",
				"access_token=token-b&status=hello", null);
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	private static ActivityController<LocalQiuShiActivity> open(int from) throws Exception {
		// from = 0 opens random jokes; from = 1 opens the saved collection, as the
		// empty-collection toast below shows.
		return open(new Intent().putExtra("from", from));
	}

	private static ActivityController<LocalQiuShiActivity> open(Intent intent) throws Exception {
		ActivityController<LocalQiuShiActivity> controller = Robolectric.buildActivity(
				LocalQiuShiActivity.class, intent).setup();
		final LocalQiuShiActivity jokes = controller.get();
		TestSupport.waitUntil(() -> jokes.loading_pb.getVisibility() == View.GONE);
		return controller;
	}

	/**
	 * The assertions treat the first child of the pager as the page being shown.
	 */
	private static String page(LocalQiuShiActivity jokes) {
		return ((TextView) jokes.viewpager.getChildAt(0).findViewById(R.id.text)).getText().toString();
	}

	/**
	 * A bare down and up 100 ms apart at the same height with no move events; 300 → 50 moves to
	 * the next joke and 50 → 300 moves back.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void randomJokesStepByButtonsAndSwipes() throws Exception {
		LocalQiuShiActivity jokes = open(0).get();
		// Random mode loads 4 jokes.
		assertEquals(4, jokes.jokes.size());
		assertEquals(jokes.jokes.get(0).getText(), page(jokes));
		jokes.findViewById(R.id.d_more).performClick();
		assertEquals(jokes.jokes.get(1).getText(), page(jokes));
		assertEquals(1, jokes.current_position);
		// Stepping forward animates the shown page for 555 ms.
		assertEquals(555, jokes.viewpager.getChildAt(0).getAnimation().getDuration());
		swipe(jokes.viewpager, 300, 50);
		assertEquals(jokes.jokes.get(2).getText(), page(jokes));
		// The positions run 0 → 1 (button) → 2 (left swipe) → 1 (right swipe) → 0 (d_pre); a
		// further d_pre at 0 stays on joke 0.
		swipe(jokes.viewpager, 50, 300);
		jokes.findViewById(R.id.d_pre).performClick();
		assertEquals(0, jokes.current_position);
		jokes.findViewById(R.id.d_pre).performClick();
		assertEquals(jokes.jokes.get(0).getText(), page(jokes));
	}

	@Test
	public void collectSavesOnceAndTheCollectionUncollects() throws Exception {
		LocalQiuShiActivity jokes = open(1).get();
		// With nothing collected, opening the collection only shows a toast.
		assertEquals("当前收藏列表为空", ShadowToast.getTextOfLatestToast());
		jokes = open(0).get();
		jokes.findViewById(R.id.d_more).performClick();
		JokeBean saved = jokes.jokes.get(1);
		jokes.findViewById(R.id.d_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Collecting the same joke again is refused by its id, so the collection ends up with
		// exactly one entry.
		jokes.findViewById(R.id.d_collect).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

		LocalQiuShiActivity collection = open(1).get();
		assertEquals(1, collection.jokes.size());
		assertEquals(saved.getText(), page(collection));
		// Inside the collection the same button removes the shown joke.
		collection.findViewById(R.id.d_collect).performClick();
		assertEquals("已经为您取消该笑话的收藏", ShadowToast.getTextOfLatestToast());
		JokeDataBase database = new JokeDataBase(RuntimeEnvironment.getApplication());
		// While this instance holds the database open, a second instance's open() reports false.
		assertTrue(database.open());
		assertFalse(new JokeDataBase(RuntimeEnvironment.getApplication()).open());
		assertFalse(database.isJokeExit(saved.getId()));
		database.close();
	}

	@Test
	public void seekBarSetsAndSavesTheTextSize() throws Exception {
		LocalQiuShiActivity jokes = open(0).get();
		SeekBar seek = (SeekBar) jokes.findViewById(R.id.set_seek);
		assertEquals(54, seek.getProgress());
		// The tracking callbacks are called by hand around setProgress, as a drag would call them.
		jokes.onStartTrackingTouch(seek);
		seek.setProgress(60);
		jokes.onStopTrackingTouch(seek);
		// Progress 60 gives 20 dp; every page in view_List gets 20 × scaledDensity pixels, and 20
		// is stored as "text_size" in "sp_jokes".
		assertEquals("字体大小：20dp", ((TextView) jokes.findViewById(R.id.set_text)).getText().toString());
		float px = 20 * jokes.getResources().getDisplayMetrics().scaledDensity;
		for (View page : jokes.view_List) {
			assertEquals(px, ((TextView) page.findViewById(R.id.text)).getTextSize(), 0.01);
		}
		assertEquals(20, jokes.getSharedPreferences("sp_jokes", Context.MODE_PRIVATE).getInt("text_size", 0));
	}

	@Test
	public void theBarHidesByItselfAndDSetBringsItBack() throws Exception {
		LocalQiuShiActivity jokes = open(0).get();
		View bar = jokes.findViewById(R.id.detail_linearlayout_setup);
		int height = bar.getHeight();
		assertTrue(height > 0);
		// The bar is still shown at 2.5 s and hidden by 3.1 s: it slides down by its own height,
		// leaving bottomMargin at -height, and then becomes GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertFalse(jokes.isDisappear);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(jokes.isDisappear);
		assertEquals(-height, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
		assertEquals(View.GONE, bar.getVisibility());
		// d_set slides the bar back within 0.5 s: margin 0, visible again, and isDisappear false.
		jokes.findViewById(R.id.d_set).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(jokes.isDisappear);
	}

	@Test
	public void shareSignsInFirstThenTheCallbackSavesTheUserAndShares() throws Exception {
		// Reloads Configure from empty preferences, so the first share has no signed-in user.
		Configure.inits(RuntimeEnvironment.getApplication()); // no Weibo user saved
		FaceMune menu = Robolectric.setupActivity(FaceMune.class);
		// Opens the jokes screen from the menu button it0104, so the intent under test is the one
		// the menu builds.
		menu.findViewById(R.id.it0104).performClick();
		ActivityController<LocalQiuShiActivity> controller = open(shadowOf(menu).getNextStartedActivity());
		final LocalQiuShiActivity jokes = controller.get();
		jokes.findViewById(R.id.d_forward).performClick();
		// The request token is fetched off the main thread, so the test waits; peek leaves the
		// intent in place for the get below.
		TestSupport.waitUntil(() -> shadowOf(jokes).peekNextStartedActivity() != null);
		Intent signIn = shadowOf(jokes).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), signIn.getComponent().getClassName());
		// The sign-in URL carries the request token kept by the OAuthConstantBean singleton.
		String token = OAuthConstantBean.getInstance().getRequestToken().getToken();
		String url = "http://api.weibo.com/oauth/authorize?oauth_token=" + token;
		assertEquals(url, signIn.getStringExtra("url"));

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, signIn).setup().get();
		WebView web = (WebView) login.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The authorize page the server returns has one link per user; this finds the link for
		// 糗友乙.
		Matcher link = Pattern.compile("href=\"([^\"]*)\">糗友乙<").matcher(
				new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
		assertTrue(link.find());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The login page itself loads in the WebView, while the user's link is taken over: the
		// login screen finishes and starts the callback intent.
		assertFalse(client.shouldOverrideUrlLoading(web, url));
		assertTrue(client.shouldOverrideUrlLoading(web, link.group(1)));
		assertTrue(login.isFinishing());
		Intent callback = shadowOf(login).getNextStartedActivity();
		// The callback intent resolves to LocalQiuShiActivity, so newIntent hands it to the same
		// instance.
		assertEquals(LocalQiuShiActivity.class.getName(),
				jokes.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		controller.newIntent(callback);
		// The token exchange runs off the main thread; once it completes, the user is saved and
		// the share chooser opens.
		TestSupport.waitUntil(() -> shadowOf(jokes).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(jokes).getNextStartedActivity().getAction());
		SharedPreferences users = jokes.getSharedPreferences("sp_users", Context.MODE_PRIVATE);
		assertEquals(2002, users.getLong("UserId", 0));
		assertEquals("糗友乙", users.getString("UserName", null));
		assertEquals("token-b", users.getString("Token", null));
		assertEquals("糗友乙", Configure.USER_NAME);
		// Configure's secret matches the value the test server hands out for token-b.
		assertEquals("token-bsecret", Configure.TOKEN_SECRET);
		// with a user saved, 分享 goes straight to the chooser with the joke
		jokes.findViewById(R.id.d_forward).performClick();
		Intent chooser = shadowOf(jokes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// EXTRA_TEXT starts with the first joke's text; startsWith allows text after it.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(jokes.jokes.get(0).getText()));

		// With the preferences cleared, a callback with a verifier the server does not know still
		// opens the chooser, but saves no user name.
		users.edit().clear().commit();
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(OAuthConstantBean.CALLBACK_URL
				+ "?oauth_token=" + token + "&oauth_verifier=unknown")));
		TestSupport.waitUntil(() -> shadowOf(jokes).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(jokes).getNextStartedActivity().getAction());
		assertFalse(users.contains("UserName"));
	}
}
