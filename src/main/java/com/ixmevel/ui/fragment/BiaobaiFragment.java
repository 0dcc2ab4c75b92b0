/*
 * Shows rows fetched with command GetClassCommentList and tag 0, kept in the static
 * DataManager.list_biaobai so they outlive this fragment. onCreate wraps that list in an adapter,
 * onCreateView binds it and the refresh listeners, and every load goes through initData with the
 * current iis and page.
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

public class BiaobaiFragment extends Fragment {
	private static final String TAG = BiaobaiFragment.class.getSimpleName();
	private int mPosition;
	private CommandListAdapter adapter;
	private ListView fragment_biaobai_lv;
	private String event = "Ixmevel_Service";
	private String command = "GetClassCommentList";
	private int tag = 0;
	private int iis = 15;
	private int page = 1;
	private PullToRefreshView pull_refresh_view;

	/**
	 * onCreate reads the position argument, so the fragment must be built here rather than with
	 * the bare constructor.
	 */
	public static BiaobaiFragment newInstance(int position) {
		BiaobaiFragment f = new BiaobaiFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPosition = getArguments().getInt("position");
		// The adapter holds the static list itself, so clearing that list and notifying empties
		// the ListView.
		adapter = new CommandListAdapter(DataManager.list_biaobai,
				getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_biaobai, null);
		fragment_biaobai_lv = (ListView) v.findViewById(R.id.fragment_biaobai_lv);
		fragment_biaobai_lv.setAdapter(adapter);
		
		pull_refresh_view = (PullToRefreshView) v.findViewById(R.id.pull_refresh_view);
		pull_refresh_view
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Pull-down reloads the rows loaded now (with 40 rows, iis is 40; at least a page of
						// 15) from the first page, in place of the old ones; page stays for pull-up.
						iis=Math.max(DataManager.list_biaobai.size(), 15);
						DataManager.list_biaobai.clear();
						adapter.notifyDataSetChanged();
						// page is passed by value when initData calls the service, so restoring it
						// right after does not change this request.
						int shown=page;
						page=1;
						initData();
						page=shown;
					}

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Undoes an enlarged iis: after pages 1 to 3 and a pull-down (iis 45, page
						// 1), page is back to 3, so this sends iis 15 with page 4.
						iis=15;
						page++;
						initData();
					}
				});
		
		// Loads only when the static list is empty, so a recreated view shows earlier rows without
		// a request.
		if(DataManager.list_biaobai.size()==0){
			initData();
		}
		return v;
	}	
	private void initData() {
		// WebList is static and shared; it is reset to the single CommentListHost entry on port
		// 7456 before each request.
		DataManager.WebList.clear();
		HostClass host = new HostClass();
		host.HostName = DataManager.CommentListHost;
		host.port = 7456;
		DataManager.WebList.add(host);
		new MainActivityService().getCommonList(event, command, tag, iis, page,
				adapter,pull_refresh_view,fragment_biaobai_lv,getActivity());
		
	}
	
}
