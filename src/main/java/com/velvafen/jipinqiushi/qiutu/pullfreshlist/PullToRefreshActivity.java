/*
 * Fetches a list file over HTTP on a worker thread, parses it into Appbean rows and shows them in
 * a ListView through ListAdapter. The worker stores its result in getapplist and then signals the
 * main-thread handler. The handler appends the rows to showapplist, the list the adapter was built
 * on, refreshes the adapter and hides the loading view. morefile has to be set before onCreate,
 * since the worker reads it once.
 */
package com.velvafen.jipinqiushi.qiutu.pullfreshlist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.net.UrlConnectionUtil;
import android.view.View;
import android.widget.ListView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.qiutu.Appbean;
import com.velvafen.jipinqiushi.qiutu.ListAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of morefile, which the caller sets before it starts this screen.
 */
public class PullToRefreshActivity extends Activity {
	/**
	 * Static, so its value lasts across instances until it is replaced; the empty default goes to
	 * getRequest unchanged.
	 */
	public static String morefile = "";
	private List<Appbean> showapplist = new ArrayList<Appbean>();
	/**
	 * The worker writes this just before it sends the message that the handler answers by reading
	 * it.
	 */
	private List<Appbean> getapplist;
	private ListAdapter listadapter;
	private View loadview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_to_refresh);
		ListView listview = (ListView) findViewById(R.id.listview);
		listadapter = new ListAdapter(showapplist, this, new AsyncLoadImageService(this),
				listview);
		listview.setAdapter(listadapter);
		loadview = findViewById(R.id.load_view);
		// A failed request is only logged in the worker, so no message is sent and the loading
		// view stays visible.
		new Thread(new GetDataFromNET()).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showapplist.addAll(getapplist);
			listadapter.notifyDataSetChanged();
			loadview.setVisibility(View.GONE);
		}
	};

	/**
	 * One Appbean per GBK line name#context#imgurl#downurl#ppnum; a line of fewer fields is
	 * skipped, and a null stream gives an empty list.
	 */
	public List<Appbean> convertStreamToString(InputStream is) throws IOException {
		List<Appbean> applist = new ArrayList<Appbean>();
		if (is != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Example: "a#b#c#d#5" fills all five fields; "a#b#c#d" and "a#b#c#d#" both
					// split into four and are skipped; fields after the fifth are ignored.
					String[] f = line.split("#");
					if (f.length < 5) {
						continue;
					}
					Appbean app = new Appbean();
					app.setName(f[0]);
					app.setContext(f[1]);
					app.setImgurl(f[2]);
					app.setDownurl(f[3]);
					app.setPpnum(f[4]);
					applist.add(app);
				}
			} finally {
				// Closes the stream even when reading throws, and the exception still reaches the
				// caller.
				is.close();
			}
		}
		return applist;
	}

	class GetDataFromNET implements Runnable {
		@Override
		public void run() {
			try {
				// getRequest gives null on a non-200 answer, which parses to an empty list, so the
				// handler still runs and hides the loader.
				getapplist = convertStreamToString(UrlConnectionUtil.getRequest(morefile));
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
