/*
 * Shows a paged list of items loaded from numbered XML pages. onCreate binds an adapter to
 * showapplist and starts GetDataFromNET for page k. That thread parses the page into getapplist
 * and posts 0 or 1 to handler, which runs on the main thread and either appends the page or steps
 * k back. Scrolling to the last row while no load runs and the last page was full raises k and
 * starts the next load. Tapping a row hands its url and title to CPInfoActivity through static
 * fields and opens it.
 */
package com.velvafen.jipinqiushi.chanping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.velvafen.jipinqiushi.qiutu.Appbean;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.net.UrlConnectionUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.util.ToastAndDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CPListActivity extends Activity {
	private ListView listview;
	private List<TestBean> showapplist,getapplist;
	private ListAdapter listadapter;
	private AsyncLoadImageService asyncImgLoader;
	private ProgressBar loadview;
	/**
	 * Number of the page being requested or last requested; the first request is page 1.
	 */
	private int k=1;
	/**
	 * True while a page load runs. It starts true because onCreate begins the first load at once,
	 * and the handler clears it on success and on failure.
	 */
	private boolean isdoloading=true;
	/**
	 * Written by the load thread: true only when the last page held exactly 15 items, which is
	 * taken as the sign that another page may follow.
	 */
	private boolean ishavemore=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changping_list);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CPListActivity.this.finish();
			}
		});
		asyncImgLoader = new AsyncLoadImageService(CPListActivity.this);
		showapplist = new ArrayList<TestBean>();
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		// The adapter holds this same list object, so addAll on showapplist followed by
		// notifyDataSetChanged is enough to show new rows.
		listadapter = new ListAdapter(showapplist, this, asyncImgLoader,
				listview);
		listview.setAdapter(listadapter);
		loadview = (ProgressBar) findViewById(R.id.load_view);
		new Thread(new GetDataFromNET()).start();
		listview.setOnItemClickListener( new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Both static fields are set before startActivity, because CPInfoActivity reads
				// them in its onCreate.
				CPInfoActivity.path = showapplist.get(arg2).getUrl();
				CPInfoActivity.titlestr = showapplist.get(arg2).getTitle();
				startActivity(new Intent(CPListActivity.this,CPInfoActivity.class));

			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Runs only once scrolling stops with the last row visible. For example,
						// with 15 rows the last visible position must be 14, and no load may be
						// running.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)&& isdoloading==false&&ishavemore) {
							k++;
							isdoloading=true;
							new Thread(new GetDataFromNET()).start();
						}

						break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					// The load thread writes getapplist before it sends 0, so it holds the page
					// just fetched.
					showapplist.addAll(getapplist);
					listadapter.notifyDataSetChanged();
					loadview.setVisibility(View.GONE);
					isdoloading=false;
				break;
			case 1:
					// The page failed: nothing is added, and k goes back to the last page shown,
					// so the next scroll to the end asks for the failed page again.
					k--;
					isdoloading=false;
					loadview.setVisibility(View.GONE);
					ToastAndDialog.Toast(CPListActivity.this, "网络有点不给力哦", 2200);
				break;
			}
		}
	};

	/**
	 * Reads GBK lines of the form name#context#imgurl#downurl into one Appbean per line and closes
	 * the stream. It returns null for a null stream, and a line with fewer than four fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public List<Appbean> convertStreamToString(InputStream is) throws IOException {
		List<Appbean> applist=null;
		if (is != null) {
			applist = new ArrayList<Appbean>();
			try {
				BufferedReader reader = new BufferedReader( new InputStreamReader(is,"GBK"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					String[] as = line.split("#");
					Appbean app =new Appbean();
					app.setName(as[0]);
					app.setContext(as[1]);
					app.setImgurl(as[2]);
					app.setDownurl(as[3]);
					applist.add(app);
				}
			} finally {
				is.close();
			}
		}
		return applist;
	}

	class GetDataFromNET implements Runnable {

		@Override
		public void run() {
			InputStream is;
			try {
				is = UrlConnectionUtil.getRequest("http://content-host.example/qiushic/"+k+".xml");
				getapplist = TestPasXml.parseXml(is);
				// Only a page of exactly 15 items allows another load; any other size or a null
				// list stops paging.
				if(getapplist!=null&(getapplist.size()==15))ishavemore=true;
				else ishavemore=false;
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the fetch or the parse ends up here, and the handler then undoes
				// the increment of k.
				handler.sendEmptyMessage(1);

			}
		}
	}


	class ListAdapter extends BaseAdapter {

		private List<TestBean> applist;
		private AsyncLoadImageService asyncImgLoader;
		private Context context;
		private ListView listview;

		public ListAdapter(List<TestBean> applist, Context context,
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
			// Returns the position itself rather than the row's TestBean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TestBean app = applist.get(position);

			CustomView customView;
			 // Recycled rows keep their CustomView in the tag, so the findViewById lookups run
			 // only when a row is first inflated.
			 if (convertView == null) {
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cplist_item, null);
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
			// Only the title is set; appname and appimg are looked up but keep their inflated
			// content.
			customView.appcontext.setText(app.getTitle());
			return convertView;
		}

		class CustomView {
			TextView appcontext;
			ImageView appimg;
			TextView appname;
		}

	}
}
