/*
 * Robolectric tests with native graphics for the image helpers. AsyncLoadImageService downloads
 * from the test server, which runs once per class, and hands each bitmap to a callback. It also
 * writes a cache file named by the MD5 of the URL and keeps the bitmap in memory. ImageCompress
 * writes a downscaled JPEG, and two UrlMatchUtil variants rewrite hosts according to their own
 * static WIFI_CONNECT flags.
 */
package com.velvafen.jipinqiushi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.img.ImageCompress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
	/**
	 * Robolectric's application context, used by the loader, by ImageCompress and as the fallback
	 * cache directory.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs once before every test of the class; the URLs that TestSupport.put registers are served
	 * from this server's folder until stopServer runs after the last test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.start();
	}

	@AfterClass
	public static void stopServer() {
		TestSupport.stop();
	}

	/**
	 * Picks the folder the assertions expect cached files in: HHapp2012 on external storage when
	 * its state is MEDIA_MOUNTED, otherwise the app's cache directory.
	 */
	private File cacheDir() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "HHapp2012/")
				: context.getCacheDir();
	}

	/**
	 * BigInteger(1, …) reads the digest as positive, and %032x pads it back to 32 hex digits, so a
	 * digest that starts with zero bytes still gives a full-length name.
	 */
	private static String md5(String url) throws Exception {
		return String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
	}

	@Test
	public void loadBitmapScalesRoundsCachesAndRemembers() throws Exception {
		String url = "http://content.example/img/pic.png";
		String whole = "http://content.example/img/whole.png";
		// Both URLs serve the same pic.png bytes, so any difference between the two results comes
		// only from the call arguments.
		TestSupport.put(url, TestSupport.data("pic.png"));
		TestSupport.put(whole, TestSupport.data("pic.png"));
		AsyncLoadImageService loader = new AsyncLoadImageService(context);
		final Bitmap[] loaded = new Bitmap[2];
		// Stores each result by URL, at index 0 for url and index 1 for whole; the final array
		// lets the lambda write to captured state.
		AsyncLoadImageService.ImageCallback callback = (bitmap, imageUrl) -> loaded[imageUrl.equals(url) ? 0 : 1] = bitmap;
		// Nothing is in memory yet, so the call returns null at once and the bitmap arrives later
		// through the callback.
		assertNull(loader.loadBitmap(url, callback, true, false, 100));
		// a second call with its own width and corners, while the first still downloads
		assertNull(loader.loadBitmap(whole, callback, false, false, 0));
		// waitUntil runs the main looper between checks, so the callbacks the loader posts there
		// are delivered.
		TestSupport.waitUntil(() -> loaded[0] != null && loaded[1] != null);
		// With width 100 the result is 100 by 50: the width is imposed and the height keeps the
		// picture's 2:1 proportion.
		assertEquals(100, loaded[0].getWidth());
		assertEquals(50, loaded[0].getHeight());
		// The shift by 24 keeps only the alpha byte; 0 at the corner means the corner was cut away
		// to transparent, while the centre stays opaque.
		assertEquals(0, loaded[0].getPixel(0, 0) >>> 24);
		assertEquals(0xff2e86c1, loaded[0].getPixel(50, 25));
		// With width 0 and the other flags off, the picture stays 200 wide and its corner stays
		// fully opaque.
		assertEquals(200, loaded[1].getWidth());
		assertEquals(0xff, loaded[1].getPixel(0, 0) >>> 24);
		// File.list gives no defined order, so both arrays are sorted first; equality also proves
		// that the folder holds no other file.
		String[] files = cacheDir().list();
		Arrays.sort(files);
		String[] expected = { md5(url), md5(whole) };
		Arrays.sort(expected);
		assertArrayEquals(expected, files);
		// The same request again returns, synchronously, the very Bitmap the callback already
		// received, taken from memory.
		assertSame(loaded[0], loader.loadBitmap(url, callback, true, false, 100));
	}

	@Test
	public void aMissingImageCallsBackNothing() throws Exception {
		String url = "http://content.example/img/missing.png";
		AsyncLoadImageService loader = new AsyncLoadImageService(context);
		final Bitmap[] loaded = new Bitmap[1];
		assertNull(loader.loadBitmap(url, (bitmap, imageUrl) -> loaded[0] = bitmap, true, false, 100));
		// settle gives the download thread half a second, then runs anything it posted to the main
		// looper.
		TestSupport.settle();
		assertNull(loaded[0]);
		// imageCache is read directly: the failed load left no entry under this URL.
		assertFalse(loader.imageCache.containsKey(url));
		// the failed download leaves no file to be served for this URL later
		assertFalse(new File(cacheDir(), md5(url)).exists());
	}

	@Test
	public void compressWritesAJpegWhoseLongerSideIs500() throws Exception {
		// A 300 by 1200 source: the longer side, 1200, becomes 500, so the width becomes 300 × 500
		// / 1200 = 125.
		Bitmap tall = Bitmap.createBitmap(300, 1200, Bitmap.Config.ARGB_8888);
		ImageCompress.compress(context, context.getCacheDir(), tall, "tall.jpg", 80);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the header is decoded, which is enough to fill outMimeType, outWidth and outHeight.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(context.getCacheDir(), "tall.jpg").getPath(), o);
		assertEquals("image/jpeg", o.outMimeType);
		assertEquals(500, o.outHeight);
		assertEquals(125, o.outWidth);
	}

	@Test
	public void matchUrlPicksTheHostByWifiConnect() {
		String path = "http://img-m.poco.cn/a/b.jpg";
		// Each UrlMatchUtil reads the WIFI_CONNECT of its own package, so each flag is set just
		// before the call it affects; when the flag is true, the img-m host becomes img-wifi.
		android.support.v4.hh_apps.net.Cons.WIFI_CONNECT = true;
		assertEquals("http://img-wifi.poco.cn/a/b.jpg", android.support.v4.hh_apps.net.UrlMatchUtil.matchUrl(path));
		android.support.v4.hh_apps.net.Cons.WIFI_CONNECT = false;
		assertEquals(path, android.support.v4.hh_apps.net.UrlMatchUtil.matchUrl(path));
		tools.util.Cons.WIFI_CONNECT = true;
		assertEquals("http://img-wifi.photos.example/c.jpg",
				tools.util.UrlMatchUtil.matchUrl("http://img-m.photos.example/c.jpg"));
		tools.util.Cons.WIFI_CONNECT = false;
		// With the flag off, the tools.util version turns a bare file name into a full URL on the
		// img-m host.
		assertEquals("http://img-m.photos.example/c.jpg", tools.util.UrlMatchUtil.matchUrl("c.jpg"));
	}
}
