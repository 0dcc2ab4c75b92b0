/*
 * Builds a full-width popup from reser_dialog whose two action buttons call the caller's listener,
 * which tells them apart by view id. The cancel button dismisses the popup itself. The caller
 * decides where to show it and must also dismiss it from its own handler when it wants the menu
 * closed.
 */
package com.ixmevel.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixmevel.R;

/**
 * Share menu from the bottom: btn_take_photo (WeChat friend) and btn_pick_photo (moments) go to the
 * caller's listener, btn_cancel only closes the menu.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.reser_dialog, null);
		// The same listener gets both buttons, so it has to switch on v.getId() to know which one
		// was tapped.
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input such as the back key while open, instead of the
		// activity beneath.
		setFocusable(true);
		// 有背景时点击窗口外部可关闭
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
