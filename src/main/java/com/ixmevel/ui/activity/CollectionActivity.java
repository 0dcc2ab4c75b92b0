/*
 * Lists the user's collected items in a pull-to-refresh ListView and lets a long press delete one.
 * requestData sends a page request through CollectionUpdate. Its onPostExecute appends the parsed
 * rows to collectList and calls loadAdapter, which binds baseAdapter once and reattaches the click
 * handlers. A footer pull uses lastCount and PageNum to either fetch a short page again or move on
 * to the next page. A confirmed delete runs DeleteCollectionTask, which removes the row at
 * delIndex when the server answers with count 0.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.entity.CollectionInfo;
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

public class CollectionActivity extends Activity {

	private Button mBackButton;
	private TextView mHeadTitleTextView;
	private ListView mCollections;
	private JSONArray jsonObjs;
	private int pageSize = 10;
	/**
	 * This is the page number for the first load and for every header refresh; this class never
	 * assigns it, so it stays 1.
	 */
	private int Page = 1;
	/**
	 * This is the page the footer pull last requested; it grows by one only after a full page
	 * arrived.
	 */
	private int PageNum = 1;
	/**
	 * This is the row count of the latest parsed DataList. Below pageSize it marks the last page
	 * as short, so the next footer pull fetches that page again.
	 */
	private int lastCount = 0;
	private ArrayList<CollectionInfo> collectList;
	/**
	 * This is the position of the row last long-pressed. It is static, so all instances share it,
	 * and it is read both when the delete is confirmed and when the reply arrives.
	 */
	private static int delIndex = 0;
	private PullToRefreshView mPullToRefreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		mBackButton = (Button) findViewById(R.id.btn_headLeft);
		mHeadTitleTextView = (TextView) findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.collection);
		mCollections = (ListView) findViewById(R.id.lv_collections);

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionActivity.this.finish();
			}
		});

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Refetches everything loaded so far as a single page, at least one page:
						// with 25 items loaded this requests iis 25 for page Page. Offline the
						// items stay.
						int size = collectList.size();
						if (Utils.checkConnection(CollectionActivity.this)) {
							collectList.clear();
							baseAdapter.notifyDataSetChanged();
						}
						requestData(Math.max(size, pageSize), Page);
					}

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Offline the rows and the page stay; only the pull ends.
						if (!Utils.checkConnection(CollectionActivity.this)) {
							mPullToRefreshView.onFooterRefreshComplete();
							return;
						}
						// A short last page is removed so that the same page can be fetched again;
						// a full page moves on to the next one. With pageSize 10, PageNum 3 and
						// 24 rows, indexes 23 down to 20 are removed, highest first so lower
						// indexes stay valid (a removed row shortens the list).
						if (lastCount < pageSize) {
							int pageStart = pageSize * PageNum - pageSize;
							for (int i = collectList.size() - pageStart - 1; i >= 0; i--) {
								collectList.remove(pageStart + i);
								if (baseAdapter != null) {
									baseAdapter.notifyDataSetChanged();
								}
							}
						} else {
							PageNum++;
						}
						requestData(pageSize, PageNum);
					}
				});

		// collectList must exist before requestData runs, because the task's onPostExecute appends
		// to it.
		collectList = new ArrayList<CollectionInfo>();
		requestData(pageSize, Page);

	}

	/**
	 * iis is the page size sent to the server and page the page number. When offline nothing is
	 * requested and both refresh indicators end at once.
	 */
	private void requestData(int iis, int page) {
		if (Utils.checkConnection(this)) {
			String urlString = DataManager.CollectionUrl;

			String useridStr = DataManager.USERID + DataManager.EQUAL
					+ UserInfoManager.UserId;
			String iisStr = DataManager.IIS + DataManager.EQUAL + iis;
			String pageStr = DataManager.PAGE + DataManager.EQUAL + page;

			// The query is CollectionUrl followed by user id, iis and page, each written as name,
			// DataManager.EQUAL, value and joined by DataManager.AND. For iis 10 and page 2, it
			// appends the IIS name with 10 and the PAGE name with 2.
			new CollectionUpdate(this).execute(urlString + useridStr + DataManager.AND + iisStr
					+ DataManager.AND + pageStr);
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Appends to collectList without clearing it, so callers wanting fresh rows clear it first, as
	 * the header refresh and the footer's short-page removal do. lastCount is set from the array
	 * length before any row is read. A JSONException on a later entry therefore leaves it counting
	 * rows that were never added.
	 */
	private void parseJsonMulti(String strResult) {
		try {
			jsonObjs = new JSONObject(strResult).getJSONArray("DataList");
			lastCount = jsonObjs.length();

			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = ((JSONObject) jsonObjs.opt(i));
				CollectionInfo info = new CollectionInfo();

				// Each key is required: getInt and getString throw JSONException when a key is
				// missing, which ends the loop at that entry.
				info.setId(jsonObj.getInt("id"));
				info.setResourceId(jsonObj.getInt("resourceid"));
				info.setClassName(jsonObj.getInt("className"));
				info.setTitle(jsonObj.getString("title"));
				info.setDescription(jsonObj.getString("description"));
				info.setImgurl(jsonObj.getString("imgurl"));
				collectList.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads collectList directly, so the list must not change without the adapter being notified
	 * or set again.
	 */
	BaseAdapter baseAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return collectList.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; click handlers look items up in collectList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Inflates a fresh row on every call instead of reusing convertView, then fills the image,
		// title and description from collectList at position.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(CollectionActivity.this).inflate(
					R.layout.item_searchlist, null);
			View view = convertView;
			if (collectList.size() < position) {
				view = null;
				return view;
			}

			ImageView mImageView = (ImageView) view.findViewById(R.id.img_pic);
			// Image loading is handed to the shared fetcher, with this row's ImageView as the
			// target.
			Utils.getmImageFetcher()
					.loadImage(collectList.get(position).getImgurl(),
							mImageView);
			TextView mTitleTextView = (TextView) view
					.findViewById(R.id.tv_title);
			mTitleTextView.setText(collectList.get(position).getTitle());

			TextView descTextView = (TextView) view
					.findViewById(R.id.tv_desc);
			descTextView.setText(collectList.get(position)
					.getDescription());

			return view;
		}
	};

	/**
	 * Called after each successful load or delete; the adapter is set once and then notified, so
	 * the list keeps its position.
	 */
	private void loadAdapter() {

		if (mCollections.getAdapter() == null) {
			mCollections.setAdapter(baseAdapter);
		} else {
			baseAdapter.notifyDataSetChanged();
		}
		// Both item listeners are set again on every call, and each replaces the previous one.
		mCollections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {

				Intent intent = new Intent(CollectionActivity.this,
						OrderActivity.class);
				// Passes the resource id as a string under commentId, and sets b_custom to true
				// only when className is 1.
				intent.putExtra("commentId", String.valueOf(collectList.get(
						position).getResourceId()));
				intent.putExtra("b_custom", collectList.get(position)
						.getClassName() == 1);
				startActivity(intent);

			}
		});

		mCollections
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
												   View arg1, int position, long arg3) {

						// The position is saved before the dialog opens, because the confirm
						// handler runs later and reads delIndex at that time.
						delIndex = position;

						LinearLayout dialogLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.layout_theme, null);
						final Dialog dialog = new Dialog(CollectionActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
						dialog.setContentView(dialogLayout); // 设置自定义对话框样式
						dialog.show();// 显示对话框
						// 通过对话框中的控件id找到控件引用
						Button certainButton = (Button) dialogLayout
								.findViewById(R.id.btn_centain);
						certainButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								deleteCollectionItem(collectList.get(delIndex).getId());
								dialog.dismiss();
							}
						});

						Button cancleButton = (Button) dialogLayout
								.findViewById(R.id.btn_cancle);
						cancleButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();// 让Dialog消失.
							}
						});
						// Returning true consumes the long press, so no item click follows.
						return true;
					}
				});

	}

	/**
	 * Builds CollectionDelUrl plus the user id and the collection id, joined by DataManager.AND.
	 * The id is the row's getId, not its resourceId.
	 */
	private void deleteCollectionItem(int itemId) {
		String urlString = DataManager.CollectionDelUrl;

		String useridStr = DataManager.USERID + DataManager.EQUAL
				+ UserInfoManager.UserId;
		String idStr = DataManager.COLLECTIONID + DataManager.EQUAL
				+ String.valueOf(itemId);

		new DeleteCollectionTask().execute(urlString + useridStr + DataManager.AND + idStr);
	}

	/**
	 * Fetches one page off the UI thread. Back on the UI thread it parses the page and ends both
	 * refresh indicators, whatever the outcome.
	 */
	class CollectionUpdate extends AsyncTask<Object, Void, String> {

		private String resultString;
		private Context context;

		public CollectionUpdate(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// With no URL argument, nothing is fetched and null is returned.
				if (params.length < 1) {
					return null;
				} else {
					String urlStrParam = (String) params[0];
					BufferedReader reader = Get.getData(urlStrParam);
					resultString = Utils.bufferedReader2String(reader);
					Log.i("CollectionActivity", "urlStrParam:" + urlStrParam);
					Log.i("CollectionActivity", "resultString:" + resultString);
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failures above are only logged and leave resultString null on this task's first run,
			// so onPostExecute skips parsing. result and the field hold the same value.
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (resultString != null
					&& resultString != getString(R.string.ParameterInvalide)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultString);
					// count decides the outcome: 1 or more parses DataList and refreshes the list.
					// Otherwise a toast is shown and collectList, lastCount and PageNum are left
					// as they are.
					int count = jsonObject.getInt("count");
					if (1 <= count) {
						parseJsonMulti(resultString);
						loadAdapter();
					} else {
						Toast.makeText(CollectionActivity.this,
								"用户没有收藏任何文档，请先收藏信息", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// This runs on every path, including errors, so a pull in progress always ends.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	/**
	 * Sends the delete request in the background and, when the reply arrives, removes the row at
	 * delIndex if the server reports success.
	 */
	class DeleteCollectionTask extends AsyncTask<Object, Void, String> {

		private String resultString;

		@Override
		protected String doInBackground(Object... params) {
			try {
				if (params.length < 1) {
					return null;
				} else {
					String urlStrParam = (String) params[0];
					BufferedReader reader = Get.getData(urlStrParam);
					resultString = Utils.bufferedReader2String(reader);
					Log.i("CollectionActivity", "urlStrParam:" + urlStrParam);
					Log.i("CollectionActivity", "resultString:" + resultString);
					reader.close();
				}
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
			if (resultString != null
					&& resultString != getString(R.string.ParameterInvalide)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(resultString);
					int count = jsonObject.getInt("count");
					// This is read before the branch, so a reply without a Success key throws and
					// neither branch runs.
					String msg = jsonObject.getString("Success");

					// Here count 0 means the delete succeeded, the opposite sense from the load
					// reply. The row at delIndex is dropped and the user's collection count
					// lowered by one; otherwise the server's Success text is shown.
					if (0 == count) {
						collectList.remove(delIndex);
						UserInfoManager.Collecount--;
						loadAdapter();
						Toast.makeText(CollectionActivity.this, "删除收藏成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CollectionActivity.this, msg,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Both indicators are ended here as well, even though a delete is not started by a
			// pull.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

}
