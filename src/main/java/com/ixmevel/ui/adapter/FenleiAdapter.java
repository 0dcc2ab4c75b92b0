/*
 * Supplies one fragment per tab position to a ViewPager and, registered as its page-change
 * listener, keeps a row of title views in step with it. The selected title gets the selected text
 * and base-line colours, the others the normal ones, and the strip scrolls so the selected title
 * is centred. The constructor marks title 0 before any page event, and titles must hold a view for
 * every position below count.
 */
package com.ixmevel.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.ui.fragment.BiaobaiFragment;
import com.ixmevel.ui.fragment.DaoqianFragment;
import com.ixmevel.ui.fragment.EgaoFragment;
import com.ixmevel.ui.fragment.FaxianFragment;
import com.ixmevel.ui.fragment.JieriFragment;
import com.ixmevel.ui.fragment.TuijianFragment;
import com.ixmevel.ui.fragment.ZhufuFragment;

import java.util.List;

/**
 * Pages of 分类 in title order 推荐 表白 祝福 恶搞 发现 节日 道歉. As the pager's page-change
 * listener it marks the title of the page shown and scrolls the title strip to it.
 */
public class FenleiAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
	private int count;
	private List<View> titles;
	private HorizontalScrollView scrollView;

	public FenleiAdapter(FragmentManager fm, int count, List<View> titles,
			HorizontalScrollView scrollView) {
		super(fm);
		this.count = count;
		this.titles = titles;
		this.scrollView = scrollView;
		selectTitle(0);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 1:
			return BiaobaiFragment.newInstance(position);
		case 2:
			return ZhufuFragment.newInstance(position);
		case 3:
			return EgaoFragment.newInstance(position);
		case 4:
			return FaxianFragment.newInstance(position);
		case 5:
			return JieriFragment.newInstance(position);
		case 6:
			return DaoqianFragment.newInstance(position);
		// Position 0, and any position above 6, falls through to TuijianFragment.
		default:
			return TuijianFragment.newInstance(position);
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void onPageSelected(int position) {
		selectTitle(position);
		View v = titles.get(position);
		// The left edge minus half the spare width centres the title: a 100 px title at 300 px in
		// a 400 px strip scrolls to 300 - 150 = 150, and the scroll view clamps out-of-range
		// values.
		scrollView.smoothScrollTo(
				v.getLeft() - (scrollView.getWidth() - v.getWidth()) / 2, 0);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Repaints every title rather than only the old and new ones, so no earlier selection is left
	 * marked.
	 */
	private void selectTitle(int position) {
		for (int i = 0; i < titles.size(); i++) {
			View v = titles.get(i);
			boolean selected = i == position;
			((TextView) v.findViewById(R.id.title_main)).setTextColor(v
					.getResources().getColor(
							selected ? R.color.tuijian_title_selector
									: R.color.tuijian_title_normal));
			v.findViewById(R.id.title_main_baseLine).setBackgroundResource(
					selected ? R.color.tuijian_titl_baseLine_selector
							: R.color.tuijian_titl_baseLine_normal);
		}
	}
}
