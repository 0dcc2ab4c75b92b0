/*
 * Shows the recommendation tab: an endlessly scrolling ad banner, a countdown line with today's
 * festival, and recommended items grouped under coloured headers. onCreateView wires the views,
 * then builds the list and the banner from the arrays cached in DataManager, or starts
 * ADDlistAsyncTask and TuijianAsynTask to fetch them and build on return. The banner advances
 * through the shared handler and runnable, which onResume starts and onPause or a touch stops. A
 * Timer started in setJieriData posts message 200 to the same handler each minute to redraw the
 * countdown, and onDestroyView cancels it.
 */
package com.ixmevel.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixmevel.R;
import com.ixmevel.service.Get;
import com.ixmevel.service.Post;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.Log;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推荐 fragment
 */

public class TuijianFragment extends Fragment {
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	private int screenW;
	/**
	 * Two rows of banner views, each with one view per slot; the adapter picks the row by position
	 * / imgIds.length % 2.
	 */
	private View[][] mViews;
	private LinearLayout layout_item, layout_item_title, tuijian_layout,
			llt_jieri;
	private OnButtonClick listener;
	/**
	 * Only the length of this array is read: it is the number of banner slots, 3 as set in
	 * onCreate.
	 */
	private int imgIds[];
	private ListView list_tuijian;

	private View view;
	private int gYear, gMonth, hoursLeft, minutesLeft;
	public static int gDay;

	private String countdownText;
	private TextView tv_jieri;// 节日
	private String festivalText = "";

	private String img_url;
	private String str_linkurl;

	/**
	 * Header colours indexed by commentTypeId in getLayoutTitle, so any type id shown with a
	 * header must lie in 0..7.
	 */
	private String[] strColor = { "#ED1516", "#ED1516", "#F64C01", "#059E06",
			"#ED1516", "#059E06", "#0386CC", "#0585CC" };

	public static TuijianFragment newInstance(int position) {
		TuijianFragment f = new TuijianFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.ixmevel.util.Log.e("Ttuijian",
				"initViews```````````````````````````````````````````");
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// Two rows mean pages up to five apart never share a View, so the pages the pager keeps
		// alive at once never need the same view twice.
		mViews = new View[2][];
		imgIds = new int[3];
	}

	private void initADDlist() {
		new ADDlistAsyncTask().execute(DataManager.AddUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tuijian, null);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager_guanggao);

		llt_jieri = (LinearLayout) view.findViewById(R.id.llt_jieri);
		tv_jieri = (TextView) view.findViewById(R.id.tv_tuijian_jieri);
		tuijian_layout = (LinearLayout) view.findViewById(R.id.tuijian_layout);
		
		// tv_jieri is looked up before this call because the message it queues redraws that view.
		setJieriData();

		// When Utils.isMeizu() is true, the banner height is fixed at 120dp.
		if(Utils.isMeizu()){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,Utils.dip2px(getActivity(), 120));
			mViewPager.setLayoutParams(lp);
		}
		
		

		llt_jieri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonClick(v, 5);
				}
			}

		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Advances the banner one page and reposts itself, so once posted it keeps firing every 2
		// seconds until removed.
		runnable = new Runnable() {
			@Override
			public void run() {
				int index = mViewPager.getCurrentItem();
				index++;
				mViewPager.setCurrentItem(index, true);
				handler.postDelayed(runnable, 2000);
			}
		};

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch stops the auto-advance, and only the next onResume posts the runnable
				// again; returning false lets the pager still handle the swipe.
				handler.removeCallbacks(runnable);
				return false;
			}
		});

		// The recommendation array is kept in DataManager, so a recreated view rebuilds from it
		// without another request.
		if (DataManager.TuijianList == null) {
			initData();
		} else {
			initList(DataManager.TuijianList);
		}
		
		// A non-empty ADlist1 means pic_url and link_url were already filled, so the banner can be
		// built at once.
		if ( DataManager.ADlist1.size()==0 ) {
			initADDlist();
		} else {
			initViews();
		}
		
		mViewPager.requestFocus();

		return view;
	}

	/**
	 * Starting near 10000 leaves thousands of pages on each side, so the user can also swipe
	 * backwards.
	 */
	private static final int ITEM_POSITION = 10000;

	// 将起始页对齐到第一张图片
	private void setViewPagerCurrentItem(int itemPosition) {
		// Rounds up to a page that shows image 0 from the second row of views, since setAdapter
		// has just shown pages 0 and 1 with the first row. For example, 10000 rounds up to 10005
		// (10005 / 3 = 3335, odd). This needs imgIds.length > 0. The pager jumps there without
		// scrolling through the pages between.
		while (true) {
			if (itemPosition % (2 * imgIds.length) == imgIds.length) {
				break;
			}
			itemPosition++;
		}
		mViewPager.setCurrentItem(itemPosition, false);
	}

	private Runnable runnable;

	/**
	 * Static and index-paired: entry i of each list comes from the same ad, appended together by
	 * ADDlistAsyncTask.
	 */
	private static List<String> pic_url = new ArrayList<String>();
	private static List<String> link_url = new ArrayList<String>();
	
	private void initViews() {
		mViews[0] = new View[imgIds.length];
		mViews[1] = new View[imgIds.length];

		// With fewer than imgIds.length URLs the pictures repeat in the 3 slots; with none the
		// pager gets no adapter.
		if (pic_url.size() > 0) {
			for (int i = 0; i < mViews.length; i++) {
				for (int j = 0; j < imgIds.length; j++) {
					ImageView img = new ImageView(getActivity());
					// Each image is requested at screen width by 200 pixels.
					Utils.getmImageFetcher().setImageSize(screenW, 200);
					Utils.getmImageFetcher()
							.loadImage(pic_url.get(j % pic_url.size()), img);

					mViews[i][j] = img;

				}
			}

			mAdapter = new MyPagerAdapter(mViews);
			mViewPager.setAdapter(mAdapter);
			setViewPagerCurrentItem(ITEM_POSITION);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first auto-advance comes one second after the fragment resumes.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	private void initData() {
		new TuijianAsynTask().execute(DataManager.TuijianUrl);
	}

	private void initList(JSONArray result) {
		// A header is inserted whenever commentTypeId changes, so items must arrive grouped by
		// type; a type that reappears after another gets a second header.
		int lastTypeId = -1;
		for (int i = 0; i < result.size(); i++) {
			
			JSONObject object = result.getJSONObject(i);
			int id = object.getInteger("commentTypeId");
			
			// Items of type 5 are left out of this list entirely.
			if (id != 5) {
			if (id == lastTypeId) {
					tuijian_layout.addView(getLayout(object));
				} else {
					lastTypeId = id;
					tuijian_layout.addView(getLayoutTitle(lastTypeId, object.getString("className")));
					tuijian_layout.addView(getLayout(object));
				}
			}
			
		}
	}

	public LinearLayout getLayout(final JSONObject object) {
		// Each call inflates a new row and keeps it in layout_item, overwriting the previous one.
		layout_item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.item_searchlist, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 10, 0, 0);
		layout_item.setLayoutParams(lp);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.image_view = (ImageView) layout_item.findViewById(R.id.img_pic);
		viewHolder.tv_title = (TextView) layout_item.findViewById(R.id.tv_title);
		viewHolder.tv_desc = (TextView) layout_item.findViewById(R.id.tv_desc);

		viewHolder.tv_title.setText(object.getString("title"));
		viewHolder.tv_desc.setText(object.getString("description"));

		Utils.getmImageFetcher().loadImage(object.getString("imgurl"), viewHolder.image_view);

		layout_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转祝福box
				Intent intent = new Intent();
				 // The tapped item's commentId is passed to OrderActivity, with b_custom set to
				 // false.
				 intent.putExtra("commentId", object.getString("commentId"));
				 intent.putExtra("b_custom", false);
				 intent.setClass(getActivity(), OrderActivity.class);
				 startActivity(intent);

			}

		});

		return layout_item;
	}

	public LinearLayout getLayoutTitle(int i, String text) {

		layout_item_title = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.label_layout, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(0, 10, 0, 0);
		layout_item_title.setLayoutParams(lp);
		ViewHolderTitle viewHolder = new ViewHolderTitle();
		viewHolder.label_img = (ImageView) layout_item_title
				.findViewById(R.id.label_img);
		viewHolder.label_tv = (TextView) layout_item_title
				.findViewById(R.id.label_tv);

		// Example: type id 2 gives the colour at index 2, "#F64C01".
		viewHolder.label_img.setBackgroundColor(Color.parseColor(strColor[i]));
		viewHolder.label_tv.setText(text);

		return layout_item_title;
	}

	/**
	 * 首页顶部栏点击事件监听接口
	 */
	public interface OnButtonClick {
		public void onButtonClick(View v, int position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity becomes the click listener only if it implements OnButtonClick;
		// otherwise llt_jieri clicks do nothing.
		if (activity instanceof OnButtonClick) {
			listener = (OnButtonClick) activity;
		} else {
			Log.e("activity should implements OnButtonClick Interface");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	class MyPagerAdapter extends PagerAdapter {
		private View[][] views;

		public MyPagerAdapter(View[][] views) {
			this.views = views;

		}

		@Override
		public int getCount() {
			// A count of Integer.MAX_VALUE lets the banner scroll on without end, with positions
			// wrapped onto the six views.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view at row position / 3 % 2 and column position % 3; for 10005 that is
			// row 1, column 0.
			if (imgIds.length == 1) {

				container.removeView(views[position
						/ imgIds.length % 2][0]);

			} else {

				container.removeView(views[position
						/ imgIds.length % 2][position % imgIds.length]);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view;
			if (imgIds.length == 1) {
				view = views[position / imgIds.length % 2][0];
			} else {
				// Same mapping as destroyItem, so each page adds exactly the view that destroyItem
				// later removes.
				container.addView(views[position
						/ imgIds.length % 2][position % imgIds.length]);
				view = views[position / imgIds.length % 2][position % imgIds.length];
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// link_url is filled in the same order as pic_url, so position % 3, repeated
					// like the pictures, gives the link for the image shown. An empty string means
					// the image has no link.
					String str_url = link_url.get(position % 3 % link_url.size());
					
					if ( !str_url.equals("") ){
						 
					Uri uri = Uri.parse(str_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getActivity().startActivity(intent);
					}

				}
			});
			return view;
		}

		public View[][] getViews() {
			return views;
		}

	}

	class TuijianAsynTask extends AsyncTask<Object, Void, JSONArray> {

		/**
		 * Stays null when the request returns no reader or parsing throws, and onPostExecute
		 * treats null as a network failure.
		 */
		private JSONArray arr;

		@Override
		protected JSONArray doInBackground(Object... params) {
			try {
				BufferedReader reader = Get.getData(params[0].toString());
				if (reader != null) {
					arr = JSON
							.parseObject(Utils.bufferedReader2String(reader))
							.getJSONArray("DataList");
					// Cached here on the background thread, so the array is kept even if the
					// fragment has gone by the time the task finishes.
					DataManager.TuijianList = arr;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return arr;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			if (getActivity() == null) {
				// The screen was left; the list is cached for the next one.
				return;
			}
			if (result == null) {
				ToastUtils.show(getActivity(), "请检查网络连接！");
			} else {
				// The result is also stored in tuijianArray before the rows are built.
				DataManager.tuijianArray = result;
				initList(result);

			}
		}

	}

	private class ViewHolder {
		private ImageView image_view;
		private TextView tv_title, tv_desc;
	}

	private class ViewHolderTitle {
		private ImageView label_img;
		private TextView label_tv;
	}

	
	Timer timer;
	TimerTask task;

	/**
	 * Reads assets/<year>.json and looks up the key year-month-day, with a 1-based month and no
	 * zero padding. festivalText takes the value of an object in "aa" that has this key, and stays "" when
	 * none has it.
	 */
	private String getDay() {

		try {
			// The file name is the current year, for example 2024.json; a missing file ends up in
			// the catch and leaves festivalText unchanged.
			InputStream is = getActivity().getAssets().open(gYear + ".json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String temp;
			while ((temp = reader.readLine()) != null) {
				sb.append(temp);
			}
			String json = sb.toString();
			JSONArray jsonArray = JSON.parseObject(json).getJSONArray("aa");
			for (int i=0; i<jsonArray.size(); i++){
				JSONObject object = (JSONObject) jsonArray.get(i);
				// Every object in "aa" is checked, so if several hold today's key the last one
				// wins.
				if (object.containsKey(gYear + "-" + gMonth + "-" + gDay))
					festivalText = object.getString(gYear + "-" + gMonth + "-" + gDay);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("aaaaaaaaaaaaaaaaaac",gYear + "-" + gMonth + "-" + gDay);
		}
		return festivalText;
	}
	

	private void setJieriData() {
		// A fresh Timer is made each time the view is created; onDestroyView cancels it together
		// with its task.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only sends message 200; the handler does the redrawing of
				// tv_jieri.
				Message msg = new Message();
				msg.what = 200;
				handler.sendMessage(msg);
			}
		};
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		gDay = t.monthDay;
		gMonth = t.month + 1;
		gYear = t.year;
		// The first timed update comes after 60 seconds, then one every 60 seconds.
		timer.schedule(task, 1000 * 60, 1000 * 60);
		// The festival text is looked up only here, once per created view, before the first
		// redraw.
		getDay();
		// An immediate message shows the countdown without waiting for the first timer tick.
		Message msg = new Message();
		msg.what = 200;
		handler.sendMessage(msg);
	}

	/**
	 * Handles message 200, sent both directly and from the timer, by rebuilding the countdown
	 * text.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				Time t = new Time();
				t.setToNow();
				// Example: at 13:20, hoursLeft is 11 and minutesLeft is 40, giving festivalText
				// followed by "11时40分".
				hoursLeft = 24 - t.hour;
				minutesLeft = 60 - t.minute;
				countdownText = "";
				countdownText = festivalText + hoursLeft + "时" + minutesLeft + "分";
				// The red, enlarged part runs up to the newline in festivalText; without one (no festival
				// for today) the line is shown plain.
				int indexOf = countdownText.indexOf("\n");
				SpannableStringBuilder style = new SpannableStringBuilder(countdownText);
				if (indexOf > 0) {
					style.setSpan(new ForegroundColorSpan(0xffff0000), 0, indexOf,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new RelativeSizeSpan(1.5f), 0, indexOf,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				tv_jieri.setText(style);
				break;
			}
		}

	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the per-minute updates so no message targets a view that is gone.
		timer.cancel();
		task.cancel();
	}
	
	/**
	 * Fills pic_url and link_url off the UI thread. A failed or malformed answer leaves ADlist1 as
	 * it was.
	 */
	class ADDlistAsyncTask extends AsyncTask<Object, Void, BufferedReader> {
		@Override
		protected BufferedReader doInBackground(Object... args) {
			BufferedReader reader = null;
			try {
			  // The request body is a JSON object with Event, Command and PageIndex 0.
			  JSONObject jsonParam = new JSONObject();
	          jsonParam.put("Event", "ADlist"); 
	          jsonParam.put("Command", "GetADlist"); 
              jsonParam.put("PageIndex", 0);
              reader = Post.post(DataManager.AddUrl, jsonParam.toString());
              if (reader != null) {
				JSONArray arr = 
						JSON.parseObject(Utils.bufferedReader2String(reader))
							.getJSONArray("DataList");
				
				for (int i = 0; i < arr.size();i++) {
					img_url =  arr.getJSONObject(i).getString("ImageUrl");
					str_linkurl =  arr.getJSONObject(i).getString("LinkUrl");
					// Image and link are appended at the same index so the banner click can match
					// a link to its picture.
					pic_url.add(img_url);
					link_url.add(str_linkurl);
					
				}
				DataManager.ADlist1 = arr;
            }
			  
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The reader is returned even when parsing threw, so onPostExecute still builds the
			// banner from whatever pic_url holds.
			return reader;
		}

		@Override
		protected void onPostExecute(BufferedReader result) {
			super.onPostExecute(result);
			// The views are built only when the POST returned a reader and the screen is still
			// shown.
			if (result != null && getActivity() != null) {
				initViews();
			}
		}
	}

}
