/*
 * Supplies one clickable search-result row for a list that renders ListElement items. setData
 * stores a context, a JSON payload, a title, a description and an image URL, and
 * getViewForListElement later builds the row from those values. Tapping the row opens
 * OrderActivity and passes the stored JSON as text, so setData must run before the row is shown or
 * tapped.
 */
package com.ixmevel.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixmevel.R;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.util.Utils;

public class ContentListElement implements ListElement{
	private  Context myContext;
	private String title;
	private String desc;
	private String imgUrl;
	private JSONObject jsonObject;

	/**
	 * Call this before getViewForListElement. The context stored here, not the one passed to that
	 * method, is the one used to start the next screen.
	 */
	public void setData(Context con,JSONObject jsonObject,String title,String desc,String imgUrl){
        myContext = con;
		this.jsonObject = jsonObject;
		this.title = title;
        this.desc = desc;
		this.imgUrl = imgUrl;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_searchlist;
	}

	@Override
	public boolean isClickable() {
        return true;
	}

	@Override
	public View getViewForListElement(LayoutInflater inflater, Context context,
                                      View convertView) {
		final LinearLayout layoutView = (LinearLayout) inflater.inflate(getLayoutId(), null);
		TextView tv_title = (TextView) layoutView.findViewById(R.id.tv_title);
		TextView tv_desc = (TextView) layoutView.findViewById(R.id.tv_desc);
		ImageView img_pic = (ImageView) layoutView.findViewById(R.id.img_pic);

		Utils.getmImageFetcher().loadImage(imgUrl, img_pic);
		tv_title.setText(title);
		tv_desc.setText(desc);
		layoutView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// String.valueOf writes the JSON text, or the text null when no object was set.
				// Rows built here always send b_custom as false.
				bundle.putString("msg", String.valueOf(jsonObject));
				bundle.putBoolean("b_custom", false);
				intent.putExtras(bundle);
				intent.setClass(myContext,OrderActivity.class);
				myContext.startActivity(intent);
			}
		});
		return layoutView;
	}

}
