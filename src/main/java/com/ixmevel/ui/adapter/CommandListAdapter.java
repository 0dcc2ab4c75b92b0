/*
 * Binds a list of fastjson objects to item_searchlist rows, reading title, description and imgurl
 * by key. A tap starts OrderActivity with the row's commentId and b_custom set to false. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.ixmevel.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmevel.R;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.util.Utils;

import java.util.List;

/**
 * Rows of a category list (item_searchlist). A tap on a row opens its detail.
 */
public class CommandListAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so callers change it and then call notifyDataSetChanged to
	 * redraw.
	 */
	public CommandListAdapter(List<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_searchlist, null);
			vh = new ViewHolder();
			vh.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's object.
		final JSONObject object = list.get(position);
		vh.tv_title.setText(object.getString("title"));
		vh.tv_desc.setText(object.getString("description"));
		Utils.getmImageFetcher().loadImage(object.getString("imgurl"), vh.img_pic);
		// Set again on every bind, because a recycled view would otherwise keep the listener, and
		// so the commentId, of an earlier row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderActivity.class);
				// commentId is passed as a string; fastjson's getString gives null when the key is
				// absent.
				intent.putExtra("commentId", object.getString("commentId"));
				intent.putExtra("b_custom", false);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView img_pic;
		private TextView tv_title, tv_desc;
	}
}
