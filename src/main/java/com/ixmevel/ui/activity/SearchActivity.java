/*
 * Runs a search screen: at start it fetches hot tags into a fixed set of label views, typing in
 * the box fetches keyword suggestions, and tapping a tag, a suggestion or the search button runs a
 * paged result search shown in a pull-up list. Every request goes through requestData, which
 * records the request kind, adds paging for result and tag commands and starts a SearchAsynTask.
 * The task fetches and parses in the background, then onPostExecute switches the visible panels
 * according to the task's own type. paramsMap, pageNum, title and searchFlag are shared by all
 * these paths, so each handler clears and refills them before requesting.
 */
package com.ixmevel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.model.CommonListBean;
import com.ixmevel.parser.SearchResultParse;
import com.ixmevel.service.Get;
import com.ixmevel.ui.adapter.SearchListAdapter;
import com.ixmevel.ui.adapter.SearchTextListAdapter;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果 CommentSceneDesc
 * 
 * 心得感悟 CommentListSelete
 * 
 */
public class SearchActivity extends FragmentActivity implements
		View.OnClickListener {

	private EditText editext; // 输入栏
	private List<CommonListBean> list = null; // 返回的list
	private List<CommonListBean> mResult; // 结果列表的数据
	private ListView result_list; // 结果列表
	private ListView list_text_result; // 结果文字列表
	/**
	 * 1 marks a fresh search; onPreExecute and onPostExecute test for 1 to choose between
	 * replacing the results and appending a page.
	 */
	private int pageNum = 1; // 当前第几页
	private Context context;
	/**
	 * Shared by every request; handlers clear and refill it, and requestData adds page and iis to
	 * it for result and hot-tag commands.
	 */
	private Map<String, String> paramsMap;
	/**
	 * Last search term; load-more sends it again for the next page.
	 */
	private String title; // 搜索的主题
	private ImageView cancleImage; // 取消图片
	private LinearLayout main; // 热门搜索布局
	private LinearLayout no_result; // 搜索无结果界面
	private SearchListAdapter adapter;
	private SearchTextListAdapter mTextAdapter; // 搜索关键字列表的适配器
	private PullToRefreshView pull_refresh_view; // 下拉刷新自定义的View
	/**
	 * Filled by onPostExecute for both hot tags and keyword suggestions; it backs mTextAdapter, so
	 * suggestion clicks index it by list position.
	 */
	private List<String> tagResult; // 搜索框绑定的文本集合
	/**
	 * Filled by setView in a fixed order, which is the order hot tags are written into the labels.
	 */
	private List<TextView> textViewList;
	/**
	 * Set to main or pull_refresh_view as panels change; an empty keyword lookup makes it visible
	 * again.
	 */
	private View panelToRestore;
	/**
	 * 为true时输入框文字变化不请求关键字列表
	 */
	private boolean suppressKeywordLookup;
	private ProgressBar pb;

	private Button searchButton;

	private TextView eGao;
	/**
	 * 表白
	 */
	private TextView biaoBai;
	private TextView qingRen;
	/**
	 * 节日
	 */
	private TextView jieRi;
	/**
	 * 祝福
	 */
	private TextView zhuFu;
	/**
	 * 道歉
	 */
	private TextView daoQian;
	/**
	 * 恭喜
	 */
	private TextView gongXi;
	/**
	 * 吐槽
	 */
	private TextView tuCao;

	/**
	 * 问候
	 */
	private TextView wenHou;
	/**
	 * 励志
	 */
	private TextView liZhi;
	/**
	 * 更多
	 */
	private TextView gengDuo;

	/**
	 * Base address that Utils.getURL joins with the command name and parameters.
	 */
	private String URL = "http://api.service-host.example:7456/Api_Service/"; // 网络路径
	/** 传递的标志 */
	protected static int URI_COMMENTLISTSELETE = 1; // 心得感悟
	protected static int URI_COMMENTSCENEDESC = 2; // 搜索结果
	protected static int URI_SEARCHTAGS = 3; // 热词搜索
	protected static int URI_SETSEARCHKEYWORDS = 4; // 添加关键字到数据库
	protected static int URI_GETSEARCHKEYWORDS = 5; // 获得关键字的列表
	/**
	 * Kind of the last request started; onPreExecute reads it.
	 */
	private int lastRequestType;
	/**
	 * Kind of the last result search (URI_COMMENTLISTSELETE or URI_COMMENTSCENEDESC); load-more
	 * reads it to repeat the same search command for the next page. Keyword requests leave it.
	 */
	private int searchFlag;
	/** 每页条数 默认是每页15条数据 */
	private String pageSize = "15";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_activity);

		// Application context, used for connection checks, toasts and adapters.
		context = getApplicationContext();

		textViewList = new ArrayList<TextView>();
		paramsMap = new HashMap<String, String>();
		tagResult = new ArrayList<String>();
		mResult = new ArrayList<CommonListBean>();
		// Must run before setListener, which loops over the textViewList that setView fills.
		setView();

		// Only the footer (load-more) is used; onHeaderRefresh does nothing.
		pull_refresh_view.setEnablePullTorefresh(false);
		setListener();

		/**
		 * 连接服务器，获取搜索热词
		 */
		requestData("SearchTags", URI_SEARCHTAGS, paramsMap);

	}

	private void setView() {
		searchButton = (Button) findViewById(R.id.search_button);

		cancleImage = (ImageView) findViewById(R.id.cancle);
		editext = (EditText) findViewById(R.id.search_text);
		pb = (ProgressBar) findViewById(R.id.pb);

		result_list = (ListView) findViewById(R.id.result_list);
		list_text_result = (ListView) findViewById(R.id.list_text_result);
		main = (LinearLayout) findViewById(R.id.main);
		no_result = (LinearLayout) findViewById(R.id.no_result);
		pull_refresh_view = (PullToRefreshView) findViewById(R.id.pull_refresh_view);

		eGao = (TextView) findViewById(R.id.eGao);
		textViewList.add(eGao);
		biaoBai = (TextView) findViewById(R.id.biaoBai);
		textViewList.add(biaoBai);
		qingRen = (TextView) findViewById(R.id.qingRen);
		textViewList.add(qingRen);
		jieRi = (TextView) findViewById(R.id.jieRi);
		textViewList.add(jieRi);
		zhuFu = (TextView) findViewById(R.id.zhufu);
		textViewList.add(zhuFu);
		daoQian = (TextView) findViewById(R.id.daoQian);
		textViewList.add(daoQian);
		gongXi = (TextView) findViewById(R.id.gongXi);
		textViewList.add(gongXi);
		tuCao = (TextView) findViewById(R.id.tuCao);
		textViewList.add(tuCao);
		wenHou = (TextView) findViewById(R.id.wenHou);
		textViewList.add(wenHou);
		liZhi = (TextView) findViewById(R.id.liZhi);
		textViewList.add(liZhi);
		gengDuo = (TextView) findViewById(R.id.gengduo);
		textViewList.add(gengDuo);
	}

	private void setListener() {
		for (final TextView tv : textViewList) {
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reset so the request counts as a fresh search: progress is shown and results
					// replace the old ones.
					pageNum = 1;
					// Uses the label's current text, which is either its layout text or a hot tag
					// written in by onPostExecute.
					title = tv.getText().toString().trim();
					paramsMap.clear();
					paramsMap.put("TStr", title);
					/**
					 * 直接调用接口
					 */
					suppressKeywordLookup = true;

					// setText fires onTextChanged at once, so suppressKeywordLookup is raised first to keep
					// the chosen tag from starting a keyword-list lookup. It is lowered again
					// right after.
					editext.setText(title);
					editext.setSelection(title.length());
					/**
					 * 搜索结果
					 */
					suppressKeywordLookup = false;
					// Sets searchFlag to URI_COMMENTSCENEDESC, so later load-more pages repeat
					// this command.
					requestData("CommentSceneDesc", URI_COMMENTSCENEDESC,
							paramsMap);
				}
			});
		}
		cancleImage.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		editext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shown on every change, including the setText from a tag tap.
				cancleImage.setVisibility(View.VISIBLE);
				if (!suppressKeywordLookup) {
					if (s.toString().length() > 0) {
						paramsMap.clear();
						paramsMap.put("Keywords", s.toString().trim());
						// Keyword requests skip requestData's paging step, so page and size are
						// put here by hand.
						paramsMap.put("page", "1");
						paramsMap.put("iis", pageSize);
						pb.getVisibility();
						/**
						 * 获取搜索关键字的列表
						 */
						requestData("GetSearchKeywords", URI_GETSEARCHKEYWORDS,
								paramsMap);
					} else {
						list_text_result.setVisibility(View.GONE);
						cancleImage.setVisibility(View.GONE);
						no_result.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);
						main.setVisibility(View.VISIBLE);
						// panelToRestore remembers the panel to show again when a keyword lookup comes back
						// empty.
						panelToRestore = main;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/** 添加上拉加载更多的事件监听 */
		pull_refresh_view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Incremented before the request; if offline, requestData takes it back.
				pageNum++; // 页数加1
				paramsMap.clear();
				paramsMap.put("TStr", title);
				// searchFlag is 0 until the first result search, so neither branch runs before
				// then.
				if (searchFlag == URI_COMMENTLISTSELETE) {
					requestData("CommentListSelete", URI_COMMENTLISTSELETE,
							paramsMap);
				} else if (searchFlag == URI_COMMENTSCENEDESC) {
					requestData("CommentSceneDesc", URI_COMMENTSCENEDESC,
							paramsMap);
				}
			}
		});
		list_text_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pageNum = 1;
				paramsMap.clear();
				// tagResult is the list behind list_text_result's adapter, so position picks the
				// tapped suggestion.
				title = tagResult.get(position);
				paramsMap.put("TStr", title);

				/**
				 * 心得感悟
				 */
				requestData("CommentListSelete", URI_COMMENTLISTSELETE,
						paramsMap);

			}
		});
		result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mResult.get(position);
				// Opens OrderActivity for the tapped row, passing its comment id as a string.
				Intent intent = new Intent(SearchActivity.this,
						OrderActivity.class);
				intent.putExtra("commentId",
						String.valueOf(mResult.get(position).getCommentId()));
				intent.putExtra("b_custom", false);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle:
			// Clearing the text also fires the watcher's empty-text branch; the lines below set
			// the same panels whatever the watcher does.
			editext.setText("");

			list_text_result.setVisibility(View.GONE);
			cancleImage.setVisibility(View.GONE);
			no_result.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			main.setVisibility(View.VISIBLE);
			panelToRestore = main;

			break;
		case R.id.search_button:
			String str = editext.getText().toString();
			// Only an exactly empty box is refused; text of spaces passes and trims to an empty
			// title.
			if (!"".equals(str)) {
				pageNum = 1;
				title = str.trim();

				/**
				 * 添加搜索关键字到数据库
				 */
				Map<String, String> newParams = new HashMap<String, String>();
				// A separate map, because paramsMap is cleared and refilled for the result search
				// right after.
				newParams.put("Keywords", title);
				// This runs first so lastRequestType ends at URI_COMMENTLISTSELETE.
				requestData("SetSearchKeywords", URI_SETSEARCHKEYWORDS,
						newParams);

				paramsMap.clear();
				paramsMap.put("TStr", title);
				/**
				 * 心得感悟
				 */
				requestData("CommentListSelete", URI_COMMENTLISTSELETE,
						paramsMap);
			} else {
				ToastUtils.show(context, "请输入关键字");
			}
			break;
		}
	}

	/**
	 * 请求服务器数据
	 * 
	 * @param command
	 * @param requestType
	 * @param map_params
	 */
	private void requestData(String command, int requestType,
			Map<String, String> map_params) {

		// lastRequestType is set before the offline return too, and the new task's onPreExecute reads it.
		lastRequestType = requestType;
		// Only result searches update searchFlag, so keyword and tag requests never change what
		// load-more repeats.
		if (requestType == URI_COMMENTLISTSELETE || requestType == URI_COMMENTSCENEDESC) {
			searchFlag = requestType;
		}

		// The connection check and paging apply only to result and hot-tag commands; keyword store
		// and lookup requests run without them.
		if (requestType == URI_COMMENTLISTSELETE || requestType == URI_COMMENTSCENEDESC
				|| requestType == URI_SEARCHTAGS) {

			/**
			 * 检测网络是否可用
			 */
			if (!Utils.checkConnection(context)) {
				// Offline, no task runs; the hot-tag panel shows with its layout labels, and a
				// load-more ends its footer and takes back its page.
				if (requestType == URI_SEARCHTAGS) {
					main.setVisibility(View.VISIBLE);
					panelToRestore = main;
				} else if (pageNum > 1) {
					pageNum--;
					pull_refresh_view.onFooterRefreshComplete();
				}
				return;
			}

			// Written into the caller's map; e.g. the third load-more page sends page=3 and
			// iis=15.
			map_params.put("page", pageNum + "");
			map_params.put("iis", pageSize);
		}

		/**
		 * 异步请求服务器
		 */
		SearchAsynTask search = new SearchAsynTask();
		// Arguments go in as command, map, type; doInBackground reads them back by these
		// positions.
		search.execute(command, map_params, requestType);
	}

	/**
	 * 异步连接数据
	 * 
	 */
	class SearchAsynTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Set in doInBackground and read in onPostExecute, so the result is handled by this task's
		 * kind even if lastRequestType has since changed.
		 */
		int type;

		@Override
		protected void onPreExecute() {

			/**
			 * 第一次加载的时候,显示加载进度条
			 */
			if (pageNum == 1) {
				// type is not set until doInBackground, so the kind comes from lastRequestType;
				// only page-1 result searches hide the panels and show progress.
				if (lastRequestType == URI_COMMENTLISTSELETE || lastRequestType == URI_COMMENTSCENEDESC) {

					main.setVisibility(View.GONE);
					pull_refresh_view.setVisibility(View.GONE);
					no_result.setVisibility(View.GONE);
					list_text_result.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			String url = Utils.getURL(SearchActivity.this.URL,
					(String) params[0], (Map<String, String>) params[1]);
			/* 确定标志 */
			type = Integer.valueOf(params[2].toString());

			try {
				// The response reader is read fully into a string before parsing.
				BufferedReader bufferedReader = Get.getData(url);
				String json = Utils.bufferedReader2String(bufferedReader);

				/**
				 * 心得感悟和搜索结果
				 */
				if (type == URI_COMMENTLISTSELETE
						|| type == URI_COMMENTSCENEDESC) {
					SearchResultParse parse = new SearchResultParse();
					list = parse.parseJSON(json);
					return list;

					/**
					 * 热词搜索
					 */
				} else if (type == URI_SEARCHTAGS
						|| type == URI_GETSEARCHKEYWORDS) {
					JSONObject jsonObject = new JSONObject(json);
					// The tags go into a list of this task's own; onPostExecute copies them into
					// tagResult on the UI thread. A missing, null or "[]" DataList returns null.
					List<String> tags = new ArrayList<String>();
					if (jsonObject.has("DataList")
							&& !jsonObject.isNull("DataList")
							&& !jsonObject.getString("DataList").equals("[]")) {
						JSONArray jArray = jsonObject.getJSONArray("DataList");
						// The JSON key depends on type: "tag" for hot tags, "keywords" for
						// suggestions.
						String tag_label = "";
						for (int i = 0; i < jArray.length(); i++) {
							if (type == URI_SEARCHTAGS) {
								tag_label = jArray.getJSONObject(i)
										.getString("tag");
							}
							if (type == URI_GETSEARCHKEYWORDS) {
								tag_label = jArray.getJSONObject(i)
										.getString("keywords");
							}
							tags.add(tag_label);
						}
						return tags;
					}
				}
			} catch (Exception e) {
				// Network, JSON or cast failures are printed and fall through to return null,
				// which onPostExecute treats as no data.
				e.printStackTrace();
			}
			// Also reached for the keyword-store request and for an empty DataList.
			return null;

		}

		@Override
		protected void onPostExecute(Object result) {
			if (type == URI_SEARCHTAGS || type == URI_GETSEARCHKEYWORDS) {
				// Cleared even when result is null, so a failed lookup leaves no suggestions.
				tagResult.clear();
				if (result != null) {
					tagResult.addAll((List<String>) result);
				}
			}

			if (type == URI_COMMENTLISTSELETE || type == URI_COMMENTSCENEDESC) {
				// 之前加载动画显示
				if (pageNum == 1) {
					pb.setVisibility(View.GONE);
					if (result == null) {
						// The panels were hidden in onPreExecute, so only the no-result view
						// shows.
						no_result.setVisibility(View.VISIBLE);
					} else {
						mResult.clear();
						mResult.addAll((List<CommonListBean>) result);
						// Created once over mResult; later fresh searches refill mResult and only
						// notify.
						if (adapter == null) {
							adapter = new SearchListAdapter(mResult, context);
							result_list.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						pull_refresh_view.setVisibility(View.VISIBLE);
						panelToRestore = pull_refresh_view;
					}
				} else {
					if (result == null || mResult == null) {
						ToastUtils.show(context, "没有更多内容了!");
					} else {
						// e.g. with 15 rows, appending a page scrolls toward position 16, bounded
						// by 18.
						int originalSize = mResult.size();
						mResult.addAll((List<CommonListBean>) result);
						adapter.notifyDataSetChanged();
						result_list.smoothScrollToPosition(originalSize + 1,
								originalSize + 3);
					}
					// Runs whether or not a page arrived, so the footer stops loading either way.
					pull_refresh_view.onFooterRefreshComplete();
				}
			} else if (type == URI_SEARCHTAGS) {

				// Tags fill the 11 labels in order; extra tags are dropped, and with fewer tags
				// the rest keep their layout text.
				if (tagResult.size() > 0) {
					int size = textViewList.size();
					for (int i = 0; i < tagResult.size(); i++) {
						if (i < size) {
							TextView textView = textViewList.get(i);
							textView.setText(tagResult.get(i));
						}
					}
				}
				// The hot panel is shown even when the fetch returned nothing.
				panelToRestore = main;
				main.setVisibility(View.VISIBLE);
			} else if (type == URI_GETSEARCHKEYWORDS) {
				if (tagResult.size() <= 0) {
					list_text_result.setVisibility(View.GONE);
					// 显示之前的界面
					panelToRestore.setVisibility(View.VISIBLE);
				} else {
					/**
					 * 显示搜索栏提示
					 */
					if (editext.getText().length() > 0) {
						main.setVisibility(View.GONE);
						pull_refresh_view.setVisibility(View.GONE);
						no_result.setVisibility(View.GONE);
						pb.setVisibility(View.GONE);

						if (mTextAdapter == null) {
							mTextAdapter = new SearchTextListAdapter(
									tagResult, context);
							list_text_result.setAdapter(mTextAdapter);
						} else {
							mTextAdapter.notifyDataSetChanged();
						}
						list_text_result.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
