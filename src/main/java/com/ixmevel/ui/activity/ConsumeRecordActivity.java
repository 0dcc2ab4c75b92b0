/*
 * Shows a paged list of records fetched from a server, with pull-down to reload and pull-up to
 * load more. requestData builds the query from DataManager constants, the user id, a row count and
 * a page number, then runs CosumeRecordTask. The task downloads the response as a string;
 * onPostExecute reads "count", appends the "DataList" entries to consumeInfoList through
 * parseJsonMulti, and attaches or refreshes baseAdapter. consumeInfoList is shared by the refresh
 * listener, the parser and the adapter. Both pull indicators are completed after every request,
 * and also at once when offline.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.entity.ConsumeInfo;
import com.ixmevel.service.Get;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ConsumeRecordActivity
 * @Description: Consume record homepage
 * 
 */
public class ConsumeRecordActivity extends Activity {

	private Button mBackButton;
	private TextView mHeadTitleTextView;
	private ListView mListView;
	/**
	 * Row count sent with each request; it is also the size lastCount must reach before a pull-up
	 * moves on to the next page.
	 */
	private int Iis = 10;
	/**
	 * Stays 1; it is used for the first load and for every pull-down reload.
	 */
	private int Page = 1;
	/**
	 * Page last asked for by a pull-up, starting at 1.
	 */
	private int PageNum = 1;
	/**
	 * Value of "count" from the last accepted response, 0 before any; onFooterRefresh compares it
	 * with Iis.
	 */
	private int lastCount  = 0;
	
	private ArrayList<ConsumeInfo> consumeInfoList;
	private PullToRefreshView mPullToRefreshView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_record);

		mBackButton = (Button) this.findViewById(R.id.btn_headLeft);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ConsumeRecordActivity.this.finish();

			}
		});

		mHeadTitleTextView = (TextView) this.findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.CosumeRecord);
		mListView = (ListView) findViewById(R.id.lv_consumeRecord);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
		    @Override
		    public void onHeaderRefresh(PullToRefreshView view) {
		    	// Reloads page 1 with the rows shown, at least one page; offline the rows stay.
		    	int num = consumeInfoList.size();
		    	if (Utils.checkConnection(ConsumeRecordActivity.this)) {
		    		consumeInfoList.clear();
		    		baseAdapter.notifyDataSetChanged();
		    	}
		    	// Example: with 25 rows shown, page 1 is asked for with 25 rows so the list keeps
		    	// its length; with 3 rows shown, 10 are asked for.
		    	requestData(Math.max(num, Iis), Page);
		    }
		    @Override
		    public void onFooterRefresh(PullToRefreshView view) {
		    	// Offline the rows and the page stay; only the pull ends.
		    	if (!Utils.checkConnection(ConsumeRecordActivity.this)) {
		    		mPullToRefreshView.onFooterRefreshComplete();
		    		return;
		    	}
		    	// Below a full page, the same page is fetched again, so its rows are removed first
		    	// to avoid adding them twice. Example: Iis 10, PageNum 2, 14 rows gives pageStart
		    	// 10; i runs 3 to 0, removing indices 13 down to 10 and leaving 10 rows.
		    	if(lastCount<Iis){
		    		int pageStart = Iis*PageNum-Iis;
		    		for(int i=consumeInfoList.size()-pageStart-1;i>=0;i--){
		    			 consumeInfoList.remove(pageStart+i);
		    			 if(baseAdapter != null){
		 					baseAdapter.notifyDataSetChanged();
		 				}
		    		}
		    	}else{
		    		PageNum = PageNum + 1;
		    	}
		    	requestData(Iis, PageNum);

		    }
		});
		// Created before the first request so parseJsonMulti has a list to append to.
		consumeInfoList = new ArrayList<ConsumeInfo>();
		 requestData(Iis, Page);

	}
	BaseAdapter baseAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new row view is inflated on every call; convertView is never reused.
			if(consumeInfoList.size()>= position){
				view= LayoutInflater.from(ConsumeRecordActivity.this).inflate(R.layout.consume_record_item, null);
				TextView mDetail = (TextView) view.findViewById(R.id.tv_title);
				mDetail.setText(consumeInfoList.get(position).getTitle());
				
				String phoneStr = consumeInfoList.get(position).getPhones();
				// When the phone string is empty, the phone text keeps its layout value.
				if(!phoneStr.equals("")){
					TextView mPhone = (TextView) view.findViewById(R.id.tv_phone);
					mPhone.setText(getString(R.string.receiver)+phoneStr);
				}
				
				TextView mCosts = (TextView) view.findViewById(R.id.tv_costs);
				String costString = consumeInfoList.get(position).getCost();
				// A cost containing "+" is drawn green; any other cost is drawn red.
				if(costString.contains("+")){
					mCosts.setTextColor(getResources().getColor(R.color.font_green));
				}else{
					mCosts.setTextColor(getResources().getColor(R.color.font_red));
				}
				mCosts.setText(costString+getString(R.string.score));
				 
				TextView mTime = (TextView) view.findViewById(R.id.tv_time);
				mTime.setText(consumeInfoList.get(position).getAddtime());
			}
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// Rows are read straight from consumeInfoList by position, so nothing is returned
			// here.
			return null;
		}
		
		@Override
		public int getCount() {
			return consumeInfoList.size();
		}
	};
	/**
	 * Offline, both indicators are ended here because no task will run to end them.
	 */
	private void requestData(int iis, int page) {
		if (Utils.checkConnection(this)) {
			String urlString = DataManager.ConsumeUrl;
			String useridStr = DataManager.USERID + DataManager.EQUAL
					+ UserInfoManager.UserId;
			String iisStr = DataManager.IIS + DataManager.EQUAL + iis;
			String pageStr = DataManager.PAGE + DataManager.EQUAL + page;
			// Nothing is inserted between ConsumeUrl and the user-id pair; the three pairs are
			// joined with DataManager.AND.
			new CosumeRecordTask().execute(urlString+useridStr+DataManager.AND+iisStr+DataManager.AND+pageStr);
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}


	/**
	 * Appends only and never clears, so callers must clear the list before a reload. A missing key
	 * ends the loop at that entry, and earlier entries stay added.
	 */
	private void parseJsonMulti(String strResult) {
		try {
			JSONArray jsonObjs = new JSONObject(strResult)
					.getJSONArray("DataList");
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				ConsumeInfo info = new ConsumeInfo();
				info.setTitle(jsonObj.getString("title"));
				info.setPhones(jsonObj.getString("phones"));
				info.setCost(jsonObj.getString("cost"));
				// Only the first 19 characters of addtime are kept.
				info.setAddtime(jsonObj.getString("addtime").subSequence(0, 19)+"");
				consumeInfoList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class CosumeRecordTask extends AsyncTask<Object, Void, String> {
		/**
		 * Kept on the task and read by onPostExecute; it stays null when the download throws
		 * before assignment.
		 */
		private String resultString;


		@Override
		protected String doInBackground(Object... params) {
			try {
				if (params.length < 1) {
					return null;
				}
				String urlStrParam = (String) params[0];
				BufferedReader reader =  Get.getData(urlStrParam);
				resultString = Utils.bufferedReader2String(reader);
				Log.i("ConsumeRecordActivity", resultString);
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result or the ParameterInvalide text skips parsing, but the indicators below
			// are still completed.
			if (resultString != null
					&& !resultString.equals(getString(R.string.ParameterInvalide))) {
				try {
					lastCount = new JSONObject(resultString).getInt("count");//总记录数
					// With a count below 1, the list and the adapter are left untouched.
					if(1<=lastCount){  	
						parseJsonMulti(resultString);
						// The adapter is attached on the first data set and only refreshed after
						// that.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(baseAdapter);
						} else {
							baseAdapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			// 数据刷新完成以后一定要调用此方法,否则下次就无法刷新了
			mPullToRefreshView.onHeaderRefreshComplete();
 			//加载完成以后,回收“下拉刷新”或“上拉刷新”组件
 			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

}
