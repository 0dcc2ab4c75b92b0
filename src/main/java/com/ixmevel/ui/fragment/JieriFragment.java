/*
 * Shows the shared DataManager.list_jieri in a pull-to-refresh list, and loads data through
 * MainActivityService. The first page is fetched only when the shared list is empty. A pull on the
 * header clears the list and reloads it, while a pull on the footer requests the next page. Each
 * request passes the event, command, tag, iis and page fields together with the adapter, refresh
 * view and list view.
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

public class JieriFragment extends Fragment {
	private final static String TAG = JieriFragment.class.getSimpleName();
	private CommandListAdapter adapter;
	private ListView fragment_zhuti_lv;
	private int mPosition;
	private PullToRefreshView pull_refresh_view;
	private String event="Ixmevel_Service";
	private String command="GetClassCommentList";
	private int tag=5;
	/**
	 * This is the item count sent with each request: 15 for a footer load, and raised on a header
	 * refresh.
	 */
	private int iis=15;
	/**
	 * This is the last page requested, which the footer increments.
	 */
	private int page=1;

	public static JieriFragment newInstance(int position)
	{
		JieriFragment f = new JieriFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// It needs the bundle that newInstance attaches. A fragment built without it throws here.
		mPosition = getArguments().getInt("position");
		adapter = new CommandListAdapter(DataManager.list_jieri, getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_zhuti,null);
		fragment_zhuti_lv = (ListView) view.findViewById(R.id.fragment_zhuti_lv);
		fragment_zhuti_lv.setAdapter(adapter);
		pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
		pull_refresh_view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener(){

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// reload as many items as are currently shown, and at least a page of 15
				iis=Math.max(DataManager.list_jieri.size(), 15);
				DataManager.list_jieri.clear();
				adapter.notifyDataSetChanged();
				// The current page is passed by value when the request is made, so restoring it
				// afterwards keeps the reload at page 1. For example, after two footer loads page
				// is 3 with 45 items shown; the refresh sends iis=45 for page 1 and restores page
				// to 3, and the next footer load asks for page 4 with iis=15.
				int shown=page;
				page=1;
				initData();
				page=shown;
			}

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				iis=15;
				page=page+1;
				initData();
			}
			
		});
		// Because the list is static, a recreated view reuses items already loaded instead of
		// fetching them again.
		if(DataManager.list_jieri.size()==0) initData();
		return view;
	}
    private void initData() {
	    // The list is cleared first, so the service always sees exactly one host, the comment-list
	    // host on port 7456.
	    DataManager.WebList.clear();
		HostClass host=new HostClass();
		host.HostName=DataManager.CommentListHost;
		host.port=7456;
		DataManager.WebList.add(host);
		new MainActivityService().getCommonList(event,command,tag,iis,page,adapter, pull_refresh_view,fragment_zhuti_lv,getActivity());
    }
	
}
