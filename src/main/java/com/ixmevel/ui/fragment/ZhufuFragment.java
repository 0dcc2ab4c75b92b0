/*
 * Shows the blessing list: a pull-to-refresh list whose adapter wraps the shared
 * DataManager.list_zhufu. Loads go through MainActivityService.getCommonList with the event,
 * command, tag, iis and page fields and the views it should update. Pulling down reloads from page
 * 1, pulling up requests the next page of 15.
 */
package com.ixmevel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmevel.R;
import com.ixmevel.service.MainActivityService;
import com.ixmevel.ui.adapter.CommandListAdapter;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.HostClass;

/**
 * 祝福
 */
public class ZhufuFragment extends Fragment {

	/**
	 * Request values handed to getCommonList; iis and page change with each refresh.
	 */
	private String event = "Ixmevel_Service", command = "GetClassCommentList";
	private int tag = 3, iis = 15, page = 1;
	private CommandListAdapter adapter;
	private PullToRefreshView pull_refresh_view;

	private ListView fragment_zhufu_lv;

	private static final String TAG = ZhufuFragment.class.getSimpleName();
	private int mPosition;

	public static ZhufuFragment newInstance(int position) {
		ZhufuFragment f = new ZhufuFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt("position");
		// The adapter wraps the shared list, so data loaded earlier shows again when the fragment
		// is recreated.
		adapter = new CommandListAdapter(DataManager.list_zhufu, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zhufu, null);

		fragment_zhufu_lv = (ListView) view
				.findViewById(R.id.fragment_zhufu_lv);
		fragment_zhufu_lv.setAdapter(adapter);

		pull_refresh_view = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		pull_refresh_view
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Asks for at least as many items as are shown now, for example 45 after
						// three pages, so one reload replaces them all.
						iis = Math.max(DataManager.list_zhufu.size(), 15);
						DataManager.list_zhufu.clear();
						adapter.notifyDataSetChanged();
						// Page 1 is used for this request only; restoring the old page lets the
						// next footer load continue after the last page loaded.
						int shown = page;
						page = 1;
						initData();
						page = shown;
					}

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						iis = 15;
						// Each footer pull asks for the next page of 15.
						page++;
						initData();
					}
				});

		// A list already filled earlier is reused without a request.
		if (DataManager.list_zhufu.size() == 0) {
			initData();
		} 

		return view;
	}

	/**
	 * 请求网络获取数据
	 */
	private void initData() {
		// WebList is reset to a single host, CommentListHost on port 7456, before each request.
		DataManager.WebList.clear();

		HostClass host = new HostClass();
		host.HostName = DataManager.CommentListHost;
		host.port = 7456;
		DataManager.WebList.add(host);
		
		new MainActivityService().getCommonList(event, command, tag, iis, page, adapter,
				pull_refresh_view, fragment_zhufu_lv, getActivity());

	}

}
