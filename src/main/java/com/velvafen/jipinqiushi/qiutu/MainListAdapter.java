/*
 * Shows a vertical list of rows, each with a title, a "more" link and a grid of pictures drawn
 * from IndexPP items. Each outer row gets a fresh GVadapter over that row's FacePP list, and the
 * grid's height is set from the picture count. Pictures come from the shared
 * AsyncLoadImageService. When a picture is not ready, its callback finds the target cell through
 * the outer ListView by a tag. Taps pass values to other activities, either through static fields
 * set just before startActivity or through an Intent extra.
 */
package com.velvafen.jipinqiushi.qiutu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import com.velvafen.jipinqiushi.qiutu.pullfreshlist.PullToRefreshActivity;
import com.velvafen.jipinqiushi.qiutu.showpps.ImageSwitcher;
import com.velvafen.jipinqiushi.qiutu.stgif.GifLoadingActivity;

import java.util.List;

public class MainListAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied; getCount reads its size on each call.
	 */
	private List<IndexPP> indexPPs;
	private Context context;
	private AsyncLoadImageService asyncImgLoader;
	/**
	 * Grid-cell image callbacks search this view with findViewWithTag, because the grids sit
	 * inside its rows.
	 */
	private ListView listview;

	
	public MainListAdapter(List<IndexPP> indexPPs,Context context,AsyncLoadImageService asyncImgLoader,ListView listview) {
		this.indexPPs = indexPPs;
		this.context = context;
		this.asyncImgLoader=asyncImgLoader;
		this.listview=listview;
	}
		
	@Override
	public int getCount() {
		return indexPPs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the IndexPP at that position.
		return position;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final IndexPP app = indexPPs.get(position);
		CustomView customView = null;
		// A new row is inflated once and its children are cached in the tag, so a recycled row
		// skips findViewById.
		if (convertView == null) {
			customView = new CustomView();
			convertView = LayoutInflater.from(context).inflate(R.layout.mainlist_item, null);
			customView.ztname = (TextView) convertView.findViewById(R.id.ztname);			  
			customView.ztmore = (TextView) convertView.findViewById(R.id.ztmore);
			customView.gv=(GridView) convertView.findViewById(R.id.gv);
			convertView.setTag(customView);			
		}else {
			customView = (CustomView) convertView.getTag();
		}
		// Size the grid to fit all items, two per row, 250px per row
		ViewGroup.LayoutParams layoutParams=customView.gv.getLayoutParams();
		// For 5 pictures, 5%2 is 1, so the else branch gives (5/2+1)*250 = 750. For 4 pictures the
		// height is 4/2*250 = 500, and for 0 pictures it is 0.
		if (app.getFacePPs().size()%2==0) {
			layoutParams.height=app.getFacePPs().size()/2*250;
		}else {
			layoutParams.height=(app.getFacePPs().size()/2+1)*250;
		}
		customView.gv.setLayoutParams(layoutParams);
		customView.ztname.setText(app.getName());
		// A new grid adapter is built on every bind, so a recycled row shows the current row's
		// pictures. The row name is passed as type.
		customView.gv.setAdapter(new GVadapter(app.getFacePPs(),app.getName()));
		customView.ztmore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Set before startActivity so it holds this row's value at launch; a tap on
				// another row overwrites it.
				PullToRefreshActivity.morefile=app.getMorefile();
				context.startActivity(new Intent(context, PullToRefreshActivity.class));
			}
		});
		return convertView;
	}
	
	
	class CustomView{
		TextView ztname;		
		TextView ztmore;
		GridView gv;
	}
	
	
	class GVadapter extends BaseAdapter{
		List<FacePP> FacePPs;
		String type;

		public GVadapter(List<FacePP> facePPs,String type) {
			FacePPs = facePPs;
			this.type=type;

		}

		@Override
		public int getCount() {
			return FacePPs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FacePP faceone=FacePPs.get(position);
			CustomView customView = null;
			if (convertView == null) {
				customView = new CustomView();
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
				customView.str = (TextView) convertView.findViewById(R.id.str);
				customView.faceimg = (ImageView) convertView.findViewById(R.id.faceimg);
				convertView.setTag(customView);	
			}else {
				customView = (CustomView) convertView.getTag();
			}
			// Bound on every getView, so a recycled cell shows and opens the item now at this position.
			System.out.println((customView.faceimg==null));
			customView.str.setText(faceone.getStr());
			// The tag is the image string plus the position, so image "x" at position 3 gives
			// "x3". A cell since rebound to another picture no longer carries this tag, so the
			// late bitmap is not drawn into it.
			customView.faceimg.setTag(faceone.getImg()+position+"");
			Bitmap bitmap=asyncImgLoader.loadBitmap(faceone.getImg(), new AsyncLoadImageService.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listview
							.findViewWithTag(faceone.getImg()+position+"");
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
				}
			},true,false,300);
			// A non-null return is drawn at once; otherwise the callback sets the picture later if
			// a view with the tag is still found.
			if (bitmap!=null) {
				customView.faceimg.setImageBitmap(bitmap);
			} else {
				// A recycled cell shows the placeholder until its own picture arrives.
				customView.faceimg.setImageResource(R.drawable.pps);
			}
			customView.faceimg.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					// type is the row name. When it equals this fixed string, the file goes to
					// GifLoadingActivity through its static gifPath; otherwise it goes to
					// ImageSwitcher as the "hhppurl" extra.
					if (type.equals("\ufffd\ufffd\u0426\ufffd\ufffd\u032c\u037c")) {
						System.out.println("\ufffd\ufffd\u0426\ufffd\ufffd\u032c\u037c");
						GifLoadingActivity.gifPath=faceone.getFile();
						context.startActivity(new Intent(context, GifLoadingActivity.class));
					}else {
						context.startActivity(new Intent(context, ImageSwitcher.class).putExtra("hhppurl", faceone.getFile()));
					}
					
				}
			});
			
			return convertView;
			
		}		
		/**
		 * Holder for one grid cell, kept in the cell's tag like the row holder.
		 */
		class CustomView{
			TextView str;
			ImageView faceimg;
		}		
	}
	
	
}
