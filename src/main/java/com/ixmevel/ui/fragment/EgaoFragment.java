/*
 * Shows rows fetched with command GetClassCommentList and tag 2, kept in the static
 * DataManager.list_egao so they outlive this fragment. onCreate creates the adapter over that
 * list, onCreateView hooks up the ListView and both refresh gestures, and initData issues each
 * request with iis and page.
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
import com.ixmevel.util.Log;

public class EgaoFragment extends Fragment {
	private static final String TAG = EgaoFragment.class.getSimpleName();
	private int mPosition;
	private CommandListAdapter adapter;
	private ListView fragment_egao_lv;
	private String event = "Ixmevel_Service";
	private String command = "GetClassCommentList";
	private int tag = 2;
	private int iis = 15;
	/**
	 * Last page requested, from 1; a pull-down refetches from 1 but puts this value back
	 * afterwards.
	 */
	private int page = 1;
	private PullToRefreshView pull_refresh_view;

	/**
	 * The position argument set here is read in onCreate, so the fragment should come from this
	 * factory.
	 */
	public static EgaoFragment newInstance(int position) {
		EgaoFragment f = new EgaoFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG + "--------oncreat");
		mPosition = getArguments().getInt("position");
		// The adapter and DataManager share the same list object, so changes made to it show once
		// the adapter is notified.
		adapter = new CommandListAdapter(DataManager.list_egao, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_egao, null);
		fragment_egao_lv = (ListView) v.findViewById(R.id.fragment_egao_lv);
		fragment_egao_lv.setAdapter(adapter);

		pull_refresh_view = (PullToRefreshView) v.findViewById(R.id.pull_refresh_view);
		pull_refresh_view
				.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Pull-down reloads the rows loaded now (with 45 rows, iis is 45; at least a page of
						// 15) from the first page, in place of the old ones; page stays for pull-up.
						iis=Math.max(DataManager.list_egao.size(), 15);
						DataManager.list_egao.clear();
						adapter.notifyDataSetChanged();
						// Saving and restoring page keeps pull-up continuing after the last page
						// loaded instead of from page 2.
						int shown=page;
						page=1;
						initData();
						page=shown;
					}

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Example: after a pull-down with 45 rows, iis is 45; this resets it to 15
						// and asks for the page after the saved one.
						iis=15;
						page++;
						initData();
					}
				});
		
		// Only an empty static list triggers a load, so returning to this tab shows the same rows
		// without a new request.
		if(DataManager.list_egao.size()==0){
			initData();
		}
		return v;
	}	
	private void initData() {
		// WebList is static, so it is emptied and refilled with CommentListHost on port 7456
		// before every request.
		DataManager.WebList.clear();
		HostClass host = new HostClass();
		host.HostName = DataManager.CommentListHost;
		host.port = 7456;
		DataManager.WebList.add(host);
		new MainActivityService().getCommonList(event, command, tag, iis, page,
				adapter,pull_refresh_view,fragment_egao_lv,getActivity());
		
	}

}
