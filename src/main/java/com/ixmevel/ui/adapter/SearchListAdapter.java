/*
 * Binds CommonListBean results to item_searchlist rows: title, description and a picture loaded
 * asynchronously through the shared Utils ImageFetcher. Row views are recycled with a ViewHolder
 * in the tag. The picture arrives later on the main thread, and only if the row's ImageView has
 * not since been asked for another URL.
 */
package com.ixmevel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.model.CommonListBean;
import com.ixmevel.util.Utils;

import java.util.List;

/**
 * Rows of the search results (item_searchlist); taps are handled by the list's item listener.
 */
public class SearchListAdapter extends BaseAdapter {
	private List<CommonListBean> list;
	private LayoutInflater inflater;

	public SearchListAdapter(List<CommonListBean> list, Context context) {
		this.list = list;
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
		// The holder is created with the view, so every recycled convertView from this adapter has
		// one in its tag.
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
		CommonListBean bean = list.get(position);
		vh.tv_title.setText(bean.getTitle());
		vh.tv_desc.setText(bean.getDescription());
		// Utils.initCache must have run before the first bind, or getmImageFetcher is null. With a
		// null or empty imgurl loadImage returns at once, so a recycled row keeps the picture of
		// the bean it showed before.
		Utils.getmImageFetcher().loadImage(bean.getImgurl(), vh.img_pic);
		return convertView;
	}

	private class ViewHolder {
		private ImageView img_pic;
		private TextView tv_title, tv_desc;
	}
}
