/*
 * Lists the current user's score records page by page with pull-to-refresh. requestData builds a
 * URL from ScoreRecordUrl, UserInfoManager.UserId, a page size and a page number, and
 * LoadScoreRecordTask fetches it with Get.getData. onPostExecute stores the returned count in
 * lastCount, appends the DataList entries to scoreInfoList through parseJsonMulti and refreshes
 * baseAdapter, which draws that list. A header pull reloads from page 1, a footer pull fetches
 * page PageNum, and both pull indicators end after each response or at once when offline.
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
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.entity.ScoreInfo;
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

public class ScoreRecordActivity extends Activity {
	private TextView mHeadTitleTextView = null;
	private Button mBackButton = null;
	private ListView mListView = null;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Shared by the adapter, both pull handlers and parseJsonMulti, which only appends to it.
	 */
	private ArrayList<ScoreInfo> scoreInfoList = null;
	private int pageSize = 10;
	// 最后一次查询数量
	private int lastCount = 0;
	/**
	 * Only read in the shown code, so the first load and each header refresh request page 1.
	 */
	private int Page = 1; // 页
	/**
	 * Advanced only when the previous response reported a full page.
	 */
	private int PageNum = 1;	//上拉加载时的页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_record);

		mBackButton = (Button) findViewById(R.id.btn_headLeft);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHeadTitleTextView = (TextView) findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.ScoreRecord);
		mListView = (ListView) findViewById(R.id.lv_scoreRecord);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Reloads page 1 with the number of rows currently shown as the page size, at least
				// one page, so every loaded row comes back in one request. For example, 30 rows
				// gives iis=30, page=1. Without a connection the rows stay.
				int size = scoreInfoList.size();
				if (Utils.checkConnection(ScoreRecordActivity.this)) {
					scoreInfoList.clear();
					baseAdapter.notifyDataSetChanged();
				}
				requestData(Math.max(size, pageSize), Page);
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Offline the rows and the page stay; only the pull ends.
				if (!Utils.checkConnection(ScoreRecordActivity.this)) {
					mPullToRefreshView.onFooterRefreshComplete();
					return;
				}
				// A short last page is dropped and requested again instead of moving to the next
				// page. With pageSize 10, PageNum 3 and 24 rows, indices 23 down to 20 are
				// removed. Removing from the end first keeps the lower indices valid.
				if (lastCount < pageSize) {
					int pageStart = pageSize * PageNum - pageSize;
					for(int i = scoreInfoList.size()-pageStart-1; i >= 0;i --){
						scoreInfoList.remove(pageStart+i);
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				} else {
					PageNum = PageNum + 1;
				}
				requestData(pageSize,PageNum);
			}
		});

		scoreInfoList = new ArrayList<ScoreInfo>();
		requestData(pageSize, Page);
	}

	private void requestData(int iis, int page) {
		// Without a connection nothing is requested and both refresh indicators end at once.
		if (Utils.checkConnection(this)) {
			String urlString = DataManager.ScoreRecordUrl;
			// Each part is a key, DataManager.EQUAL and a value, and the parts are joined with
			// DataManager.AND.
			String useridStr = DataManager.USERID + DataManager.EQUAL + UserInfoManager.UserId;
			String iisStr = DataManager.IIS + DataManager.EQUAL + iis;
			String pageStr = DataManager.PAGE + DataManager.EQUAL + page;
			Log.i("ScoreRecordActivity", urlString + useridStr + DataManager.AND + iisStr + DataManager.AND + pageStr);
			new LoadScoreRecordTask().execute(urlString + useridStr + DataManager.AND + iisStr + DataManager.AND + pageStr);
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	BaseAdapter baseAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Inflates a new row on each call rather than reusing convertView, then fills in the
			// title, cost and time of the record at position.
			int size = scoreInfoList.size();
			if (size >= position) {
				view = LayoutInflater.from(ScoreRecordActivity.this).inflate(R.layout.score_record_item, null);

				TextView mDetail = (TextView) view.findViewById(R.id.tv_title);
				mDetail.setText(scoreInfoList.get(position).getTitle());

				TextView mScoreNum = (TextView) view.findViewById(R.id.tv_cost);
				String scoreString = scoreInfoList.get(position).getCost();
				// A cost containing a minus sign, such as "-20", is red, and any other, such as
				// "20", is green. Either is followed by the score string.
				if (scoreString.contains("-")) {
					mScoreNum.setTextColor(getResources().getColor(R.color.font_red));
				} else {
					mScoreNum.setTextColor(getResources().getColor(R.color.font_green));
				}
				mScoreNum.setText(new StringBuilder().append(scoreString).append(getString(R.string.score)).toString());

				TextView mTime = (TextView) view.findViewById(R.id.tv_addTime);
				mTime.setText(scoreInfoList.get(position).getAddtime());
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as its id.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return scoreInfoList.size();
		}
	};

	class LoadScoreRecordTask extends AsyncTask<Object, Void, String> {
		/**
		 * Stays null when the download throws, which onPostExecute treats as no data.
		 */
		private String resultString;

		@Override
		protected String doInBackground(Object... params) {
			try {
				if (params.length < 1) {
					return null;
				}
				String urlStrParam = (String) params[0];
				BufferedReader reader = Get.getData(urlStrParam);
				resultString = Utils.bufferedReader2String(reader);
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
			// A null result or the ParameterInvalide text leaves the list unchanged, and the
			// indicators still end below.
			if (null != resultString && !resultString.equals(getString(R.string.ParameterInvalide))) {
				try {
					JSONObject singleJson = new JSONObject(resultString);
					// Used by the next footer pull. For example, 4 with pageSize 10 makes that
					// pull drop those 4 rows and request the same page again. A count of 0 shows
					// the toast and leaves lastCount at 0.
					lastCount = singleJson.getInt("count");
					if (1 <= lastCount) {
						parseJsonMulti(resultString);
						// Set once; later loads only notify it, so the list keeps its position.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(baseAdapter);
						} else {
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(ScoreRecordActivity.this, "数据查询完毕，没有发现记录", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 数据刷新完毕
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	/**
	 * 解析json
	 * 
	 * @param strResult
	 */
	private void parseJsonMulti(String strResult) {
		try {
			JSONObject dataJson = new JSONObject(strResult);
			JSONArray jsonObjs = dataJson.getJSONArray("DataList");
			// Appends and never replaces, which is why a header refresh clears the list before it
			// requests.
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				ScoreInfo info = new ScoreInfo();
				String timeString = jsonObj.getString("addtime");
				info.setTitle(jsonObj.getString("title"));
				// Keeps the first 19 characters of addtime; for example, a 23-character value
				// keeps indices 0 to 18.
				info.setAddtime(String.valueOf(timeString.subSequence(0, 19)));
				info.setCost(jsonObj.getString("cost"));
				info.setPhones(jsonObj.getString("phones"));
				scoreInfoList.add(info);
			}

		} catch (JSONException e) {
			// A parse error ends the loop, but entries added before it stay in the list.
			e.printStackTrace();
		}

	}

}
