/*
 * Fetches a text list of apps over HTTP on a worker thread, parses it into Appbean objects and
 * shows them with icons. onCreate binds an empty showapplist to the adapter and then starts
 * GetDataFromNET. The worker stores its result in getapplist and sends message 0. The handler then
 * copies that result into showapplist, refreshes the adapter and hides the loading view. Tapping a
 * row opens its download address with ACTION_VIEW.
 */
package com.velvafen.jipinqiushi.qiutu.hh_apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.qiutu.Appbean;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.net.UrlConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class APPListActivity extends Activity{
	/**
	 * Set by the worker thread. It stays null if the request throws, and it is null when the
	 * stream is null.
	 */
	private List<Appbean> getapplist;
	/**
	 * The list the adapter reads. After onCreate, only the handler changes it, so changes to the
	 * adapter's data happen on the handler's thread.
	 */
	private List<Appbean> showapplist;
	private ListAdapter listadapter;
	AsyncLoadImageService asyncImgLoader;
	private ListView listview;
	private LinearLayout loadview;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加自己的布局，覆盖默认的布局
		setContentView(R.layout.myapplist);
		
		asyncImgLoader = new AsyncLoadImageService(this);
		showapplist = new ArrayList<Appbean>();		
		listview=(ListView) findViewById(R.id.listview);
		listadapter =new ListAdapter(showapplist, this ,asyncImgLoader,listview);
		listview.setAdapter(listadapter);		

		loadview=(LinearLayout) findViewById(R.id.load_view);
		new Thread(new GetDataFromNET()).start();
		
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, used directly as the index into showapplist.
				Uri uri=Uri.parse(showapplist.get(arg2).getDownurl());
				Intent intent =new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});		
	}

	class GetDataFromNET implements Runnable {
		@Override
		public void run() {
			try {
				// A blocking network call, which is why it runs on this worker thread.
				InputStream inputStream = UrlConnectionUtil.getRequest("http://host.example/myhost/hh_apps.txt");
				getapplist = convertStreamToString(inputStream);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				// The loading view is hidden as well, and the list stays empty.
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity; handleMessage runs there and can touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cleared first so that a repeated message does not duplicate rows. A null
				// getapplist leaves the list empty.
				showapplist.clear();
				if (getapplist != null) {
					showapplist.addAll(getapplist);
				}
				listadapter.notifyDataSetChanged();
				loadview.setVisibility(View.GONE);
				break;
			}
		}
	};

	// Each line holds name#context#imgurl#downurl
	public List<Appbean> convertStreamToString(InputStream is)
			throws IOException {
		// Stays null when is is null, so the caller gets null rather than an empty list.
		List<Appbean> applist = null;
		if (is != null) {
			applist = new ArrayList<Appbean>();
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "GBK"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// "a#b#c#d" gives four fields and one Appbean. "a#b#c" and "a#b#c#" give three
					// fields, because split drops trailing empty strings, so they are skipped.
					// Fields after the fourth are ignored.
					String[] f = line.split("#");
					if (f.length < 4) {
						continue;
					}
					Appbean app = new Appbean();
					app.setName(f[0]);
					app.setContext(f[1]);
					app.setImgurl(f[2]);
					app.setDownurl(f[3]);
					applist.add(app);
				}
			} finally {
				// Closes the stream even when reading throws; the IOException then reaches run's
				// catch.
				is.close();

			}			
		}
		return applist;
	}

	/**
	 * Holds the same showapplist object passed in onCreate, so the handler's changes appear after
	 * notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
		private List<Appbean> applist;
		private Context context;
		private AsyncLoadImageService asyncImgLoader;
		private ListView listview;

		public ListAdapter(List<Appbean> applist, Context context,
				AsyncLoadImageService asyncImgLoader ,ListView listview) {			
			this.applist = applist;
			this.context = context;
			this.asyncImgLoader=asyncImgLoader;
			this.listview=listview;
		}

		@Override
		public int getCount() {
			return applist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Appbean app = applist.get(position);
			CustomView customView = null;
			if (convertView == null) {
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.applist_item, null);
				customView.appname = (TextView) convertView.findViewById(R.id.appname);
				customView.appcontext = (TextView) convertView.findViewById(R.id.appcontext);
				customView.appimg = (ImageView) convertView.findViewById(R.id.appimg);

				convertView.setTag(customView);
			} else {
				customView = (CustomView) convertView.getTag();
			}
			customView.appname.setText(app.getName());
			customView.appcontext.setText(app.getContext());		
			
			
			// The tag is name plus icon URL, so name "a" with URL "u" gives "au". A row recycled
			// for another app no longer matches, so a late bitmap is not drawn into it.
			customView.appimg.setTag(app.getName()+app.getImgurl());
			
			System.out.println(">>"+app.getImgurl());
			Bitmap bitmap = asyncImgLoader.loadBitmap(app.getImgurl(),new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap bitmap, String url) {
					ImageView imageViewByTag = (ImageView) listview
							.findViewWithTag(app.getName()+app.getImgurl());
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(bitmap);
					}
				}
			},true,false,300);
			// A non-null bitmap is already available and is drawn at once; otherwise the image
			// waits for the callback.
			if (bitmap != null) {
				customView.appimg.setImageBitmap(bitmap);
			}

			return convertView;
		}

		class CustomView {
			TextView appname;
			TextView appcontext;
			ImageView appimg;
		}
	}


}
