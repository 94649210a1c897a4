/*
 * Shows a list of picture categories downloaded as a text file. onCreate binds an empty
 * showindexpps list to a MainListAdapter and starts GetDataFromNET on a worker thread, which
 * fetches the index, parses it through convertStreamToString into indexpps and then posts message
 * 0. The handler, on the main thread, hides the loading view, moves the parsed entries into the
 * adapter's list and wires five buttons that each open PullToRefreshActivity for a different list
 * file. onCreate also applies a saved background and sets up a toggle that shows or hides the
 * lielay panel.
 */
package com.velvafen.jipinqiushi.qiutu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.net.UrlConnectionUtil;
import com.velvafen.jipinqiushi.qiutu.pullfreshlist.PullToRefreshActivity;
import com.velvafen.jipinqiushi.util.Configure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainListActivity extends Activity {

	/**
	 * Stays visible until message 0 arrives, so a failed fetch leaves it on screen.
	 */
	LinearLayout loadview;

	/**
	 * indexpps is written by the worker thread and read only in the handler; showindexpps backs
	 * the adapter and is changed only on the main thread.
	 */
	private List<IndexPP> indexpps, showindexpps;

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so this
	 * no-argument Handler delivers its messages there, where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadview.setVisibility(View.GONE);
				// the categories convertStreamToString parsed go to the list the adapter shows
				if (indexpps != null) {
					showindexpps.addAll(indexpps);
					listadapter.notifyDataSetChanged();
				}

				// The buttons are bound here rather than in onCreate, so they do nothing until the
				// index has loaded.
				btn01 = (Button) findViewById(R.id.btn01);
				btn02 = (Button) findViewById(R.id.btn02);
				btn03 = (Button) findViewById(R.id.btn03);
				btn04 = (Button) findViewById(R.id.btn04);
				btn05 = (Button) findViewById(R.id.btn05);

				btn01.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The list URL travels in a static field instead of the Intent, so it must
						// be set before startActivity; each button writes the same field with its
						// own file.
						PullToRefreshActivity.morefile = "http://content.example/app/img/hh_fun.txt";
						startActivity(new Intent(MainListActivity.this,
								PullToRefreshActivity.class));
					}
				});
				btn02.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PullToRefreshActivity.morefile = "http://content.example/app/img/hh_gif.txt";
						startActivity(new Intent(MainListActivity.this,
								PullToRefreshActivity.class));
					}
				});
				btn03.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PullToRefreshActivity.morefile = "http://content.example/app/img/hh_news.txt";
						startActivity(new Intent(MainListActivity.this,
								PullToRefreshActivity.class));
					}
				});
				btn04.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PullToRefreshActivity.morefile = "http://content.example/app/img/hh_mm.txt";
						startActivity(new Intent(MainListActivity.this,
								PullToRefreshActivity.class));
					}
				});
				btn05.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PullToRefreshActivity.morefile = "http://content.example/app/img/hh_bg.txt";
						startActivity(new Intent(MainListActivity.this,
								PullToRefreshActivity.class));
					}
				});

				break;

			default:
				break;
			}
		};
	};

	private ListView listview;

	private List<Appbean> getapplist, showapplist;

	private MainListAdapter listadapter;
	private AsyncLoadImageService asyncImgLoader;
	ScrollView lielay;
	private ImageView looktype;
	/**
	 * islie starts true; each looktype click flips it, swapping the icon and hiding or showing
	 * lielay in step.
	 */
	private boolean islie = true;
	private Button btn01, btn02, btn03, btn04, btn05;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_ppfun);
		asyncImgLoader = new AsyncLoadImageService(this);

		showapplist = new ArrayList<Appbean>();

		loadview = (LinearLayout) findViewById(R.id.load_view);

		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(null);
		listview.setDividerHeight(0);

		showindexpps = new ArrayList<IndexPP>();

		listadapter = new MainListAdapter(showindexpps, MainListActivity.this,
				asyncImgLoader, listview);
		listview.setAdapter(listadapter);

		System.out.println("OK1");
		// The fetch runs off the main thread; its message 0 is handled after onCreate returns,
		// so loadview is assigned before that happens.
		new Thread(new GetDataFromNET()).start();
		lielay = (ScrollView) findViewById(R.id.lielay);

		looktype = (ImageView) findViewById(R.id.looktype);
		looktype.setVisibility(View.GONE);
		looktype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (islie) {
					looktype.setBackgroundResource(R.drawable.lie);
					lielay.setVisibility(View.GONE);
					islie = false;
				} else {
					looktype.setBackgroundResource(R.drawable.suo);
					lielay.setVisibility(View.VISIBLE);
					islie = true;
				}
			}
		});

		RelativeLayout mybg = (RelativeLayout) findViewById(R.id.mybg1);
		// 得到SharedPreferences 对象
		int id = this.getSharedPreferences("mysetup", MODE_PRIVATE).getInt("bg_id", 0);
		// bg_id defaults to 0 when nothing was saved; the stored value indexes Configure.images,
		// so it must lie inside that array or this throws ArrayIndexOutOfBoundsException.
		mybg.setBackgroundResource(Configure.images[id]);
		lielay.setBackgroundResource(Configure.images[id]);

	}

	/**
	 * Despite its name it returns nothing: it parses the GBK-encoded index into a fresh indexpps
	 * list. Each line is split on '#' into name, morefile and a third field, which is split on '*'
	 * into entries and each entry on '%' into str, img and file. For example,
	 * 'A#a.txt#x%1.png%1.txt*y%2.png%2.txt' gives name A, morefile a.txt and FacePPs [y, x],
	 * because each entry is inserted at index 0. A null stream leaves indexpps unchanged.
	 */
	public void convertStreamToString(final InputStream is) throws IOException {
		if (is != null) {

			indexpps = new ArrayList<IndexPP>();
			// A line with fewer than three '#' fields, or an entry with fewer than three '%'
			// parts, throws ArrayIndexOutOfBoundsException, which passes through finally to
			// GetDataFromNET and leaves indexpps partly filled.
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "GBK"));

				String line = "";
				while ((line = reader.readLine()) != null) {

					System.out.println(line);

					IndexPP indexpp = new IndexPP();
					String[] ss = line.split("#");
					System.out.println(ss.length);
					indexpp.setName(ss[0]);
					indexpp.setMorefile(ss[1]);

					List<FacePP> facepp = new ArrayList<FacePP>();

					System.out.println(ss[2]);
					// '*' is a regex metacharacter, so it is escaped for split, while '#' and '%'
					// are matched literally.
					String[] ssface = ss[2].split("\\*");
					for (int i = 0; i < ssface.length; i++) {
						System.out.println("???" + ssface[i]);
						String[] face = ssface[i].split("%");
						FacePP faceone = new FacePP();

						System.out.println("???\ufffd\ufffd\u0421" + face.length);

						faceone.setStr(face[0]);
						faceone.setImg(face[1]);
						faceone.setFile(face[2]);
						System.out.println(">>" + faceone.toString());
						facepp.add(0, faceone);
					}

					indexpp.setFacePPs(facepp);

					System.out.println(">>>" + indexpp.toString());
					indexpps.add(indexpp);
				}
			} finally {
				// Closes the stream whether parsing finished or threw.
				is.close();
			}

		}
	}

	class GetDataFromNET implements Runnable {

		@Override
		public void run() {

			try {
				InputStream inputStream = UrlConnectionUtil
						.getRequest("http://content.example/app/img/hh_indexpp.txt");

				convertStreamToString(inputStream);

				// Sent only after parsing completes, so the handler sees the whole list; any
				// exception skips this line, and the exception is only printed.
				handler.sendEmptyMessage(0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 列表模块适配器
	 * 
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Uses the same holder-and-tag scheme as the top-level ListAdapter, but its rows show only
		 * name and context, have no click handling, and set the image only when loadBitmap returns
		 * a bitmap at once.
		 */
		private List<Appbean> applist;
		private Context context;
		private AsyncLoadImageService asyncImgLoader;
		private ListView listview;

		public ListAdapter(List<Appbean> applist, Context context,
				AsyncLoadImageService asyncImgLoader, ListView listview) {
			this.applist = applist;
			this.context = context;
			this.asyncImgLoader = asyncImgLoader;
			this.listview = listview;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Appbean app = applist.get(position);
			CustomView customView;
			if (convertView == null) {
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pplist_item, null);
				customView.appname = (TextView) convertView
						.findViewById(R.id.appname);
				customView.appcontext = (TextView) convertView
						.findViewById(R.id.appcontext);
				customView.appimg = (ImageView) convertView
						.findViewById(R.id.appimg);

				convertView.setTag(customView);
			} else {
				customView = (CustomView) convertView.getTag();
			}

			customView.appname.setText(app.getName());
			customView.appcontext.setText(app.getContext());
			customView.appimg.setTag(app.getName() + app.getImgurl());
			System.out.println(">>" + app.getImgurl());
			Bitmap cachedImage = asyncImgLoader.loadBitmap(app.getImgurl(),
					new AsyncLoadImageService.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listview
									.findViewWithTag(app.getName()
											+ app.getImgurl());
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						}
					}, true, false, 300);
			if (cachedImage != null)
				customView.appimg.setImageBitmap(cachedImage);
			return convertView;
		}

		class CustomView {
			TextView appname;
			TextView appcontext;
			ImageView appimg;
		}

	}

}
