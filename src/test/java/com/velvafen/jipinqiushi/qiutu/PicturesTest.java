/*
 * Tests the picture screens: the MainListActivity index, the PullToRefreshActivity list, the
 * ImageSwitcher picture set and the GifLoadingActivity player. Their files come from the test
 * server under IMG, and face.png carries the pic.png resource. Choices reach the next screen
 * either as the "hhppurl" extra or through the static fields PullToRefreshActivity.morefile and
 * GifLoadingActivity.gifPath, which the tests set and read directly.
 */
package com.velvafen.jipinqiushi.qiutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.TestSupport;
import com.velvafen.jipinqiushi.qiutu.pullfreshlist.PullToRefreshActivity;
import com.velvafen.jipinqiushi.qiutu.showpps.ImageSwitcher;
import com.velvafen.jipinqiushi.qiutu.stgif.GifLoadingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	static final String IMG = "http://content.example/app/img/";

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
		TestSupport.put(IMG + "face.png", TestSupport.data("pic.png"));
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	/**
	 * Takes the next started intent off the queue, so each call checks a new start.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void mainListShowsTheIndexAndOpensItsFiles() throws Exception {
		// An index line is name#list file#cells; cells are split by "*" and each is name%image%set
		// file, giving one row with a two-cell grid.
		TestSupport.put(IMG + "hh_indexpp.txt", "段子#" + IMG + "hh_dz.txt#甲%" + IMG
				+ "face.png%" + IMG + "a.txt*乙%" + IMG + "face.png%" + IMG + "b.txt\n");
		final MainListActivity main = Robolectric.setupActivity(MainListActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.listview);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, main.findViewById(R.id.load_view).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("段子", text(row, R.id.ztname));
		GridView faces = (GridView) row.findViewById(R.id.gv);
		assertEquals(2, faces.getAdapter().getCount());
		View face = faces.getAdapter().getView(0, null, faces);
		// Cell 0 shows 乙, the cell listed last, so the grid shows its cells in reverse order of
		// the file.
		assertEquals("乙", text(face, R.id.str));
		face.findViewById(R.id.faceimg).performClick();
		Intent pictures = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageSwitcher.class.getName(), pictures.getComponent().getClassName());
		// A cell's image opens ImageSwitcher with that cell's set file as "hhppurl".
		assertEquals(IMG + "b.txt", pictures.getStringExtra("hhppurl"));
		// the grid recycles cell 0's view for cell 1: it shows and opens cell 1
		View recycled = faces.getAdapter().getView(1, face, faces);
		assertEquals("甲", text(recycled, R.id.str));
		recycled.findViewById(R.id.faceimg).performClick();
		assertEquals(IMG + "a.txt", shadowOf(main).getNextStartedActivity().getStringExtra("hhppurl"));

		// The row's "more" button hands its second field to PullToRefreshActivity as morefile.
		row.findViewById(R.id.ztmore).performClick();
		assertEquals(PullToRefreshActivity.class.getName(), started(main));
		assertEquals(IMG + "hh_dz.txt", PullToRefreshActivity.morefile);
		String[] files = { "hh_fun", "hh_gif", "hh_news", "hh_mm", "hh_bg" };
		int[] buttons = { R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05 };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(PullToRefreshActivity.class.getName(), started(main));
			// Each of the five buttons points morefile at a fixed file under IMG: btn01 gives
			// hh_fun.txt, and so on down to btn05 and hh_bg.txt.
			assertEquals("http://content.example/app/img/" + files[i] + ".txt", PullToRefreshActivity.morefile);
		}
	}

	@Test
	public void pullToRefreshListsItsRowsAndOpensPicturesOrGif() throws Exception {
		PullToRefreshActivity.morefile = IMG + "hh_fun.txt";
		// Lines are name#text#image#target#last; the two-field line is skipped, which leaves 2
		// rows.
		TestSupport.put(PullToRefreshActivity.morefile, "图一#好笑#" + IMG + "face.png#" + IMG
				+ "set1.txt#3\n坏行#没有张数\n动图#会动#" + IMG + "face.png#" + IMG + "g.gif#gif\n");
		final PullToRefreshActivity more = Robolectric.setupActivity(PullToRefreshActivity.class);
		final ListView list = (ListView) more.findViewById(R.id.listview);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("图一", text(row, R.id.appname));
		assertEquals("好笑", text(row, R.id.appcontext));
		// A number in the last field is shown as the picture count, and that row opens
		// ImageSwitcher.
		assertEquals("3", text(row, R.id.ppsnum));
		row.findViewById(R.id.itemlay).performClick();
		Intent pictures = shadowOf(more).getNextStartedActivity();
		assertEquals(ImageSwitcher.class.getName(), pictures.getComponent().getClassName());
		assertEquals(IMG + "set1.txt", pictures.getStringExtra("hhppurl"));
		// The list recycles row 0's view for row 1: both its text and its image open row 1.
		View recycled = list.getAdapter().getView(1, row, list);
		recycled.findViewById(R.id.itemlay).performClick();
		// "gif" in the last field routes to GifLoadingActivity, with the fourth field as gifPath.
		assertEquals(GifLoadingActivity.class.getName(), started(more));
		assertEquals(IMG + "g.gif", GifLoadingActivity.gifPath);
		// Cleared so the next check proves the image click sets gifPath again by itself.
		GifLoadingActivity.gifPath = null;
		recycled.findViewById(R.id.appimg).performClick();
		assertEquals(GifLoadingActivity.class.getName(), started(more));
		assertEquals(IMG + "g.gif", GifLoadingActivity.gifPath);
	}

	@Test
	public void imageSwitcherStepsThroughTheSet() throws Exception {
		// A set file has one title#image line per picture.
		TestSupport.put(IMG + "set2.txt", "第一张#" + IMG + "face.png\n第二张#" + IMG + "face.png\n");
		final ImageSwitcher show = Robolectric.buildActivity(ImageSwitcher.class,
				new Intent().putExtra("hhppurl", IMG + "set2.txt")).setup().get();
		final ImageView pic = (ImageView) show.findViewById(R.id.pic_item);
		// The first picture has arrived once the view holds a 200-pixel-wide bitmap.
		TestSupport.waitUntil(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 200);
		TextView title = (TextView) show.findViewById(R.id.pic_title);
		assertEquals("第一张", title.getText().toString());
		show.findViewById(R.id.iv_next).performClick();
		assertEquals("第二张", title.getText().toString());
		// "Next" on the last picture stays on the last picture.
		show.findViewById(R.id.iv_next).performClick();
		assertEquals("第二张", title.getText().toString());
		show.findViewById(R.id.iv_pre).performClick();
		assertEquals("第一张", title.getText().toString());
	}

	@Test
	public void gifLoadingShowsTheFramesInTurn() throws Exception {
		GifLoadingActivity.gifPath = IMG + "anim.gif";
		TestSupport.put(GifLoadingActivity.gifPath, TestSupport.data("anim.gif"));
		GifLoadingActivity gif = Robolectric.setupActivity(GifLoadingActivity.class);
		final ImageView view = (ImageView) gif.findViewById(R.id.imageView1);
		TestSupport.waitUntil(() -> view.getDrawable() != null);
		Bitmap first = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The first frame of anim.gif is 8 by 6 pixels with the opaque colour 0xffff0000 at (3,
		// 3).
		assertEquals(8, first.getWidth());
		assertEquals(6, first.getHeight());
		assertEquals(0xffff0000, first.getPixel(3, 3));
		// After 200 ms the view shows the second frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Drawable second = view.getDrawable();
		assertEquals(0xff0000ff, ((BitmapDrawable) second).getBitmap().getPixel(3, 3));
		// After another 500 ms the view holds a new drawable with the first frame's colour, so the
		// frames repeat in turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotSame(second, view.getDrawable());
		assertEquals(0xffff0000, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(3, 3));
	}
}
