/*
 * Robolectric tests that drive three Weibo screens against the in-process server that TestSupport
 * starts once for the class: the OAuth2 sign-in activity, the dialog that sends a post, and the
 * comment list. Class setup registers two users and serves an avatar picture for the second user,
 * whose comment row the last test waits on. Each test sets the activities' static fields before
 * building them, then reads results back through the activity, its SharedPreferences, toasts or
 * the server's in-memory records. Statuses posted by one test stay on the server for the others,
 * and texts() lists newest first, so the assertions read index 0.
 */
package com.velvafen.jipinqiushi.sina20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.TestSupport;
import com.velvafen.jipinqiushi.comment.CommentActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
		// This user's token is the one the sign-in redirect carries and the one most posts here
		// use.
		TestSupport.server.weibo.addUser(4004, "糗友丙", "token-c", "verifier-c");
		// The second user only writes the comment in the comment-list test.
		TestSupport.server.weibo.addUser(5005, "糗友丁", "token-e", "verifier-e");
		// The server's user JSON points profile_image_url at avatar/<uid>.png, so this file is the
		// picture the comment row loads for user 5005.
		TestSupport.put("http://api.weibo.com/avatar/5005.png", TestSupport.data("pic.png"));
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	@Test
	public void signInSavesTheRedirectsTokenAndPostsWithAPicture() throws Exception {
		// setup() runs create, start and resume, so the WebView has already been told to load the
		// authorize page when the next lines inspect it.
		OAuth2Auth auth = Robolectric.buildActivity(OAuth2Auth.class, new Intent().putExtra(
				OAuth2Auth.EXTRA_TYPE, OAuth2Auth.TYPE_SINA_WEIBO)).setup().get();
		WebView web = (WebView) ((FrameLayout) auth.findViewById(R.id.share_oauth_layout)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize?"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		SharedPreferences sp = auth.getSharedPreferences(OAuth2Auth.SP_NAME, Context.MODE_PRIVATE);
		// A redirect carrying an error must neither finish the activity nor store anything.
		client.onPageStarted(web, "http://abc.com/?error=access_denied", null);
		assertFalse(auth.isFinishing());
		assertTrue(sp.getAll().isEmpty());

		// The token and uid arrive in the fragment after '#', not in the query.
		client.onPageStarted(web, "http://abc.com/#access_token=token-c&remind_in=3600&expires_in=3600&uid=4004", null);
		assertTrue(auth.isFinishing());
		// RESULT_FIRST_USER is the code the caller gets on a successful sign-in.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(auth).getResultCode());
		assertEquals("token-c", sp.getString("XW_SinaToken", null));
		assertEquals("4004", sp.getString("XW_SinaUid", null));
		assertEquals("token-c", OAuth2Auth.getAccessToken(auth));
		assertEquals("4004", OAuth2Auth.qSinaWeiboUid(auth));

		File pic = new File(auth.getCacheDir(), "pic.png");
		// The upload takes a file path, so the picture is first written to a real file in the
		// cache directory.
		Files.write(pic.toPath(), TestSupport.data("pic.png"));
		OAuth2Auth.qSinaWeiboPostPic(auth, "有图有真相", pic.getPath());
		assertEquals("有图有真相", TestSupport.server.weibo.texts("糗友丙").get(0));
		// The server keeps file parts as ISO-8859-1 text and turns them back into bytes the same
		// way, so the upload can be compared byte for byte.
		assertArrayEquals(TestSupport.data("pic.png"), TestSupport.server.weibo.lastPicture());

		// Moving the expiry a second into the past makes getAccessToken give null and, as the next
		// assertion checks, empty the whole preference file.
		sp.edit().putLong(OAuth2Auth.SP_KEY_EXPIRE, System.currentTimeMillis() - 1000).commit();
		assertNull(OAuth2Auth.getAccessToken(auth));
		assertTrue(sp.getAll().isEmpty());
	}

	@Test
	public void sendweiboPostsTheTextAndEmptyTextOnlyToasts() throws Exception {
		SendweiboActivity.token = "token-c";
		SendweiboActivity.qiushitxt = "好笑";
		final SendweiboActivity send = Robolectric.setupActivity(SendweiboActivity.class);
		EditText text = (EditText) send.findViewById(R.id.usersay);
		// The edit box starts with the @-mention prefix, a space, then the text set in qiushitxt.
		assertEquals("@极品糗事 好笑", text.getText().toString());
		text.setText("");
		// Sending empty text only shows a toast and leaves the activity open.
		send.findViewById(R.id.sendsay).performClick();
		assertEquals("请输入内容再发送！", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		text.setText("今天也很好笑");
		send.findViewById(R.id.sendsay).performClick();
		// The post goes out off the main thread, so the test polls until the activity finishes.
		TestSupport.waitUntil(() -> send.isFinishing());
		assertEquals("发送微博成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("今天也很好笑", TestSupport.server.weibo.texts("糗友丙").get(0));
		// with a token the server no longer knows, the dialog closes and says the post failed
		SendweiboActivity.token = "token-expired";
		// The server answers 401 to a token it has no user for.
		final SendweiboActivity failed = Robolectric.setupActivity(SendweiboActivity.class);
		failed.findViewById(R.id.sendsay).performClick();
		TestSupport.waitUntil(() -> "发送微博失败！".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the progress dialog is dismissed but the activity stays open.
		assertFalse(failed.progressDialog.isShowing());
		assertFalse(failed.isFinishing());
	}

	@Test
	public void commentsListWithNamesAndAgesAndANewOneShowsAfterSending() throws Exception {
		// A new status is created straight through the API so that its comments do not mix with
		// statuses from other tests.
		String id = new JSONObject(QUtil.Http_post("https://api.weibo.com/2/statuses/update.json",
				"utf-8", "access_token=token-c&status=topic", null)).getString("id");
		// The comment is written with the second user's token, so its row shows that user's name
		// and avatar.
		tools.GetSinaweibo.qSinaWeiboPostComment(null, id, "第一条评论", "token-e");
		CommentActivity.weiboid = id;
		CommentActivity.token = "token-c";
		final CommentActivity comments = Robolectric.setupActivity(CommentActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.com_list);
		// A BitmapDrawable in the avatar view means the avatar download has finished, not just the
		// text rows.
		TestSupport.waitUntil(() -> list.getChildCount() == 1
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.appimg)).getDrawable() instanceof BitmapDrawable);
		assertEquals("糗友丁", ((TextView) list.getChildAt(0).findViewById(R.id.appname)).getText().toString());
		assertEquals("第一条评论", ((TextView) list.getChildAt(0).findViewById(R.id.appcontext)).getText().toString());
		// The comment was created moments ago; the age test below shows ten seconds already
		// reading as 刚刚.
		assertEquals("刚刚", ((TextView) list.getChildAt(0).findViewById(R.id.ppsnum)).getText().toString());

		((EditText) comments.findViewById(R.id.com_ext)).setText("我也来");
		comments.findViewById(R.id.com_btn).performClick();
		// The server inserts new comments at index 0, so after sending there are two and the new
		// one comes first.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.appcontext);
		assertEquals("我也来", first.getText().toString());
		// The input box is cleared once the comment is sent.
		assertEquals("", ((EditText) comments.findViewById(R.id.com_ext)).getText().toString());
	}
}
