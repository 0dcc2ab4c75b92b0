/*
 * Shows each suggestion string as the tv_title text of an item_search_text_item row. Recycled
 * views are reused, but without a holder the TextView is looked up on every bind.
 */
package com.ixmevel.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevel.R;

import java.util.List;

/**
 * Keyword suggestions under the search field, one text row each.
 */
public class SearchTextListAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public SearchTextListAdapter(List<String> list, Context context) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_text_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(list
				.get(position));
		// The same view is returned after its text is replaced, so a recycled row never shows its
		// old suggestion.
		return convertView;
	}
}
