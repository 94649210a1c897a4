/*
 * Loads a list of captioned picture URLs on a worker thread and pages through it one picture at a
 * time. The worker parses each line into a Showonebean and posts the whole list to the main-thread
 * handler. The handler stores the list in pics, hides the loading view and calls show(0). show
 * sets current and the caption, and shows either a ready bitmap or a placeholder; the loader's
 * callback fills in the picture later. The previous and next buttons call show with current minus
 * or plus one.
 */
package com.velvafen.jipinqiushi.qiutu.showpps;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.net.UrlConnectionUtil;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.qiutu.Showonebean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture set at extra "hhppurl" (GBK lines disshow#url) one picture at a time, with
 * previous and next.
 */
public class ImageSwitcher extends Activity implements View.OnClickListener {
	private final List<Showonebean> pics = new ArrayList<Showonebean>();
	private int current;
	private ImageView picView;
	private TextView picTitle;
	private AsyncLoadImageService asyncImgLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_picsshow);
		picView = (ImageView) findViewById(R.id.pic_item);
		picTitle = (TextView) findViewById(R.id.pic_title);
		findViewById(R.id.iv_pre).setOnClickListener(this);
		findViewById(R.id.iv_next).setOnClickListener(this);
		findViewById(R.id.pic_back).setOnClickListener(this);
		asyncImgLoader = new AsyncLoadImageService(this);
		// Read on the main thread and captured as final so the worker thread can use it.
		final String hhppurl = getIntent().getStringExtra("hhppurl");
		new Thread() {
			public void run() {
				try {
					InputStream is = UrlConnectionUtil.getRequest(hhppurl);
					// When getRequest returns null, building the reader throws; the exception is
					// only logged and the loading view stays.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
					List<Showonebean> got = new ArrayList<Showonebean>();
					String line;
					while ((line = reader.readLine()) != null) {
						String[] f = line.split("#");
						// Example: "caption#url" gives one picture; a line without '#' is skipped;
						// fields after the second are ignored.
						if (f.length < 2) {
							continue;
						}
						Showonebean one = new Showonebean();
						one.setDisshow(f[0]);
						one.setUrl(f[1]);
						got.add(one);
					}
					is.close();
					// The list travels in msg.obj, so pics is changed only on the main thread.
					handler.obtainMessage(0, got).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			pics.addAll((List<Showonebean>) msg.obj);
			findViewById(R.id.pic_more_loading).setVisibility(View.GONE);
			// With an empty list, show(0) returns at once and the picture view is left as it was.
			show(0);
		}
	};

	/** Shows picture i with its text; an index outside the set is ignored. */
	void show(int i) {
		// Example: with three pictures, next from index 2 asks for 3 and is ignored, so current
		// stays 2.
		if (i < 0 || i >= pics.size()) {
			return;
		}
		current = i;
		final String url = pics.get(i).getUrl();
		picTitle.setText(pics.get(i).getDisshow());
		Bitmap bitmap = asyncImgLoader.loadBitmap(url, new AsyncLoadImageService.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// a late picture is dropped once another one is shown
				if (imageUrl.equals(pics.get(current).getUrl())) {
					picView.setImageBitmap(imageBitmap);
				}
			}
		}, false, true, 0);
		// A null return means the bitmap is not ready yet; the placeholder shows until the
		// callback delivers it.
		if (bitmap == null) {
			picView.setImageResource(R.drawable.pps);
		} else {
			picView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pre:
			// At index 0 this asks for minus one, which show ignores.
			show(current - 1);
			break;
		case R.id.iv_next:
			show(current + 1);
			break;
		case R.id.pic_back:
			finish();
			break;
		}
	}
}
