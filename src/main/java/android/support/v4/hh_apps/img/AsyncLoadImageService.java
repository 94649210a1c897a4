/*
 * Loads bitmaps by URL on a cached thread pool and keeps decoded results in a soft-reference
 * cache. loadBitmap returns an unrecycled cached bitmap at once; otherwise it queues a
 * DecodeBitmapThread and returns null. That task downloads the file through DownloadImage, decodes
 * it, optionally scales it and rounds its corners, caches it, and posts it to ImageCallback
 * through a Handler. The width and corner flag reach the task through instance fields that each
 * call overwrites.
 */
package android.support.v4.hh_apps.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadImageService {
	/**
	 * Values are soft references, so an entry can read back as null after the collector reclaims
	 * memory; that counts as a miss.
	 */
	public  ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache;
	private Context context;
	private ExecutorService threadPool;
	private boolean roundedCorner;
	public String uri;
	private int requestWidth;

	public AsyncLoadImageService(Context context) {
		this.context = context;
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		threadPool = Executors.newCachedThreadPool();

	}

	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback, boolean roundedCorner,
			boolean isLarge, int requestWidth) {
		this.roundedCorner = roundedCorner;
		this.requestWidth = requestWidth;

		// A cleared or recycled entry falls through and is loaded again; concurrent misses for one
		// URL each start their own task.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		// The Handler binds to the calling thread's Looper, so this method must run on a Looper
		// thread, and the callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		threadPool.execute(new DecodeBitmapThread(imageUrl, handler));
		return null;
	}

	private final class DecodeBitmapThread implements Runnable {
		private String imageUrl;
		private Handler handler;
		private String isbn;
		// Taken when the task is made, so a later load call's width or corner flag leaves it alone.
		private boolean roundedCorner = AsyncLoadImageService.this.roundedCorner;
		private int requestWidth = AsyncLoadImageService.this.requestWidth;

		public DecodeBitmapThread(String imageUrl, Handler handler) {
			this.imageUrl = imageUrl;
			this.handler = handler;
		}

		@Override
		public void run() {
			Bitmap result = null;
			try {
				// 处理图片
				String uri = new DownloadImage(context, isbn).download(imageUrl);
				// With a width of 0 the file is decoded at full size; otherwise it is decoded and
				// then scaled to exactly requestWidth pixels wide.
				if (requestWidth != 0) {
					BitMapDecodeService BDS = new BitMapDecodeService();
					File reqFile = new File(uri);
					if (reqFile.exists()) {

						Bitmap BM = BDS.decodeStream(new FileInputStream(
								reqFile), 
								new FileInputStream(reqFile), 
								requestWidth);
						result = ImageCompress.getCompressBmp(BM, requestWidth);
					}
				} else {
					result = BitmapFactory.decodeFile(uri);
				}

				if (result != null) {
					if (roundedCorner) {
						result = RoundedCornerImage.getRoundedCornerBitmap(result);
					}
					imageCache.put(imageUrl,
							new SoftReference<Bitmap>(result));
					Message message = handler.obtainMessage(0, result);
					handler.sendMessage(message);
				} else {
					// A file that fails to decode is deleted so the next request downloads it
					// again; no callback is sent on this path or when an exception is caught.
					File file = new File(uri);
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接口用于回调
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
