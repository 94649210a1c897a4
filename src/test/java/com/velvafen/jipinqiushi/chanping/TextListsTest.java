/*
 * Tests the paged text lists CPListActivity and DZListActivity, the detail screen CPInfoActivity
 * and the app list APPListActivity, using XML and text files on the test server. For each folder
 * the class setup serves pages 1, 3 and 4 but holds back page 2, so each list first meets a failed
 * fetch and must ask again. Scrolling is simulated by calling the list's own scroll listener. The
 * chosen row reaches the next screen through CPInfoActivity's static path and titlestr fields,
 * which the tests read and set directly.
 */
package com.velvafen.jipinqiushi.chanping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.TestSupport;
import com.velvafen.jipinqiushi.dzhi.PlayActivity;
import com.velvafen.jipinqiushi.qiutu.hh_apps.APPListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextListsTest {
	/**
	 * Every list page, detail page and clip URL in these tests lives under this host.
	 */
	static final String HOST = "http://content-host.example/";

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
		for (String dir : new String[] { "qiushic", "duanzi" }) {
			// pages 1 and 2 full, page 3 short, page 4 must never be asked for; page 2 comes later
			for (int page = 1; page <= 4; page++) {
				if (page != 2) {
					TestSupport.put(HOST + dir + "/" + page + ".xml", page(dir, page));
				}
			}
		}
	}

	/**
	 * Builds one page: 15 items, or 3 on page 3. Item i of page p in folder dir has the title
	 * dir+p+"-"+i and the link HOST+dir+"/c"+p+"-"+i; for example "qiushic2-2" links to
	 * …/qiushic/c2-2.
	 */
	private static String page(String dir, int page) {
		StringBuilder xml = new StringBuilder("<items>");
		for (int i = 1; i <= (page == 3 ? 3 : 15); i++) {
			xml.append("<item><title>" + dir + page + "-" + i + "</title><url>" + HOST + dir
					+ "/c" + page + "-" + i + "</url></item>");
		}
		return xml.append("</items>").toString();
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	/** Scrolling stops with the last row of the list visible. */
	private static void scrollToEnd(ListView list) {
		// The count is read up front so the fake view reports the final row as visible, which is
		// the state in which the listener loads the next page.
		final int count = list.getAdapter().getCount();
		AbsListView atEnd = new ListView(list.getContext()) {
			public int getLastVisiblePosition() {
				return count - 1;
			}

			public int getCount() {
				return count;
			}
		};
		// Calls the listener as it would be called when a scroll comes to rest.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(atEnd,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pages on after each full page and stops after a short one; returns the list. */
	private static ListView pagesOn(Activity screen, String dir) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// Page 1 alone gives 15 rows, and row 0 shows the first item's title.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 15);
		assertEquals(dir + "1-1", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.appcontext)).getText().toString());
		// page 2 is missing at first: nothing is added, and the next scroll asks for page 2 again
		scrollToEnd(list);
		// The failed fetch of page 2 shows the network toast and adds no rows.
		TestSupport.waitUntil(() -> "网络有点不给力哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, list.getAdapter().getCount());
		// Page 2 is served from now on, so the next scroll asks for it again and the list grows to
		// 30.
		TestSupport.put(HOST + dir + "/2.xml", page(dir, 2));
		scrollToEnd(list);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 30);
		scrollToEnd(list);
		// Page 3 holds 3 items, so the list reaches 33.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 33);
		// After a short page the list stops paging: page 4 exists on the server, yet after waiting
		// the count is still 33.
		scrollToEnd(list);
		TestSupport.settle();
		assertEquals(33, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void cpListPagesOnAndARowOpensItsContent() throws Exception {
		CPListActivity screen = Robolectric.setupActivity(CPListActivity.class);
		ListView list = pagesOn(screen, "qiushic");
		// Positions 15 to 29 hold page 2, so position 16 is its item 2, hence c2-2 and
		// "qiushic2-2".
		list.performItemClick(null, 16, 16);
		assertEquals(CPInfoActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HOST + "qiushic/c2-2", CPInfoActivity.path);
		assertEquals("qiushic2-2", CPInfoActivity.titlestr);
	}

	@Test
	public void cpInfoShowsTheTitleAndTheContentWithLineBreaks() throws Exception {
		CPInfoActivity.path = HOST + "info/1.xml";
		CPInfoActivity.titlestr = "一二三四五六七八九十十一";
		// "AA" in the content is shown as a line break, as the check on the info view expects.
		TestSupport.put(CPInfoActivity.path, "<page><content>第一行AA第二行</content></page>".getBytes("UTF-8"));
		final CPInfoActivity info = Robolectric.setupActivity(CPInfoActivity.class);
		// The 12-character title shows only its first 10 characters followed by "..."; the
		// 3-character title below is shown whole.
		assertEquals("一二三四五六七八九十...", ((TextView) info.findViewById(R.id.title)).getText().toString());
		TestSupport.waitUntil(() -> "第一行\n第二行".equals(((TextView) info.findViewById(R.id.info)).getText().toString()));
		CPInfoActivity.titlestr = "短标题";
		CPInfoActivity.path = HOST + "info/missing.xml";
		// Nothing is served at missing.xml, so this page's load fails.
		final CPInfoActivity missing = Robolectric.setupActivity(CPInfoActivity.class);
		assertEquals("短标题", ((TextView) missing.findViewById(R.id.title)).getText().toString());
		// a page that cannot be had ends the spinner with the network message
		TestSupport.waitUntil(() -> missing.findViewById(R.id.load_view).getVisibility() == View.GONE);
		assertEquals("网络有点不给力哦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dzListPagesOnAndARowPlaysItsClip() throws Exception {
		DZListActivity screen = Robolectric.setupActivity(DZListActivity.class);
		ListView list = pagesOn(screen, "duanzi");
		// Positions 30 to 32 hold page 3, so position 31 is item 2, c3-2; the clip list fills the
		// same CPInfoActivity fields and then starts PlayActivity.
		list.performItemClick(null, 31, 31);
		assertEquals(PlayActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HOST + "duanzi/c3-2", CPInfoActivity.path);
		assertEquals("duanzi3-2", CPInfoActivity.titlestr);
	}

	@Test
	public void appListSkipsShortLinesAndARowOpensItsDownload() throws Exception {
		// while the list file is missing (404) the screen stays open with no rows
		final APPListActivity empty = Robolectric.setupActivity(APPListActivity.class);
		// With no list file the loading view is still hidden and the screen stays open, empty.
		TestSupport.waitUntil(() -> empty.findViewById(R.id.load_view).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getAdapter().getCount());
		assertFalse(empty.isFinishing());
		// Each line is name#text#icon#download; the middle line has only two fields and is
		// skipped, which leaves 2 rows.
		TestSupport.put("http://host.example/myhost/hh_apps.txt", "应用一#好用#http://host.example/i1.png#"
				+ "http://host.example/d1.apk\n坏行#只有两段\n应用二#更好用#http://host.example/i2.png#"
				+ "http://host.example/d2.apk\n");
		// A new activity is needed, because the first one already finished its single load.
		APPListActivity apps = Robolectric.setupActivity(APPListActivity.class);
		final ListView list = (ListView) apps.findViewById(R.id.listview);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("应用二", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.appname)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A click opens the row's fourth field, its download link, with ACTION_VIEW.
		assertEquals("http://host.example/d2.apk", view.getDataString());
	}
}
