/*
 * Fetches a comment list over HTTP on a background task and sorts its entries into per-category
 * lists held statically in DataManager. It then refreshes the caller's adapter and pull-to-refresh
 * view on the UI thread. getCommonList stores the adapter, views, tag and context in fields before
 * starting the task, and onPostExecute reads them back, so the task's UI step depends on that
 * earlier assignment. getTuijianList starts the same task without setting those fields. This code
 * only appends to the category lists and never clears them.
 */
package com.ixmevel.service;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixmevel.ui.adapter.CommandListAdapter;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.Log;
import com.ixmevel.util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;

public class MainActivityService {
	private CommandListAdapter mAdapter;
	private PullToRefreshView pull_refresh_view;
	private ListView listView;
	private int tag;
	private Context context;
	/**
	 * Terminator the response is split on; only the text before its first occurrence is parsed.
	 */
	private String ENDSTR="\0";

	/**
	 * 获取常用列表
	 */
	public void getCommonList(String category, String subcategory, int tag,
			int iis, int page, CommandListAdapter adapter,
			PullToRefreshView pull_refresh_view, ListView listView,
			Context activity) {
		// These fields are read later by onPostExecute, so they must be assigned before execute
		// starts the task.
		this.mAdapter = adapter;
		this.pull_refresh_view = pull_refresh_view;
		this.listView = listView;
		this.tag = tag;
		this.context = activity;
		// No "?" is added here, so FragmentDataUrl must end ready for parameters; for example
		// tag=3, iis=0, page=2 appends "tag=3&iis=0&page=2".
		String url = DataManager.FragmentDataUrl + "tag=" + tag + "&iis=" + iis
				+ "&page=" + page;
		new MainActivityAsyncTask().execute(url);
	}

	/**
	 * 装载推荐列表
	 */
	public void getTuijianList(View view, Context fragmentActivity) {
		String url = DataManager.TuijianUrl;
		new MainActivityAsyncTask().execute(url);
	}

	/**
	 * doInBackground reads and parses, and onPostExecute updates views through the outer service's
	 * fields.
	 */
	class MainActivityAsyncTask extends AsyncTask<Object, Void, String> {
		/**
		 * Stays null when no reader comes back or reading fails before the split, so onPostExecute
		 * can receive null.
		 */
		private String commandListResult;

		@Override
		protected String doInBackground(Object... params) {
			try {
				String url = (String) params[0];
				// A null reader skips all parsing, and the task returns null.
				BufferedReader br = Get.getData(url);
				if (br != null) {
					Log.i("HttpGSMP Thread", "Msg===>post:" + url);
					String body = "";
					String line = "";
					// Lines are joined without separators, so line breaks in the body are dropped.
					while ((line = br.readLine()) != null) {
						body += line;
						Log.i("Ixmevel_RevMessage", line);
					}

					br.close();
					// 删除返回结尾标识
					commandListResult = body.split(ENDSTR)[0];

					// httpstring转为json
					JSONObject jsonObject = JSON.parseObject(commandListResult);
					// Replaces the shared SysCommentList with this response's DataList; a missing
					// key gives null, so size() below throws and the last catch handles it.
					DataManager.SysCommentList = jsonObject.getJSONArray("DataList");

					// 点评分类
					for (int i = 0; i < DataManager.SysCommentList.size(); i++) {
						// getIntValue yields 0 for a missing field, so such entries land in
						// list_biaobai.
						int commentTypeId = DataManager.SysCommentList.getJSONObject(i).getIntValue("commentTypeId");
						// 0：表白 1：道歉 2：恶搞 3：祝福  5：节日  6：发现 8：网友推荐 
						if (commentTypeId == 0) {
							DataManager.list_biaobai.add(DataManager.SysCommentList.getJSONObject(i));
						} else if (commentTypeId == 1) {
							DataManager.list_daoqian.add(DataManager.SysCommentList.getJSONObject(i));
						} else if (commentTypeId == 2) {
							DataManager.list_egao.add(DataManager.SysCommentList.getJSONObject(i));
						} else if (commentTypeId == 3) {
							DataManager.list_zhufu.add(DataManager.SysCommentList.getJSONObject(i));
						} else if (commentTypeId == 8) {
							DataManager.list_wangyoutuijian.add(DataManager.SysCommentList.getJSONObject(i));
						} else if (commentTypeId == 6) {
							DataManager.list_faxian.add(DataManager.SysCommentList.getJSONObject(i));
						} else if (commentTypeId == 5) {
							DataManager.list_jieri.add(DataManager.SysCommentList.getJSONObject(i));
						}
					}

				}
			} catch (IOException e) {
				Log.e(e.toString());
			} catch (JSONException e) {
				Log.e(e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return commandListResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The view update needs a non-null mAdapter; without one the no-network toast is shown
			// instead.
			if (!DataManager.list_biaobai.equals("")
					&& !DataManager.list_daoqian.equals("")
					&& !DataManager.list_egao.equals("")
					&& !DataManager.list_faxian.equals("")
					&& !DataManager.list_jieri.equals("")
					&& !DataManager.list_zhufu.equals("") && mAdapter != null) {

				mAdapter.notifyDataSetChanged();
				// Starts at 20, then switches on the tag saved by getCommonList; a tag outside the
				// listed cases keeps 20.
				int len = 20;
				switch (tag) {
				case 0:
					len = DataManager.list_biaobai.size();
					break;
				case 1:
					len = DataManager.list_daoqian.size();
					break;
				case 2:
					len = DataManager.list_egao.size();
					break;
				case 3:
					len = DataManager.list_zhufu.size();
					break;
				case 5:
					len = DataManager.list_jieri.size();
					break;
				case 6:
					len = DataManager.list_faxian.size();
					break;
				case 8:
					len = DataManager.list_wangyoutuijian.size();
					break;
				}
				
				// Both indicators are ended, whichever one triggered the load.
				if (pull_refresh_view != null) {
					pull_refresh_view.onFooterRefreshComplete();
					pull_refresh_view.onHeaderRefreshComplete();
				}
			} else {
				// context is still null here if only getTuijianList has run on this instance.
				ToastUtils.show(context, "无网络连接");
			}
		}
	}


}
