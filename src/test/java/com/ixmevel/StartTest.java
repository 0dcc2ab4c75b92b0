/*
 * Checks the first screen of MainActivity: the two header buttons, the 分类/原创 radio tabs with 分类
 * selected, the seven tab titles in their order, and the visible 分类 pager.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixmevel.ui.activity.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	/** J1: the launcher opens with its header, the 分类/原创 tabs and the seven titles over the pager. */
	@Test
	public void launcherShowsHeaderTabsAndTitles() {
		MainActivity main = launch().get();
		// Every check below reads views of the 分类 page, so the test first waits until llt_title
		// can be found instead of asserting as soon as the activity is launched.
		waitFor("the 分类 page", () -> main.findViewById(R.id.llt_title) != null);

		assertTrue(main.findViewById(R.id.btn_left) instanceof Button);
		assertTrue(main.findViewById(R.id.btn_right) instanceof Button);
		RadioButton fenlei = (RadioButton) main.findViewById(R.id.rb_fenlei);
		assertEquals("分类", fenlei.getText().toString());
		assertTrue(fenlei.isChecked());
		assertEquals("原创", ((RadioButton) main.findViewById(R.id.rb_yuanchuang)).getText().toString());

		LinearLayout titles = (LinearLayout) main.findViewById(R.id.llt_title);
		StringBuilder shown = new StringBuilder();
		// Each child of llt_title is one title item, and its title_main text is added with a space
		// after it. The expected string therefore ends in a space, and it fixes both the order and
		// the count: an extra title or a missing one fails the equality.
		for (int i = 0; i < titles.getChildCount(); i++) {
			TextView title = (TextView) titles.getChildAt(i).findViewById(R.id.title_main);
			shown.append(title.getText()).append(' ');
		}
		assertEquals("推荐 表白 祝福 恶搞 发现 节日 道歉 ", shown.toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager_fenlei).getVisibility());
	}
}
