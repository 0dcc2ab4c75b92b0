/*
 * Builds a category screen with a row of seven text tabs in a horizontal scroll view above a
 * ViewPager of seven pages. The screen width is read in onCreate and sizes each tab in
 * onCreateView. Each tab's click listener switches the pager to the page at the tab's index. The
 * adapter receives the ordered tab views and the scroll view, and also listens for page changes.
 * The pager is kept in a static field, so the static changeViewpager can switch pages from outside
 * any instance.
 */
package com.ixmevel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.ui.adapter.FenleiAdapter;
import com.ixmevel.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FenleiFragment extends Fragment {
	private final static String TAG = FenleiFragment.class.getSimpleName();
	/**
	 * Static, so it holds the pager from the most recent onCreateView of any instance. It stays
	 * null until the first view is built.
	 */
	private static ViewPager mViewPager;
	private FenleiAdapter mAdapter;
	private static final int TAB_COUNT = 3;
	private ImageView cursor = null;
	private static int lineWidth = 0;
	private int screenW;
	private HorizontalScrollView hScrollView_title;
	private LinearLayout lltTitle;
	private LinearLayout llt_jieri;
	private int current_index = 0;
	private static int offset = 0;
	private View view;
	private View v1, v2, v3, v4, v5, v6, v7;
	private List<View> titleViews = new ArrayList<View>();

	/**
	 * Builds an instance with an empty argument bundle attached.
	 */
	public static FenleiFragment newInstance(int position) {
		FenleiFragment f = new FenleiFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// The width is measured once here, before any view exists, because onCreateView needs it
		// to size the tabs.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		view = inflater.inflate(R.layout.fragment_fenlei, null);
		lltTitle = (LinearLayout) view.findViewById(R.id.llt_title);
		hScrollView_title = (HorizontalScrollView) view
				.findViewById(R.id.hScrollView_title);
		// each of the seven tabs takes a seventh of the screen width
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				screenW / 7, LinearLayout.LayoutParams.MATCH_PARENT);

		v1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main1 = (TextView) v1.findViewById(R.id.title_main);
		final ImageView title_main_baseLine1 = (ImageView) v1
				.findViewById(R.id.title_main_baseLine);
		// Only the first tab's baseline gets the selector background here. The other baselines
		// keep whatever the inflated layout gives them.
		title_main_baseLine1
				.setBackgroundResource(R.color.tuijian_titl_baseLine_selector);
		title_main1.setText("推荐");
		title_main1.setTextSize(16);

		v2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main2 = (TextView) v2.findViewById(R.id.title_main);
		final ImageView title_main_baseLine2 = (ImageView) v2
				.findViewById(R.id.title_main_baseLine);
		title_main2.setText("表白");
		title_main2.setTextSize(16);

		v3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main3 = (TextView) v3.findViewById(R.id.title_main);
		final ImageView title_main_baseLine3 = (ImageView) v3
				.findViewById(R.id.title_main_baseLine);
		title_main3.setText("祝福");
		title_main3.setTextSize(16);

		v4 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main4 = (TextView) v4.findViewById(R.id.title_main);
		final ImageView title_main_baseLine4 = (ImageView) v4
				.findViewById(R.id.title_main_baseLine);
		title_main4.setText("恶搞");
		title_main4.setTextSize(16);

		v5 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main5 = (TextView) v5.findViewById(R.id.title_main);
		final ImageView title_main_baseLine5 = (ImageView) v5
				.findViewById(R.id.title_main_baseLine);
		title_main5.setText("发现");
		title_main5.setTextSize(16);

		v6 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main6 = (TextView) v6.findViewById(R.id.title_main);
		final ImageView title_main_baseLine6 = (ImageView) v6
				.findViewById(R.id.title_main_baseLine);
		title_main6.setText("节日");
		title_main6.setTextSize(16);

		v7 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_layout_tuijian_title, null);
		TextView title_main7 = (TextView) v7.findViewById(R.id.title_main);
		final ImageView title_main_baseLine7 = (ImageView) v7
				.findViewById(R.id.title_main_baseLine);
		title_main7.setText("道歉");
		title_main7.setTextSize(16);

		// The order of these calls sets the left-to-right tab order, which must match the indices
		// 0 to 6 used in setPagerSelect.
		lltTitle.addView(v1, layoutParams);
		lltTitle.addView(v2, layoutParams);
		lltTitle.addView(v3, layoutParams);
		lltTitle.addView(v4, layoutParams);
		lltTitle.addView(v5, layoutParams);
		lltTitle.addView(v6, layoutParams);
		lltTitle.addView(v7, layoutParams);
		// The order in titleViews must match the page order, since the adapter receives this list along
		// with the title scroll view. It holds only this view's titles.
		titleViews.clear();
		titleViews.add(v1);
		titleViews.add(v2);
		titleViews.add(v3);
		titleViews.add(v4);
		titleViews.add(v5);
		titleViews.add(v6);
		titleViews.add(v7);

		// The click listeners read mViewPager only when a tab is tapped, so attaching them before
		// initViewpager creates the pager works.
		setPagerSelect();
		initViewpager();

		// Returning false leaves the event unconsumed, so the scroll view still scrolls on its
		// own.
		hScrollView_title.setOnTouchListener(new HorizontalScrollView.OnTouchListener(){

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							return false;
						}
					});
		return view;
	}

	/**
	 * Moves whichever pager the last onCreateView stored. It needs that to have run at least once;
	 * otherwise mViewPager is null and the call throws a NullPointerException.
	 */
	public static void changeViewpager(int position) {
		mViewPager.setCurrentItem(position);
	}

	private void initViewpager() {
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager_fenlei);
		// The page count of 7 has to equal the number of title views in titleViews.
		mAdapter = new FenleiAdapter(getFragmentManager(), 7, titleViews,
				hScrollView_title);
		mViewPager.setAdapter(mAdapter);
		// The adapter that builds the pages is also the page-change listener, so page changes
		// reach the object that holds titleViews and the title scroll view.
		mViewPager.setOnPageChangeListener(mAdapter);
	}

	/**
	 * Tab i selects page i. For example, tapping the fourth tab, v4, calls setCurrentItem(3).
	 */
	private void setPagerSelect() {
		v1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(0);
			}
		});
		v2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(1);
			}
		});
		v3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(2);
			}
		});
		v4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(3);
			}
		});
		v5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(4);
			}
		});
		v6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(5);
			}
		});
		v7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mViewPager.setCurrentItem(6);
			}
		});
	}

	/**
	 * These lifecycle overrides only log through the project's Log and otherwise defer to the base
	 * class.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}
}
