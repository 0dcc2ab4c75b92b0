/*
 * Sets the contract for list rows: whether a row reacts to taps, which layout it inflates and how
 * it builds its View.
 */
package com.ixmevel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ListElement {
	

    public boolean isClickable();
	
	public int getLayoutId();
	
	public View getViewForListElement(LayoutInflater inflater, 
	                                  Context context, 
	                                  View convertView);
	
}
