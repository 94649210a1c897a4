/*
 * Robolectric tests for the helpers in tools: reading a user's timeline page by page, decoding a
 * stream to a string, turning XML content pages into Status lists, converting BlogData to Status,
 * parsing and formatting dates, and BlogData's Parcel round trip. Class setup registers one user
 * and posts 21 statuses through the in-process server, which the assertions expect to get ids 1 to
 * 21. getdata keeps its paging position in the static CblogUtils.sinamax_id, so a test must reset
 * it before reading from the start.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.velvafen.jipinqiushi.TestSupport;
import com.velvafen.jipinqiushi.sina20.QUtil;
import com.velvafen.jipinqiushi.util.MathOperation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import weibo4android.Status;

@RunWith(RobolectricTestRunner.class)
public class WeiboCallsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
		TestSupport.server.weibo.addUser(6006, "example_user", "token-f", "verifier-f");
		// Twenty-one posts are one more than the server's page of 20, so a second page exists.
		for (int i = 1; i <= 21; i++) {
			QUtil.Http_post("https://api.weibo.com/2/statuses/update.json", "utf-8",
					"access_token=token-f&status=s" + i, null);
		}
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	@Test
	public void getdataReadsTheTimelineAndPagesOn() throws Exception {
		// Resets the static paging marker before the first read.
		CblogUtils.sinamax_id = "0000";
		List<BlogData> page = GetSinaweibo.getdata(context, "example_user", "token-f");
		// The first page is capped at the server's 20 rows, ids 21 down to 2.
		assertEquals(20, page.size());
		BlogData newest = page.get(0);
		assertEquals("21", newest.getId());
		assertEquals("s21", newest.getContent());
		assertEquals("example_user", newest.getUserName());
		assertEquals("6006", newest.getUserId());
		// A status with no picture and no repost gives empty strings here, not null.
		assertEquals("", newest.getImageUrl());
		assertEquals("", newest.getReText());
		// The marker becomes the lowest id on the page, 2; the next call asks for max_id 2, which
		// is inclusive, so row 2 comes again followed by 1.
		assertEquals("2", CblogUtils.sinamax_id);
		page = GetSinaweibo.getdata(context, "example_user", "token-f");
		assertEquals(Arrays.asList("2", "1"), Arrays.asList(page.get(0).getId(), page.get(1).getId()));
	}

	@Test
	public void inputStream2StringKeepsACharacterSplitAcrossReads() throws Exception {
		// One ASCII 'a' and 40000 three-byte characters make 120001 bytes in UTF-8.
		StringBuilder text = new StringBuilder("a");
		for (int i = 0; i < 40000; i++) {
			text.append('笑');
		}
		// the first read ends inside a three-byte character
		assertEquals(text.toString(), GetSinaweibo.inputStream2String(
				new ByteArrayInputStream(text.toString().getBytes("UTF-8"))));
	}

	@Test
	public void getQituAndGetNeihanTurnAPageIntoStatuses() throws Exception {
		// These XML pages are served from the server's file folder; getQitu(n) and getNeihan(n)
		// fetch page n of their own feed.
		TestSupport.put("http://content.example/qiutu/1.xml",
				"<items><item><title>a</title><url>http://content.example/q1.png</url></item></items>");
		TestSupport.put("http://content.example/neihan/2.xml", "<items><item><title>b</title><url>"
				+ "http://content.example/n1.png</url></item><item><title>c</title><url>"
				+ "http://content.example/n2.png</url></item></items>");
		List<Status> qitu = GetSinaweibo.getQitu(1);
		assertEquals(1, qitu.size());
		assertEquals("http://content.example/q1.png", qitu.get(0).getBmiddle_pic());
		List<Status> neihan = GetSinaweibo.getNeihan(2);
		// Each item's url becomes that status's bmiddle_pic, in document order.
		assertEquals("http://content.example/n2.png", neihan.get(1).getBmiddle_pic());
		// Page 9 is not served, so the server answers 404, and the result is an empty list rather
		// than an exception.
		assertEquals(0, GetSinaweibo.getQitu(9).size());
	}

	@Test
	public void blog2staParseDateAndTimetostr() {
		BlogData plain = new BlogData(context);
		plain.setId("7");
		plain.setContent("原文");
		plain.setImageUrl("http://content.example/a.png");
		plain.setDate("Wed Dec 16 23:43:04 +0000 2026");
		BlogData repost = new BlogData(context);
		repost.setId("8");
		repost.setContent("转发");
		repost.setReText("被转的");
		repost.setReImg("http://content.example/b.png");
		List<Status> statuses = CblogUtils.Blog2sta(Arrays.asList(plain, repost));
		// The string id is parsed into the long id of the Status.
		assertEquals(7, statuses.get(0).getId());
		assertEquals("原文", statuses.get(0).getText());
		assertEquals("http://content.example/a.png", statuses.get(0).getBmiddle_pic());
		assertEquals(1797464584000L, statuses.get(0).getCreatedAt().getTime());
		// For a repost the text is the content, a newline and the reposted text, and the picture
		// comes from reImg because imageUrl is not set.
		assertEquals("转发\n被转的", statuses.get(1).getText());
		assertEquals("http://content.example/b.png", statuses.get(1).getBmiddle_pic());
		// With no date set, createdAt stays null.
		assertNull(statuses.get(1).getCreatedAt());
		// Text that does not match the pattern gives null instead of throwing.
		assertNull(CblogUtils.parseDate("yesterday", "EEE MMM dd HH:mm:ss z yyyy"));
		// timetostr rewrites the API's date format as year-month-day.
		assertEquals("2026-12-16", GetSinaweibo.timetostr("Wed Dec 16 23:43:04 +0000 2026"));
	}

	@Test
	public void blogDataSurvivesAParcel() {
		BlogData blog = new BlogData(context);
		blog.setId("9");
		blog.setContent("内容");
		blog.setDate("Wed Dec 16 23:43:04 +0000 2026");
		// After the round trip the empty reply count comes back as "0".
		blog.setReplyNum("");
		blog.setVoteCnt("12");
		blog.setGifUrl("http://content.example/g.gif");
		Parcel parcel = Parcel.obtain();
		blog.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BlogData back = BlogData.CREATOR.createFromParcel(parcel);
		assertEquals("9", back.getId());
		assertEquals("内容", back.getContent());
		// The copy's formatted date matches the original's getDate value.
		assertEquals(blog.getDate(), back.getDateFormat());
		assertEquals("0", back.getReplyNum());
		assertEquals("12", back.getVoteCntFormat().toString());
		assertEquals("http://content.example/g.gif", back.getGifUrl());
		// A field never set stays null through the parcel.
		assertNull(back.getReText());
	}

	@Test
	public void ageReadsInMinutesHoursOrDays() {
		long now = System.currentTimeMillis();
		// A null date gives an empty string; ten seconds reads as just now, and larger gaps in
		// whole minutes, hours or days.
		assertEquals("", MathOperation.getDateDifferFromNow(null));
		assertEquals("刚刚", MathOperation.getDateDifferFromNow(new Date(now - 10000)));
		assertEquals("5分钟前", MathOperation.getDateDifferFromNow(new Date(now - 5 * 60000)));
		assertEquals("3小时前", MathOperation.getDateDifferFromNow(new Date(now - 3 * 3600000)));
		assertEquals("2天前", MathOperation.getDateDifferFromNow(new Date(now - 2 * 86400000)));
	}
}
