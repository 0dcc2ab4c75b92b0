/*
 * Provides a section header row that does not react to taps. setText stores a label and a color.
 * getViewForListElement inflates label_layout, writes the label into its text view and paints the
 * image view with that color.
 */
package com.ixmevel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevel.R;

public class SectionListElement implements ListElement {

	private String text;
	private  int color;
	/**
	 * The color is an Android color int and goes straight to setBackgroundColor. Until this method
	 * is called, the label is null and the color is 0.
	 */
	public void setText(String text,int c) {
		this.text = text;
		this.color = c;
	}

    @Override
    public boolean isClickable() {
        return false;
    }
    
	public int getLayoutId() {
		return R.layout.label_layout;
	}

    public View getViewForListElement(LayoutInflater inflater, 
                                      Context context, 
                                      View convertView) {
        LinearLayout layoutView = (LinearLayout) inflater.inflate(getLayoutId(), null);
        TextView label_tv = (TextView) layoutView.findViewById(R.id.label_tv);
        ImageView label_img = (ImageView) layoutView.findViewById(R.id.label_img);
        label_tv.setText(text);
        label_img.setBackgroundColor(color);
        return layoutView;
    }

}
