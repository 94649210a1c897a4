/*
 * Feeds a ListView with Appbean rows, each showing name, context text and ppnum plus an image
 * fetched through AsyncLoadImageService. Newly inflated rows keep their child views in a
 * CustomView holder stored as the row's tag, so recycled rows skip findViewById. Tapping the row
 * layout or its image opens GifLoadingActivity when ppnum is "gif" and ImageSwitcher otherwise,
 * both given the item's download URL.
 */
package com.velvafen.jipinqiushi.qiutu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import com.velvafen.jipinqiushi.qiutu.showpps.ImageSwitcher;
import com.velvafen.jipinqiushi.qiutu.stgif.GifLoadingActivity;

import java.util.List;

public class ListAdapter extends BaseAdapter {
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
		// Returns the position, not the Appbean; a caller that needs the bean must index applist
		// itself.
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
			customView.ppnum = (TextView) convertView
					.findViewById(R.id.ppsnum);
			convertView.setTag(customView);
		} else {
			customView = (CustomView) convertView.getTag();
		}
		// The listeners are set again on every call so that they capture this position's app;
		// otherwise a recycled row would open the item it showed before.
		LinearLayout itemlay = (LinearLayout) convertView
				.findViewById(R.id.itemlay);

		itemlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Calling equals on the literal keeps a null ppnum from throwing; a null ppnum
				// goes to the ImageSwitcher branch.
				if ("gif".equals(app.getPpnum())) {
					// The path is handed over in a static field rather than in the Intent, so it
					// is assigned before startActivity.
					GifLoadingActivity.gifPath = app.getDownurl();

					context.startActivity(new Intent(context,
							GifLoadingActivity.class));
				} else {
					context.startActivity(new Intent(context,
							ImageSwitcher.class).putExtra("hhppurl",
							app.getDownurl()));
				}

			}
		});
		customView.appimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if ("gif".equals(app.getPpnum())) {
					GifLoadingActivity.gifPath = app.getDownurl();

					context.startActivity(new Intent(context,
							GifLoadingActivity.class));
				} else {
					context.startActivity(new Intent(context,
							ImageSwitcher.class).putExtra("hhppurl",
							app.getDownurl()));
				}

			}
		});
		customView.appname.setText(app.getName());
		customView.appcontext.setText(app.getContext());
		customView.ppnum.setText(app.getPpnum());
		// The name plus imgurl tag lets the callback find this row later; once a recycled view is
		// retagged for another item, findViewWithTag returns null for the old load and its bitmap
		// is dropped.
		customView.appimg.setTag(app.getName() + app.getImgurl());
		System.out.println(">>" + app.getImgurl());
		Bitmap cachedImage = asyncImgLoader.loadBitmap(app.getImgurl(),
				new AsyncLoadImageService.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listview
								.findViewWithTag(app.getName() + app.getImgurl());
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				}, true, false, 300);
		// A non-null result is shown at once; otherwise the pps placeholder replaces any image
		// left from the row's previous item until imageLoaded sets the bitmap.
		if (cachedImage == null)
			customView.appimg.setImageResource(R.drawable.pps);
		else
			customView.appimg.setImageBitmap(cachedImage);
		return convertView;
	}

	class CustomView {
		TextView appname;
		TextView appcontext;
		ImageView appimg;
		TextView ppnum;

	}
}
