/*
 * Shows the user's send records as a paged list loaded from a web service, adding one page each
 * time the list footer is pulled. requestData bumps pageNum and starts MyAsyncTask, which fetches
 * and parses a page off the main thread, then appends it to the shared list on the main thread.
 * onPostExecute uses pageNum to tell the first load from a load-more, and it rolls pageNum back
 * after a failure. Tapping a row opens OrderActivity for that record.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.model.SendRegisterBean;
import com.ixmevel.parser.SendRegisterParser;
import com.ixmevel.service.Get;
import com.ixmevel.ui.adapter.SendRegisterAdapter;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

public class SendRegisterActivity extends Activity implements View.OnClickListener{
	
	private Button mBackButton;
	private TextView mHeadTitleTextView;
	private ListView mListView;
	private Context context;
	private PullToRefreshView mPullToRefreshView;//下拉刷新
	private SendRegisterAdapter mAdapter;//Adapter
	/**
	 * Holds every page loaded so far. The adapter is built on this same list object, so appending
	 * to it and calling notifyDataSetChanged updates the view.
	 */
	private List<SendRegisterBean> list=new ArrayList<SendRegisterBean>();
	private LinearLayout no_result;
	private LinearLayout process;//加载提示
	private String uID;
	/**
	 * Starts at 0 and counts pages that have been loaded or are in flight.
	 */
	private int pageNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_regiter);
		
		initView();
		// Only the footer pull loads more; the header refresh handler is empty.
		mPullToRefreshView.setEnablePullTorefresh(false);
		setonClick();
		// Read once here; every page request uses this id.
		uID=UserInfoManager.UserId;
		requestData();
	}

	/**
	 * 初始化
	 * */
	private void initView() {
		// The application context is used for the connection check and the adapter.
		context=getApplicationContext();
		mBackButton=(Button) this.findViewById(R.id.btn_headLeft);
		mHeadTitleTextView=(TextView) this.findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.SendRegister);
		process= (LinearLayout) findViewById(R.id.progress_bar);
		mListView=(ListView) findViewById(R.id.send_regiter_list);
		
	    mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
	    no_result=(LinearLayout) findViewById(R.id.no_result);
	}
	
	/**
	 * 设置点击事件
	 * */
	private void setonClick(){
		mBackButton.setOnClickListener(this);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                
            }
 
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
            	requestData();
            }
        });
		//listView点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shared list directly, with no header offset.
				Intent intent=new Intent(SendRegisterActivity.this,OrderActivity.class);
				Bundle bundler=new Bundle();
				// OrderActivity reads "commentId" and "b_custom" (type 1 is a user's own item).
				bundler.putString("commentId", list.get(position).getCommentid());
				bundler.putBoolean("b_custom", list.get(position).getType() == 1);
				intent.putExtras(bundler);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_headLeft:
			finish();
			break;
		}
	}
	
	/**
	 * pageNum is incremented before each request, so the first request asks for page 1. Without a
	 * connection nothing is requested, pageNum stays the same, the progress view is hidden and
	 * the footer released.
	 */
	private void requestData() {
		if (Utils.checkConnection(context)) {
			pageNum++;
			new MyAsyncTask().execute(uID);
		} else {
			process.setVisibility(View.GONE);
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}
	
	private class MyAsyncTask extends
	AsyncTask<Object, Void, List<SendRegisterBean>> {
		/**
		 * Set when the fetch or the parse throws. Each task has its own flag, so a failure affects
		 * only that page.
		 */
		private boolean failed;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<SendRegisterBean> doInBackground(Object... params) {

			// This local list shadows the field and stays null when the request or parsing throws,
			// which the main thread treats as no new rows.
			List<SendRegisterBean> list = null;
			try {
				StringBuilder urlStr = new StringBuilder();
				// The page parameter is read from pageNum when the task runs, after requestData
				// has already incremented it.
				urlStr.append("http://api.service.example:7456/App_Service/SendJiLu?userid=")
				.append(params[0]).append("&iis=15")
				.append("&page=").append(pageNum);

				BufferedReader br = Get.getData(urlStr.toString());
				SendRegisterParser parse=new SendRegisterParser();
				list = parse.parseJSON(Utils.bufferedReader2String(br));
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<SendRegisterBean> result) {
			// Appending happens here on the main thread, so the list backing the adapter changes
			// only there.
			if (result != null) {
				list.addAll(result);
			}
			if (mAdapter == null) {
				mAdapter = new SendRegisterAdapter(list, context);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// pageNum above 1 means a footer load-more finished. Otherwise this was the first
			// page: hide the progress view and show the list, the failure or the no-result view.
			if(pageNum>1)
			{
				mPullToRefreshView.onFooterRefreshComplete();
			}else{
				process.setVisibility(View.GONE);
				if (list.size()>0) {
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}else if (failed) {
					ToastUtils.show(SendRegisterActivity.this, getString(R.string.network_error));
				}else{
					no_result.setVisibility(View.VISIBLE);
				}
			}
			// A failed page is asked for again by the next pull.
			if (failed) {
				pageNum--;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The adapter exposes a play field, and any playback it holds is stopped before the
		// activity goes.
		if (mAdapter!=null) {
			if (mAdapter.play!=null) {
				mAdapter.play.stop();
			}
		}
		super.onDestroy();
	}
}
