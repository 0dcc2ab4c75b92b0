// Stand-in for the JK feedback component SDK.
package com.cwwang.jkcomponent;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback view is a small dialog whose 发送 button keeps the text in sentFeedback and closes it.
 */
public class JKCmptManager {
	private static JKCmptManager instance;
	/** Feedback sent, oldest first. */
	public static final List<String> sentFeedback = new ArrayList<String>();

	private JKCmptManager() {
	}

	public static synchronized JKCmptManager getInstance(Context context) {
		if (instance == null) {
			instance = new JKCmptManager();
		}
		return instance;
	}

	public void showFeedbackView(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("意见反馈");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText content = new EditText(context);
		content.setHint("请输入您的意见或建议");
		content.setMinLines(4);
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() > 0) {
					sentFeedback.add(text);
					dialog.dismiss();
				}
			}
		});
		layout.addView(content);
		layout.addView(send);
		dialog.setContentView(layout);
		dialog.show();
	}
}
