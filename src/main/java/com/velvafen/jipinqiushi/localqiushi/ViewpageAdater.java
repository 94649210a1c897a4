/*
 * Serves views by position from a list the caller builds. getItem and getView both return the
 * stored view, getItemId returns the position, and convertView is ignored, so the pager gets the
 * same view object each time a page is shown.
 */
package com.velvafen.jipinqiushi.localqiushi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;

/**
 * The pages of LocalQiuShiActivity's pager, one view per joke.
 */
public class ViewpageAdater extends BaseAdapter {
	private final LinkedList<View> views;

	public ViewpageAdater(LinkedList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position outside 0 to size minus one throws from LinkedList.get.
		return views.get(position);
	}
}
