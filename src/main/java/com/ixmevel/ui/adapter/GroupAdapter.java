/*
 * Renders each string in the list as a row of item_pop and marks the row whose position equals
 * OrderActivity.sp with red text and a visible tick image. All other rows get grey text and a
 * hidden image. Rows are the caller's list, read live, so changes to it show after
 * notifyDataSetChanged.
 */
package com.ixmevel.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.ui.activity.OrderActivity;

import java.util.List;

/**
 * Send-time choices of the order popup; the cell at OrderActivity.sp is marked.
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, null);
		}
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		ImageView img_time = (ImageView) convertView.findViewById(R.id.img_time);
		tv_time.setText(list.get(position));
		// The mark is decided per call, so a new value of sp shows only on rows that are bound
		// again after the list redraws.
		boolean marked = position == OrderActivity.sp;
		tv_time.setTextColor(marked ? Color.parseColor("#E53935") : Color.parseColor("#424242"));
		// INVISIBLE, not GONE, keeps the image's space so marked and unmarked rows line up.
		img_time.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
