/*
 * Shows the comments on one Weibo post and lets the user post a new one. onCreate builds the list
 * and starts a fetch. Each network call runs on its own thread and reports back through the
 * handler with a message code, and a successful post triggers a fresh fetch. Fetched rows land in
 * getshow and are copied on the UI thread into show, the same list instance the adapter renders.
 */
package com.velvafen.jipinqiushi.comment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import com.velvafen.jipinqiushi.util.MathOperation;
import com.velvafen.jipinqiushi.util.ToastAndDialog;

import java.util.ArrayList;
import java.util.List;

import tools.CblogUtils;
import tools.GetSinaweibo;
import tools.JSComment;

public class CommentActivity extends Activity {
	private ListView clistview;
	List<JSComment> show, getshow;
	ListAdatper listAdatper;
	/**
	 * Both background threads pass these to every request; onCreate already starts a fetch, so
	 * they need values before the activity is created.
	 */
	public static String weiboid, token;
	SharedPreferences sinaUser;
	TextView conname;
	AsyncLoadImageService asyncImgLoader;
	Button send;
	EditText etx;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment);
		conname = (TextView) findViewById(R.id.com_name);
		sinaUser = getSharedPreferences("oauth2_", Context.MODE_PRIVATE);
		// Shows the stored screen name, or an empty label when the key is absent.
		conname.setText(sinaUser.getString("XW_sinaName", ""));
		asyncImgLoader = new AsyncLoadImageService(this);
		// ===========list配置SET
		clistview = (ListView) findViewById(R.id.com_list);
		show = new ArrayList<JSComment>();
		// The adapter keeps a reference to show itself, so the handler's clear and addAll change
		// what the list displays.
		listAdatper = new ListAdatper(show, this, asyncImgLoader, clistview);
		clistview.setAdapter(listAdatper);
		getComment();
		send = (Button) findViewById(R.id.com_btn);
		etx = (EditText) findViewById(R.id.com_ext);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment(etx.getText().toString());
				// The request thread has already started when the dialog opens; the handler's
				// message 0 or 2 closes it.
				progressDialog = ProgressDialog.show(CommentActivity.this,
						"请稍等片刻...", "正在发送评论", true, true);
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Message 0 means comments were fetched, 1 means a comment was posted and 2 means
	 * posting it failed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// show is cleared before the null check, so a null result empties the shared list.
				show.clear();
				if (getshow != null) {
					show.addAll(getshow);
					listAdatper.notifyDataSetChanged();
					clistview.setSelection(0);
					// progressDialog stays set after the first send, so from then on every
					// successful fetch also dismisses it and clears the input.
					if (progressDialog != null) {
						progressDialog.dismiss();
						etx.setText("");
					}
				}
				break;
			case 1:
				// A successful post is followed by a full refetch rather than appending the new
				// comment locally.
				getComment();
				break;
			case 2:
				// The dialog closes and the text stays in the input.
				progressDialog.dismiss();
				ToastAndDialog.Toast(CommentActivity.this, "发送评论失败！", 2200);
				break;
			}
		}

	};

	void getComment() {
		// 获取评论并显示在界面
		new Thread(new Runnable() {
			public void run() {
				try {
					// getshow is shared with the handler, which reads it on the UI thread after
					// message 0.
					if (getshow != null) {
						getshow = null;
					}
					getshow = GetSinaweibo.getCommentS(CommentActivity.this,
							weiboid, token);
					// Only reached when getCommentS returns without throwing; on an exception no
					// message is sent and the list keeps its rows.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	void sendComment(final String text) {
		// 发表评论
		new Thread(new Runnable() {
			public void run() {
				try {
					// The post result is only printed; message 1 is sent whenever the call does
					// not throw.
					System.out.println("发评论结果如何:"
							+ GetSinaweibo.qSinaWeiboPostComment(
									CommentActivity.this, weiboid, text, token));
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	class ListAdatper extends BaseAdapter {
		List<JSComment> show;
		Context context;
		AsyncLoadImageService asyncImgLoader;
		ListView listview;

		public ListAdatper(List<JSComment> show, Context context,
				AsyncLoadImageService asyncImgLoader, ListView listview) {
			this.show = show;
			this.context = context;
			this.asyncImgLoader = asyncImgLoader;
			this.listview = listview;
		}

		@Override
		public int getCount() {
			return show.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the JSComment; callers wanting the comment must use show
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final JSComment jsc = show.get(position);
			CustomView customView;
			// Inflates a row and caches its views in a CustomView tag only for new rows; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.commentlist_item, null);
				customView.appname = (TextView) convertView
						.findViewById(R.id.appname);
				customView.appcontext = (TextView) convertView
						.findViewById(R.id.appcontext);
				customView.appimg = (ImageView) convertView
						.findViewById(R.id.appimg);
				customView.ppnum = (TextView) convertView
						.findViewById(R.id.ppsnum);
				convertView.setTag(customView);
			} else {
				customView = (CustomView) convertView.getTag();
			}
			customView.appname.setText(jsc.getScreen_name());
			customView.appcontext.setText(jsc.getContent());
			// The created-time string is parsed with the pattern "EEE MMM dd HH:mm:ss z yyyy" and
			// the result of getDateDifferFromNow is shown.
			customView.ppnum.setText(MathOperation.getDateDifferFromNow(
					CblogUtils.parseDate(jsc.getCreattime(),
							"EEE MMM dd HH:mm:ss z yyyy")));
			// The tag joins the image URL and the row position, for example "u" and 3 give "u3",
			// so the callback can find the view still showing that row.
			customView.appimg.setTag(jsc.getProfile_image_url() + position);
			Bitmap cachedImage = asyncImgLoader.loadBitmap(
					jsc.getProfile_image_url(),
					new AsyncLoadImageService.ImageCallback() {

						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listview
									.findViewWithTag(jsc.getProfile_image_url()
											+ position);
							// If the row was recycled for another position, no view carries the
							// tag and the late bitmap is dropped.
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						}
					}, true, false, 300);
			if (cachedImage == null) {
				// No cached bitmap yet: a placeholder is shown until the callback sets the loaded
				// image.
				customView.appimg.setImageResource(R.drawable.pps);
			} else {
				customView.appimg.setImageBitmap(cachedImage);
			}
			return convertView;
		}

		class CustomView {
			TextView appname, appcontext, ppnum;
			ImageView appimg;
		}
	}

}
