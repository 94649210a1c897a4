/*
 * Downloads a GIF on a worker thread, decodes each frame with Glide's StandardGifDecoder into a
 * linked chain of GifFrame objects, and animates the chain on the main thread. The worker reports
 * success or failure through parseOk, which only posts a message. The handler hides the loading
 * view and, on success, starts nextFrame, which shows a frame, reposts itself after that frame's
 * delay and steps along the chain, wrapping at the end. onDestroy removes the pending nextFrame,
 * so the loop stops with the screen.
 */
package com.velvafen.jipinqiushi.qiutu.stgif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hh_apps.img.DownloadImage;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.qiutu.stgif.stogif.GifAction;
import com.velvafen.jipinqiushi.qiutu.stgif.stogif.GifFrame;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Downloads gifPath, which the caller sets before it starts this screen, and shows the GIF
 * frame after frame with each frame's delay, from the first again after the last.
 */
public class GifLoadingActivity extends Activity implements GifAction {
	/**
	 * Static, so it keeps the last value set until the next caller replaces it.
	 */
	public static String gifPath = "";
	private ImageView gifView;
	/**
	 * Head of the chain; decode sets it on the worker, and the main thread reads it after the
	 * success message.
	 */
	private GifFrame firstFrame;
	/**
	 * The frame that nextFrame shows on its next run.
	 */
	private GifFrame showing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weibo_gifimageview);
		gifView = (ImageView) findViewById(R.id.imageView1);
		new Thread() {
			public void run() {
				try {
					parseOk(decode(new DownloadImage(GifLoadingActivity.this, 0)
							.download(gifPath)), -1);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download or decode still posts a message, so the loading view is
					// hidden.
					parseOk(false, -1);
				}
			}
		}.start();
	}

	/** Decodes the file's frames into the chain that starts at firstFrame. */
	private boolean decode(String file) throws Exception {
		InputStream in = new FileInputStream(file);
		byte[] data = new byte[in.available()];
		int read = 0;
		// Keeps reading until the array is full, since one read may return fewer bytes than asked.
		while (read < data.length) {
			read += in.read(data, read, data.length - read);
		}
		in.close();
		StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
		// Any status other than STATUS_OK leaves firstFrame unset and reports failure.
		if (decoder.read(data) != GifDecoder.STATUS_OK) {
			return false;
		}
		GifFrame last = null;
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			// advance moves to the next frame before getNextFrame renders it, so the first pass of
			// the loop yields frame 0.
			decoder.advance();
			GifFrame frame = new GifFrame(decoder.getNextFrame(), decoder.getNextDelay());
			if (last == null) {
				firstFrame = frame;
			} else {
				last.nextFrame = frame;
			}
			last = frame;
		}
		// A file that decodes to zero frames leaves firstFrame null and counts as a failure.
		return firstFrame != null;
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// Message 0 means success and 1 means failure; the handler starts the animation only for
		// 0.
		handler.sendEmptyMessage(parseStatus ? 0 : 1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			findViewById(R.id.image_loading).setVisibility(View.GONE);
			// On failure the loader is hidden and the image view stays empty.
			if (msg.what == 0) {
				showing = firstFrame;
				nextFrame.run();
			}
		}
	};

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			// Example: frames A (100 ms) and B (50 ms): A shows, the next run is due in 100 ms and
			// showing becomes B; then B shows, the next run is due in 50 ms and showing wraps back
			// to A.
			gifView.setImageBitmap(showing.image);
			handler.postDelayed(this, showing.delay);
			showing = showing.nextFrame == null ? firstFrame : showing.nextFrame;
		}
	};

	@Override
	protected void onDestroy() {
		// Without this, the posted runnable would keep firing after the activity is gone.
		handler.removeCallbacks(nextFrame);
		super.onDestroy();
	}

	/** Gives the decoder new bitmaps and arrays, so each frame keeps its own bitmap. */
	static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
		/**
		 * Each call allocates a new bitmap; the release methods do nothing, so freeing is left to
		 * the garbage collector.
		 */
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		public void release(Bitmap bitmap) {
		}

		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		public void release(byte[] bytes) {
		}

		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		public void release(int[] array) {
		}
	}
}
