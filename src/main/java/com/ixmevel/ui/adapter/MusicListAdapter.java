/*
 * Lists the music found for the picker with a fixed extra first row for no background music. Every
 * position past 0 is shifted down by one into the bean list, and a null list still yields that
 * single row. Each music row shows the name and the duration, formatted by Utils.convertTimeStr.
 */
package com.ixmevel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.model.MusicBean;
import com.ixmevel.util.Utils;

import java.util.List;

/**
 * 音乐列表：第 0 行为"无背景音乐"，其后每首音乐一行（名称和时长），即第 position 行是 list.get(position - 1)。
 */
public class MusicListAdapter extends BaseAdapter {
	private List<MusicBean> list;
	private LayoutInflater inflater;

	public MusicListAdapter(Context context, List<MusicBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// MusicDataManager.getSDMusic gives null when the media store has no answer.
		return list == null ? 1 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 has no bean, so callers get null there and must treat it as the no-music choice;
		// row 3 returns list.get(2).
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_select_music_item, null);
		}
		TextView tv_title = (TextView) convertView.findViewById(R.id.list_select_music_item_tv_title);
		TextView tv_time = (TextView) convertView.findViewById(R.id.list_select_music_item_tv_time);
		// Row 0 is checked first so a null list is never read; with a null list getCount is 1 and
		// only this branch runs.
		if (position == 0) {
			tv_title.setText("无背景音乐");
			tv_time.setText("");
		} else {
			MusicBean bean = list.get(position - 1);
			tv_title.setText(bean.getName());
			// getTime is treated as milliseconds, so 83000 shows as "01:23".
			tv_time.setText(Utils.convertTimeStr(bean.getTime()));
		}
		return convertView;
	}
}
