/*
 * Binds each DataBean to a list_original_item row, showing the music icon when its comment type is
 * COMMENTTYPE_MUSIC and the voice icon otherwise, next to its description. Row views are reused
 * through a ViewHolder kept in the view's tag, so each layout is inflated and searched only once.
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
import com.ixmevel.model.DataBean;
import com.ixmevel.util.Constants;

import java.util.List;

/**
 * 原创列表：每行一个图标（录音或音乐）和描述。
 */
public class OriginalListAdapter extends BaseAdapter {
	private List<DataBean> list;
	private LayoutInflater inflater;

	public OriginalListAdapter(Context context, List<DataBean> list) {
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
		// A recycled view already carries its ViewHolder as its tag, so only fresh inflations look
		// their children up.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_original_item, null);
			vh = new ViewHolder();
			vh.iv_type = (ImageView) convertView.findViewById(R.id.list_original_item_iv_type);
			vh.tv_title = (TextView) convertView.findViewById(R.id.list_original_item_tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		DataBean bean = list.get(position);
		// Any comment type other than the music constant, including unknown values, falls back to
		// the voice icon.
		vh.iv_type.setImageResource(bean.getCommentType() == Constants.COMMENTTYPE_MUSIC
				? R.drawable.music_icon : R.drawable.voice_icon);
		vh.tv_title.setText(bean.getDescription());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; the fields are filled once per inflated
	 * row and set again on every bind.
	 */
	static class ViewHolder {
		ImageView iv_type;
		TextView tv_title;
	}
}
