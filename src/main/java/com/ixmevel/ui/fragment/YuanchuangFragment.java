/*
 * Shows the user's list of original recordings and a record screen in one fragment, switching
 * between them by view visibility. The list is fetched page by page through JikerRestClient and
 * parsed by ResultParser. Tapping an item opens OrderActivity, and a long press offers deletion.
 * The record screen runs a two-tap flow: the first tap on the record area starts SoundTouchClient
 * capture and a one-second UI timer, and the second stops both and shows the re-record, audition
 * and upload controls. Uploads go through UpLoadManager, sending the recording first; when a
 * 'CreateAct' broadcast reports NextFile, the background music follows. Progress and completion
 * arrive on myHandler, which reloads the list once every file is done.
 */
package com.ixmevel.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixmevel.R;
import com.ixmevel.model.DataBean;
import com.ixmevel.model.DelOriginalBean;
import com.ixmevel.model.MusicBean;
import com.ixmevel.model.PlayProgressBean;
import com.ixmevel.parser.ResultParser;
import com.ixmevel.soundtouch.RecordingThread;
import com.ixmevel.soundtouch.Settings;
import com.ixmevel.soundtouch.SoundTouchClient;
import com.ixmevel.ui.activity.BeatsActivity;
import com.ixmevel.ui.activity.OrderActivity;
import com.ixmevel.ui.activity.SelectBgMusicActivity;
import com.ixmevel.ui.adapter.OriginalListAdapter;
import com.ixmevel.ui.customview.ProgressEx;
import com.ixmevel.ui.customview.PullToRefreshView;
import com.ixmevel.util.Constants;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.FileClass;
import com.ixmevel.util.FileUpLoad;
import com.ixmevel.util.JikerRestClient;
import com.ixmevel.util.Log;
import com.ixmevel.util.Player;
import com.ixmevel.util.UpLoadManager;
import com.ixmevel.util.UrlUtil;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every button goes to onClick, which dispatches on the view
 * id. Much of the recording state lives in static fields. Those are shared by all instances and
 * outlive a recreated fragment until resetRecordState clears them.
 */
public class YuanchuangFragment extends Fragment implements View.OnClickListener {
	/* 日志标记 */
	private static final String TAG = YuanchuangFragment.class.getSimpleName();
	/**
	 * Used only as the starting value of recordState; the record button switches on state, which
	 * takes RECORDING or RECORDED.
	 */
	public static final int NORMAL = 0;
	/* 录制状态 */
	private static final int RECORDING = 1;
	/**
	 * state holds the action the next record tap performs: RECORDING means the tap starts capture,
	 * RECORDED means it stops capture.
	 */
	private static final int RECORDED = 2;
	/* 视图 */
	private View original_lay_add_record;
	private Button original_btn_add_record;
	private PullToRefreshView original_p2rv_list;
	private LinearLayout original_ll_list;
	private ListView original_lv_list;
	private TextView add_record_tv_edit_title;
	private EditText add_record_et_edit_title;
	private ImageView add_record_iv_first;
	private LinearLayout add_record_ll_add_bg_music;
	private TextView add_record_tv_add_bg_music;

	private RelativeLayout add_record_bottom_rl_record; // 录制、重录布局
	private TextView add_record_bottom_tv_record; // 录制、录制中
	private TextView add_record_bottom_tv_record_time; // 录制时间
	private TextView add_record_bottom_tv_audition_totle_time; // 过程时间下方添加过程总时间
	private LinearLayout add_record_bottom_ll_re_recording; // 录制完成
	private Button add_record_bottom_btn_re_recording; // 重录
	private LinearLayout add_record_bottom_ll_audition; // 试听布局
	private SeekBar add_record_bottom_sb_audition; // 试听进度
	private TextView add_record_bottom_tv_audition_time; // 试听时间
	private Button add_record_bottom_btn_beats; // 节拍
	private Button add_record_bottom_btn_audition; // 试听、暂停
	private CheckBox add_record_bottom_cb_is_public; // 是否公开
	private Button add_record_bottom_btn_upload; // 上传
	private RelativeLayout add_record_bottom_rl_progress; // 进度条布局
	private ProgressEx add_record_bottom_pb_progress; // 进度条
	private ProgressBar original_pb;
	private ImageView original_iv_no_resource;

	/**
	 * Rebuilt on each full reload; footer paging reuses it and only calls notifyDataSetChanged
	 * after appending to dataBeans.
	 */
	private OriginalListAdapter originalListAdapter;

	private ResultParser resultParser;
	/**
	 * Registered in onCreate for the 'CreateAct' action and unregistered in onDestroy; it starts
	 * the second file of an upload.
	 */
	private UpdateReceiver receiver;

	private Context context;
	/**
	 * Backing list of the adapter: full reloads replace it, footer paging appends to it, and a
	 * confirmed delete removes from it.
	 */
	private List<DataBean> dataBeans;
	/**
	 * Built in onCreateView with myHandler; its start and stop calls bracket a recording, and
	 * Release sets it to null.
	 */
	SoundTouchClient soundTouchClient;
	RecordingThread recordingThread;
	/**
	 * Screen size read in onCreateView; width sizes the delete dialog and height sets the view's
	 * minimum height.
	 */
	private int width, height;

	/**
	 * Music sent as the second upload file; a non-null value is also what lets UpdateReceiver act.
	 */
	private MusicBean musicBean;
	/**
	 * Background music picked in SelectBgMusicActivity and played while recording;
	 * onActivityResult points musicBean at the same object.
	 */
	private MusicBean musicExBean; // 选择音乐
	/**
	 * Set only after a recording stops; upload checks it to know a take exists, but reads the
	 * bytes from path.
	 */
	public String FilePath = ""; // 录音最终存储路径
	public int recordState = NORMAL;
	/**
	 * Static, so it survives fragment recreation; resetRecordState and RecordUI put it back to
	 * RECORDING.
	 */
	private static int state = RECORDING;// 标识录制的状态
	/**
	 * Elapsed recording seconds, advanced once per timer tick in myHandler.
	 */
	public int tot_time = 0;
	/**
	 * Preferences file 'isFirst' holding the add_record_first and recorded_first hint flags, both
	 * read with a default of true.
	 */
	SharedPreferences preferences;
	/**
	 * File name of the current take: the millisecond timestamp at start plus '.amr'.
	 */
	public String name = "";
	/**
	 * True when the next audition tap should start or resume playback, false when it should pause.
	 */
	private static boolean nextTapPlays = true;//暂停按钮
	/**
	 * Plays the background music during recording and is released when recording stops.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * The timer and its task exist only between UpdateUiTimer and StopUpdateUiTimer; a non-null
	 * task means ticking is active.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Audition player, created on the first play tap and dropped by resetRecordState.
	 */
	private Player player;
	/**
	 * Full recording path, set when capture starts; audition, the re-record delete and upload all
	 * read it.
	 */
	public static String path = "";//录音文件地址
	public long fileSize = 0;
	public String fileSizeStr = "";
	/**
	 * Optional outside handler sent what 2 once a recording is finished; cleared by
	 * resetRecordState and Release.
	 */
	public Handler Outhandler = null;
	/**
	 * Set when audition is paused, so the next play resumes instead of loading path again.
	 */
	private boolean isPause = false;
	/**
	 * Label of the beats button; reset on re-record and replaced by a BeatsActivity result.
	 */
	private String beatsTitle = "魔音";
	/**
	 * True while an upload runs; onStop cancels it, and the error message clears it.
	 */
	public boolean isUpload = false;
	/**
	 * Index of the file being sent, 1 for the recording and 2 for the music, shown as
	 * 'nowupload/totalfile'.
	 */
	public int nowupload = 0;
	/**
	 * Sum of 1 for a recording and 2 for music, so 1, 2 or 3; both upload requests send it as
	 * CommentType.
	 */
	public int CommentType = 1;
	/**
	 * Number of files in this upload, from 0 to 2.
	 */
	public int totalfile = 0;
	public long uploadFileSize = 0;
	public long totalFileSize = 0;
	public String uploadFileSizeStr = "";
	/**
	 * Count of FileUpLoadOk messages; the list reloads when it reaches totalfile.
	 */
	private int uploadedFileCount = 0;
	/**
	 * 1-based list page; header refresh resets it and footer refresh advances it.
	 */
	private int page = 1; // 刷新

	public static BlockingQueue<short[]> recordQueueBackUp = new LinkedBlockingQueue<short[]>();
	/**
	 * Static; while true, picking background music is refused.
	 */
	public static boolean isRecording = false;// 是否正在录制

	/**
	 * Clears every per-recording field, the static ones included, and restores the upload button,
	 * title field and music label. It touches views, so it must run after onCreateView. It leaves
	 * mediaPlayer and the recorded file alone; re-record deletes the file before calling it.
	 */
	public void resetRecordState() {
		nextTapPlays=true;//暂停按钮
		musicBean = null;
		musicExBean = null;
		fileSize = 0;
		fileSizeStr = "";
		Outhandler = null;
		isPause = false;//关闭
		beatsTitle = "魔音";
		isRecording = false;//关闭
		player = null;
		state = RECORDING;
		FilePath = "";
		tot_time = 0;
		name = "";
		path = "";
		uploadFileSizeStr = "";
		isUpload = false;
		nowupload = 0;
		CommentType = 1;
		totalfile = 0;
		uploadFileSize = 0;
		totalFileSize = 0;
		uploadedFileCount = 0;
		add_record_bottom_btn_upload.setClickable(true);
		add_record_bottom_btn_upload
				.setBackgroundResource(R.drawable.original_btn);
		add_record_et_edit_title.setText("");
		add_record_tv_add_bg_music
				.setTextColor(getActivity().getResources().getColor(R.color.original_txt_color));
		add_record_tv_add_bg_music.setText("添加背景音乐");
	}

	/**
	 * Registers the upload receiver once per fragment lifetime; onDestroy does the matching
	 * unregister.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CreateAct");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Cancels a running upload when the fragment stops; any exception from stopUpload is swallowed
	 * so super.onStop still runs.
	 */
	@Override
	public void onStop() {
		try {
			if (isUpload) {
				isUpload = false;
				UpLoadManager.stopUpload();
			}
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreatView");
		View view = inflater.inflate(R.layout.fragment_yuanchuang, null);

		// context is the host activity; every network callback and toast below uses it.
		context = getActivity();

		original_btn_add_record = (Button) view.findViewById(R.id.original_btn_add_record);
		original_p2rv_list = (PullToRefreshView) view.findViewById(R.id.original_p2rv_list);
		original_ll_list = (LinearLayout) view.findViewById(R.id.original_ll_list);
		original_lv_list = (ListView) view.findViewById(R.id.original_lv_list);
		original_lay_add_record = view.findViewById(R.id.original_lay_add_record);
		add_record_tv_edit_title = (TextView) view.findViewById(R.id.add_record_tv_edit_title);
		add_record_et_edit_title = (EditText) view.findViewById(R.id.add_record_et_edit_title);

		add_record_bottom_rl_record = (RelativeLayout) view
				.findViewById(R.id.add_record_bottom_rl_record);
		add_record_bottom_tv_record = (TextView) view.findViewById(R.id.add_record_bottom_tv_record);
		add_record_bottom_tv_record_time = (TextView) view
				.findViewById(R.id.add_record_bottom_tv_record_time);
		add_record_bottom_tv_audition_totle_time = (TextView) view
				.findViewById(R.id.add_record_bottom_tv_audition_totle_time);
		add_record_bottom_ll_re_recording = (LinearLayout) view
				.findViewById(R.id.add_record_bottom_ll_re_recording);
		add_record_bottom_btn_re_recording = (Button) view
				.findViewById(R.id.add_record_bottom_btn_re_recording);
		add_record_bottom_ll_audition = (LinearLayout) view
				.findViewById(R.id.add_record_bottom_ll_audition);
		add_record_bottom_sb_audition = (SeekBar) view.findViewById(R.id.add_record_bottom_sb_audition);
		add_record_bottom_tv_audition_time = (TextView) view
				.findViewById(R.id.add_record_bottom_tv_audition_time);
		add_record_bottom_btn_beats = (Button) view.findViewById(R.id.add_record_bottom_btn_beats);
		add_record_bottom_btn_audition = (Button) view.findViewById(R.id.add_record_bottom_btn_audition);
		add_record_bottom_btn_upload = (Button) view.findViewById(R.id.add_record_bottom_btn_upload);
		add_record_bottom_rl_progress = (RelativeLayout) view
				.findViewById(R.id.add_record_bottom_rl_progress);
		add_record_bottom_pb_progress = (ProgressEx) view
				.findViewById(R.id.add_record_bottom_pb_progress);
		add_record_ll_add_bg_music = (LinearLayout) view
				.findViewById(R.id.add_record_ll_add_bg_music);

		original_pb = (ProgressBar) view.findViewById(R.id.original_pb);
		add_record_tv_add_bg_music = (TextView) view.findViewById(R.id.add_record_tv_add_bg_music);
		add_record_bottom_cb_is_public = (CheckBox) view.findViewById(R.id.add_record_bottom_cb_is_public);
		original_iv_no_resource = (ImageView) view.findViewById(R.id.original_iv_no_resource);
		// Looked up in the activity's hierarchy rather than this fragment's view, so the activity
		// layout must contain it. One image serves both first-time hints.
		add_record_iv_first = (ImageView) getActivity().findViewById(R.id.add_record_iv_first);

		add_record_ll_add_bg_music.setOnClickListener(this);
		original_btn_add_record.setOnClickListener(this);
		add_record_bottom_rl_record.setOnClickListener(this);
		add_record_bottom_btn_re_recording.setOnClickListener(this);
		add_record_bottom_btn_beats.setOnClickListener(this);
		add_record_bottom_btn_audition.setOnClickListener(this);
		add_record_bottom_btn_upload.setOnClickListener(this);
		add_record_iv_first.setOnClickListener(this);
		add_record_iv_first.setVisibility(View.GONE);

		preferences = getActivity().getSharedPreferences("isFirst",	Context.MODE_PRIVATE);

		// 获取屏幕的宽和高
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		view.setMinimumHeight(height);

		// Until the first page arrives only the spinner shows; onStart repeats this and also hides
		// the empty-result image.
		original_pb.setVisibility(View.VISIBLE);
		original_lay_add_record.setVisibility(View.GONE);
		original_btn_add_record.setVisibility(View.GONE);
		original_ll_list.setVisibility(View.GONE);
		page = 1;

		// Initial load of page 1 for the current user. On success it replaces dataBeans and the
		// adapter; on a JSONException it shows the no-resource image and keeps the add button
		// visible.
		String url = UrlUtil.getOriginalList(UserInfoManager.UserId, page);
		JikerRestClient.get(url, context, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(context, "服务器异常：" + arg1, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onStart() {
				original_pb.setVisibility(View.VISIBLE);
				original_lay_add_record.setVisibility(View.GONE);
				original_btn_add_record.setVisibility(View.GONE);
				original_ll_list.setVisibility(View.GONE);
				original_iv_no_resource.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(String arg0) {
				try {
					resultParser = new ResultParser();
					dataBeans = resultParser.parseJSON(arg0);
					originalListAdapter = new OriginalListAdapter(context, dataBeans);
					original_lv_list.setAdapter(originalListAdapter);

					original_pb.setVisibility(View.GONE);
					original_lay_add_record.setVisibility(View.GONE);
					original_btn_add_record.setVisibility(View.VISIBLE);
					original_ll_list.setVisibility(View.VISIBLE);
					original_iv_no_resource.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					original_pb.setVisibility(View.GONE);
					original_lay_add_record.setVisibility(View.GONE);
					original_btn_add_record.setVisibility(View.VISIBLE);
					original_ll_list.setVisibility(View.GONE);
					original_iv_no_resource.setVisibility(View.VISIBLE);
				}
			}
		});

		// Swaps the title label's left icon on focus change: the 'normal' drawable while focused,
		// the 'pressed' one otherwise.
		add_record_et_edit_title
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean has) {
						if (has) {
							Drawable leftDrawable = getResources().getDrawable(R.drawable.edit_left_drawable_normal);
							leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
									leftDrawable.getMinimumHeight());
							add_record_tv_edit_title.setCompoundDrawables(leftDrawable, null,
									null, null);
						} else {
							Drawable leftDrawable = getResources().getDrawable(R.drawable.edit_left_drawable_pressed);
							leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
									leftDrawable.getMinimumHeight());
							add_record_tv_edit_title.setCompoundDrawables(leftDrawable, null,
									null, null);
						}
					}
				});

		// onClick makes the title field unfocusable, and touching it restores focusability and
		// focus. Returning false lets the EditText still handle the touch.
		add_record_et_edit_title.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent arg1) {
				add_record_et_edit_title.setFocusable(true);
				add_record_et_edit_title.setFocusableInTouchMode(true);
				add_record_et_edit_title.requestFocus();
				return false;
			}
		});

		// The position indexes straight into dataBeans, so that list must match the adapter's
		// contents.
		original_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataBean dataBean = dataBeans.get(position);

				Intent intent = new Intent();
				intent.putExtra("b_custom", true);
				intent.putExtra("commentId", String.valueOf(dataBean.getCommentId()));
				intent.setClass(context, OrderActivity.class);
				startActivity(intent);
			}
		});

		original_p2rv_list.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				// Header refresh waits 1000 ms, then reloads page 1 and replaces the whole list.
				// The refresh indicator closes on failure, and in finally after any response.
				original_p2rv_list.postDelayed(new Runnable() {
					public void run() {
						page = 1;
						String url = UrlUtil.getOriginalList(UserInfoManager.UserId, page);
						JikerRestClient.get(url, context, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Toast.makeText(context, "服务器异常：" + arg1,
										Toast.LENGTH_SHORT).show();
								original_p2rv_list.onHeaderRefreshComplete();
							}
							@Override
							public void onSuccess(String arg0) {
								try {
									resultParser = new ResultParser();
									dataBeans = resultParser.parseJSON(arg0);
									originalListAdapter = new OriginalListAdapter(context,
											dataBeans);
									original_lv_list.setAdapter(originalListAdapter);
									original_btn_add_record.setVisibility(View.VISIBLE);
									original_ll_list.setVisibility(View.VISIBLE);

								} catch (JSONException e) {
									e.printStackTrace();
									original_btn_add_record.setVisibility(View.VISIBLE);
									original_iv_no_resource.setVisibility(View.VISIBLE);
								} finally {
									original_p2rv_list.onHeaderRefreshComplete();
								}
							}
						});
					}
				}, 1000);
			}

			// page advances before the delayed request, so the runnable reads the new value.
			public void onFooterRefresh(PullToRefreshView view) {
				page += 1;
				original_p2rv_list.postDelayed(new Runnable() {
					public void run() {
						String url = UrlUtil.getOriginalList(UserInfoManager.UserId, page);
						JikerRestClient.get(url, context, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Toast.makeText(context, "服务器异常：" + arg1,
										Toast.LENGTH_SHORT).show();
								original_p2rv_list.onFooterRefreshComplete();
							}
							@Override
							public void onSuccess(String arg0) {
								System.out.println(arg0);
								try {
									// The response's 'count' decides whether anything is appended;
									// with 0 nothing is added, but the adapter is still notified
									// and the list scrolls.
									JSONObject json = new JSONObject(arg0);
									int count = json.getInt("count");
									System.out.println(count);

									if (dataBeans == null) {
										dataBeans = new ArrayList<DataBean>();
									}

									if (count > 0) {
										resultParser = new ResultParser();
										dataBeans.addAll(resultParser.parseJSON(arg0));
										System.out.println(dataBeans.size());
									}

									if (originalListAdapter == null) {
										originalListAdapter = new OriginalListAdapter(context,
												dataBeans);
										original_lv_list.setAdapter(originalListAdapter);
									} else {
										originalListAdapter.notifyDataSetChanged();
									}
									// Scrolls to the first row of the newly loaded page: page 3
									// gives (3 - 1) * 25 = 50.
									original_lv_list.smoothScrollToPosition((page - 1) * 25);
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									original_p2rv_list.onFooterRefreshComplete();
								}
							}
						});
					}
				}, 1000);
			}
		});

		original_lv_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// final so the OK handler can remove this exact bean once the server
						// confirms.
						final DataBean dataBean = dataBeans.get(position);
						final AlertDialog dlg = new AlertDialog.Builder(context).create();
						dlg.show();

						Window window = dlg.getWindow();
						window.setContentView(R.layout.alertdialog_style);
						// Dialog width is four fifths of the screen, so 1080 px gives 864 px.
						window.setLayout((4 * width) / 5, window.getAttributes().height);

						Button ok = (Button) window.findViewById(R.id.original_btn_ok);
						Button cancel = (Button) window.findViewById(R.id.original_btn_cancel);

						ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Delete endpoint built from the main server URL and port; the
								// JSON body carries the user, comment id and comment type.
								String url = DataManager.MainServerUrl + ":" + Constants.port + "/"
										+ "CustomAct" + "/"
										+ "DeleteComment";

								DelOriginalBean delOriginalBean = new DelOriginalBean();
								delOriginalBean.setCommand("GetCustomList");
								delOriginalBean.setEvent("DeleteComment");
								// QID is the current time of day to the millisecond, such as
								// '14:03:07.250'.
								SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
								Date curDate = new Date(System.currentTimeMillis());
								delOriginalBean.setQID(formatter.format(curDate));
								delOriginalBean.setUserId(UserInfoManager.UserId);
								delOriginalBean.setType(dataBean.getCommentType());
								delOriginalBean.setCommentId(dataBean.getCommentId());

								Gson gson = new Gson();
								try {
									System.out.println(gson.toJson(delOriginalBean));
									HttpEntity entity = new StringEntity(gson
											.toJson(delOriginalBean), "utf-8");
									System.out.println(url);
									JikerRestClient.post(url, entity,  context,
														Constants.CONTENT_TYPE,
														new AsyncHttpResponseHandler() {
										@Override
										public void onFailure(Throwable arg0, String arg1) {
											Toast.makeText(context, "服务器异常：" + arg1,
													Toast.LENGTH_SHORT).show();
										}
										@Override
										public void onSuccess(String arg0) {
											try {
												JSONObject json = new JSONObject(arg0);
												// Only a true Success removes the bean and refreshes
												// the adapter; a false value just closes the dialog
												// in finally.
												boolean Success = json.getBoolean("Success");
												if (Success) {
													dataBeans.remove(dataBean);
													if (Success) {
														if (originalListAdapter != null) {
															originalListAdapter.notifyDataSetChanged();
														}
													} else {
														Toast
																.makeText(context, "删除失败",
																		Toast.LENGTH_SHORT)
																.show();
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
												Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
											} finally {
												// The dialog closes whatever the response held,
												// including unparsable JSON.
												dlg.cancel();
											}
										}
									});
								} catch (UnsupportedCharsetException e) {
									dlg.cancel();
									e.printStackTrace();
								}
							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
							}
						});
						return true;
					}
				});

		// On release the seek listener moves the audition player to the dragged position.
		add_record_bottom_sb_audition.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// SoundTouchClient and Player both post to myHandler, so their updates reach the views
		// through it.
		soundTouchClient = new SoundTouchClient(myHandler);
		recordingThread = new RecordingThread();
		return view;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Any click makes the title field drop focus; the touch listener restores it.
		add_record_et_edit_title.setFocusable(false);
		// One Intent serves whichever case starts an activity.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.original_btn_add_record: {
			original_pb.setVisibility(View.GONE);
			original_ll_list.setVisibility(View.GONE);
			original_btn_add_record.setVisibility(View.GONE);
			original_lay_add_record.setVisibility(View.VISIBLE);

			// The first-time hint shows on every entry until tapping it clears add_record_first.
			if (preferences.getBoolean("add_record_first", true)) {
				add_record_iv_first.setVisibility(View.VISIBLE);
				add_record_iv_first
						.setImageBitmap(Utils.zoomImg(Constants.ADD_VOICE_FIRST_IV_PATH));
			}

			RecordUI();
			resetRecordState();
			break;
		}

		// Both hints share this image. If add_record_first is still true, the tap clears that
		// flag; otherwise it clears recorded_first. So if the add-record hint was never tapped,
		// tapping the recorded hint clears add_record_first and leaves recorded_first set.
		case R.id.add_record_iv_first: {
			add_record_iv_first.setVisibility(View.GONE);
			SharedPreferences.Editor editor = preferences.edit();
			if (preferences.getBoolean("add_record_first", true)) {
				editor.putBoolean("add_record_first", false);
			} else {
				editor.putBoolean("recorded_first", false);
			}
			editor.commit();
			break;
		}
		case R.id.add_record_ll_add_bg_music: {
			// Music can't change mid-recording; SelectBgMusicActivity answers through
			// onActivityResult with result code 30.
			if (isRecording) {
				Toast.makeText(getActivity(), "请先停止录制，再选择背景音乐", Toast.LENGTH_SHORT).show();
			} else {
				intent.setClass(context, SelectBgMusicActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		}
		case R.id.add_record_bottom_rl_record://录制
				try {
					// While an upload runs, taps on the record area are ignored.
					if(UpLoadManager.b_isRun) return;
					switch (state) {
					case RECORDING: //开始录制
						// Background music plays only when a non-empty path was picked; the same
						// check guards its release on stop.
						if (musicExBean != null && musicExBean.getPath() != null && !musicExBean.getPath().equals("")) {
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(musicExBean.getPath());
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
						isRecording = true;
						
						tot_time = 0;
						add_record_bottom_tv_record_time.setText("00:00");
						FilePath = "";
						RecordingUI();
						File destDir = new File(Constants.recordingPath);
						if (!destDir.exists()) {
							destDir.mkdirs();
						}

						// Each take is named by the current millisecond timestamp, and path joins
						// it to the recording folder.
						name = System.currentTimeMillis() + ".amr";
						path = Constants.recordingPath + name;
						soundTouchClient.start();
						UpdateUiTimer();
						// Returning here skips the stop block below, and the next tap takes the
						// RECORDED branch.
						state = RECORDED;
						return;

					case RECORDED://停止录制
						if (preferences.getBoolean("recorded_first", true)) {
							add_record_iv_first.setVisibility(View.VISIBLE);
							add_record_iv_first
									.setImageBitmap(Utils.zoomImg(Constants.RECORDED_FIRST_IV_PATH));
						}

						// After the inner switch's break, control goes on to the stop block.
						isRecording = false;
						if (musicExBean != null && musicExBean.getPath() != null && !musicExBean.getPath().equals("")) {
							mediaPlayer.pause();
							mediaPlayer.release();
						}
						
						StopUpdateUiTimer();
						break;

					default:
						return;
					}
				} catch (Exception e) {
					// Any exception while starting or stopping resets the record UI and state;
					// this break leaves the outer switch, so the stop block is skipped.
					RecordUI();
					state = RECORDING;
					break;
				}
				
				// Reached only from RECORDED. It stops capture, pauses one second on the calling
				// thread, reads the finished file's size, then shows the re-record layout and
				// re-arms the record tap. Exceptions here are ignored.
				try {
					soundTouchClient.stop();
					new Thread();
					Thread.sleep(1000);

					FilePath = Constants.recordingPath + name;
					fileSize = FileClass.GetFileSize(FilePath);
					fileSizeStr = DataManager.GetByteStr(fileSize);
					RecordedUI();
					state = RECORDING;
					// An outside listener, if one is set, gets what 2 once the file is in place.
					if (Outhandler != null) {
						Message msg = new Message();
						msg.what = 2;
						Outhandler.sendMessage(msg);
					}
				}catch (Exception e) {
				}
			break;

		case R.id.add_record_bottom_btn_re_recording:// 重录
			// Sets the pitch setting back to 0 semitones and restores the beats label. It then
			// deletes the recorded file and resets everything for a new take.
			beatsTitle = "魔音";
			Settings.SemiTones = 0;
			if (soundTouchClient != null) {
				soundTouchClient.convert();
			}
			add_record_bottom_btn_beats.setText(beatsTitle);
			FileClass.DelFile(path);
			path = "";
			RecordUI();
			FilePath = "";
			
			resetRecordState();
			break;

		case R.id.add_record_bottom_btn_beats:// 节拍
			// Going to BeatsActivity pauses audition and hides its controls; a result code of 40
			// brings back the new beats title.
			if (player != null) {
				player.pause();
			}
			add_record_bottom_ll_audition.setVisibility(View.GONE);
			add_record_bottom_rl_progress.setVisibility(View.GONE);
			add_record_bottom_btn_audition.setText("试听");
			intent.setClass(context, BeatsActivity.class);
			startActivityForResult(intent, 0);
			nextTapPlays = true;
			break;

		case R.id.add_record_bottom_btn_audition:// 暂停试听
			add_record_bottom_rl_progress.setVisibility(View.GONE);
			if (add_record_bottom_ll_audition.getVisibility() != View.VISIBLE) {
				add_record_bottom_ll_audition.setVisibility(View.VISIBLE);
			}
			// There are three cases on play. With no player yet, one is created, bound to the seek
			// bar and myHandler. A paused player resumes. Otherwise the file at path is loaded
			// again and played.
			if (nextTapPlays) {
				if (player == null) {
					player = new Player(add_record_bottom_sb_audition,myHandler);
					player.playUrl(path);
					player.play();
				} else {
					if (isPause) {
						System.out.println("暂停后继续");
						player.play();
					} else {
						player.playUrl(path);
						player.play();
						System.out.println("开始播放");
					}
				}
				isPause = false;
				add_record_bottom_btn_audition.setText("暂停");
				nextTapPlays = false;
			} else {
				if (player != null) {
					player.pause();
					isPause = true;
				}
				add_record_bottom_btn_audition.setText("继续");
				nextTapPlays = true;
			}
			break;

		case R.id.add_record_bottom_btn_upload:// 上传
			add_record_bottom_ll_audition.setVisibility(View.GONE);
			add_record_bottom_rl_progress.setVisibility(View.VISIBLE);
			add_record_bottom_btn_audition.setText("试听");
			// The upload button stays disabled until an error message or resetRecordState enables
			// it again.
			add_record_bottom_btn_upload.setClickable(false);
			add_record_bottom_btn_upload.setBackgroundColor(getResources().getColor(R.color.grey));
			nextTapPlays = true;
			uploadedFileCount = 0;
			// While an upload runs, this tap cancels it instead and zeroes the counters.
			if (!isUpload) {
				// CommentType starts at 0 and adds 1 for a recording and 2 for music, so a
				// recording plus music gives 3 with totalfile 2.
				CommentType = 0;
				nowupload = 0;
				if (!FilePath.equals("")) {
					totalfile++;
					CommentType++;
				}
				if (musicBean != null && !musicBean.getPath().equals("")) {
					totalfile++;
					CommentType += 2;
				}
				if (!FilePath.equals("")) {
					// The size label uses the file at path, while the progress percentage divides
					// by UpLoadManager.fileSize.
					uploadFileSize = new File(path).length();
					uploadFileSizeStr = Utils.getSize(uploadFileSize);
				}
				try {
					// The recording always goes first as Current 1, even when totalfile is 2; the
					// music follows from UpdateReceiver.
					nowupload = 1;
					JSONObject json = new JSONObject();
					json.put("Event", "CreateAct");
					json.put("Command", "CreateComment");
					json.put("UserId", UserInfoManager.UserId);
					json.put("CommentType", CommentType);
					json.put("Total", totalfile);
					json.put("Current", 1);
					// Description adds a public tag when the checkbox is set, marks recording-only
					// or recording-plus-music by totalfile, and appends the typed title.
					if (totalfile > 1) {
						if (add_record_bottom_cb_is_public.isChecked()) {
							json.put("Description", "[公开][录音+音乐："+ add_record_et_edit_title.getText()+ "]");							
						} else {
							json.put("Description", "[录音+音乐："+ add_record_et_edit_title.getText()+ "]");
						}
					} else {
						if (add_record_bottom_cb_is_public.isChecked()) {
							json.put("Description", "[公开][录音："+ add_record_et_edit_title.getText()+ "]");
						} else {
							json.put("Description", "[录音："+ add_record_et_edit_title.getText()+ "]");
						}
					}
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
					Date curDate = new Date(System.currentTimeMillis());
					json.put("QID", formatter.format(curDate));
					// Upload progress, errors and completions come back on myHandler.
					UpLoadManager.SetFileUpLoadManager(getActivity(),
							"http://media.example:8081/upload", path, json,
							myHandler); 
					new UpLoadManager().start();
					isUpload = true;
				} catch (Exception e) {
					
				}
			} else {
				uploadedFileCount = 0;
				isUpload = false;
				totalfile = 0;
				nowupload = 0;
				UpLoadManager.stopUpload();
			}
			break;
		}
	}

	/**
	 * Switches the record area to its recording look and shows the elapsed-time label.
	 */
	public void RecordingUI() {
		add_record_bottom_tv_record.setText("录制中");
		Drawable leftDrawable = getResources().getDrawable(R.drawable.recording_icon);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		add_record_bottom_tv_record.setCompoundDrawables(leftDrawable, null, null, null);
		add_record_bottom_tv_record_time.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the record area and shows the re-record layout once a take is saved.
	 */
	public void RecordedUI() {
		add_record_bottom_rl_record.setVisibility(View.GONE);
		add_record_bottom_ll_re_recording.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the record area to idle. It also sets state back to RECORDING and nextTapPlays to
	 * true, so callers get both resets.
	 */
	public void RecordUI() {
		add_record_bottom_tv_record.setText("录制");
		Drawable leftDrawable = getResources().getDrawable(R.drawable.record_icon);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		add_record_bottom_tv_record.setCompoundDrawables(leftDrawable, null, null, null);
		add_record_bottom_tv_record_time.setVisibility(View.GONE);
		
		add_record_bottom_rl_record.setVisibility(View.VISIBLE);
		add_record_bottom_ll_re_recording.setVisibility(View.GONE);
		add_record_bottom_ll_audition.setVisibility(View.GONE);
		state = RECORDING;
		add_record_bottom_rl_progress.setVisibility(View.GONE);
		add_record_bottom_btn_audition.setText("试听");
		nextTapPlays = true;
	}
	
	/**
	 * Starts a fixed-delay timer whose first tick comes after 1 s and then every 1 s; each tick
	 * posts what 0 to myHandler, which updates the label. mTimerTask guards it, so a second call
	 * while ticking does nothing.
	 */
	public void UpdateUiTimer() {
		if (this.mTimerTask == null) {
			this.mTimerTask = new TimerTask() {
				public void run() {
					try {
						if (myHandler != null) {
							Message msg = new Message();
							msg.what=0;
							myHandler.sendMessage(msg);
						}
					} catch (Exception e) {
					}
				}
			};
			this.mTimer = new Timer();
			this.mTimer.schedule(this.mTimerTask, 1000L, 1000L);
		}
	}

	/**
	 * Repeats cancel until it returns true, then ends the Timer's thread and nulls both so
	 * UpdateUiTimer can start fresh. Nothing happens when no task exists.
	 */
	public void StopUpdateUiTimer() {
		if (this.mTimerTask != null) {
			while (!this.mTimerTask.cancel())
				;
			this.mTimer.cancel();
			this.mTimerTask = null;
			this.mTimer = null;
			System.gc();
		}
	}
	
	/**
	 * Stops the audio record held by recordingThread and the background music, detaches Outhandler
	 * and the sound client, and halts the timer.
	 */
	public void Release() {
		if (recordingThread.audioRecord != null){
			try{
				recordingThread.audioRecord.stop();
			}catch (Exception e) {
			}
		}
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
		Outhandler = null;
		soundTouchClient = null;
		StopUpdateUiTimer();
	}
	
	/**
	 * Created with the fragment, so messages run on that thread's looper. what 0 is a timer tick,
	 * and 1 updates the audition times. 2 also moves the seek bar and resets the play label.
	 * Upload messages use FileUpLoad's constants.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (add_record_bottom_tv_record_time != null) {
					// Each tick adds one second, so after 65 ticks the label shows
					// getTimeStr(65000).
					tot_time++;
					add_record_bottom_tv_record_time
					.setText(DataManager.getTimeStr((tot_time) * 1000));
				}
			}
			if (msg.what == 1) {//播放进度
				PlayProgressBean data = (PlayProgressBean) msg.obj;
				add_record_bottom_tv_audition_time.setText(Utils
						.convertTimeStr(data.getCurrentPosition()));
				add_record_bottom_tv_audition_totle_time.setText(Utils
						.convertTimeStr(data.getDuration()));
			}
			if (msg.what == 2) {
				PlayProgressBean data = (PlayProgressBean) msg.obj;
				add_record_bottom_tv_audition_time.setText(Utils
						.convertTimeStr(data.getCurrentPosition()));
				add_record_bottom_tv_audition_totle_time.setText(Utils
						.convertTimeStr(data.getDuration()));
				add_record_bottom_sb_audition.setProgress(data.getCurrentPosition());
				add_record_bottom_btn_audition.setText("试听");
				nextTapPlays = true;
			}
			// Percentage of bytes sent: 512000 of 2048000 gives 25. The label shows
			// 'nowupload/totalfile' and the bytes sent against the total.
			if (msg.what == FileUpLoad.FileUpLoadProgress) {
				if (add_record_bottom_pb_progress != null) {
					long pos = (Long) msg.obj;
					int progress = Double.valueOf(
							(pos * 1.0 / UpLoadManager.fileSize) * 100)
							.intValue();
					add_record_bottom_pb_progress.SetProgress(progress,nowupload+"/"+ totalfile,DataManager.GetByteStr(pos)+"/" + uploadFileSizeStr);
				}
			} else if (msg.what == FileUpLoad.FileUpLoadError) {
				// 上传出错或被取消：恢复上传按钮和状态，可再次上传
				isUpload = false;
				totalfile = 0;
				nowupload = 0;
				add_record_bottom_btn_upload.setClickable(true);
				add_record_bottom_btn_upload.setBackgroundResource(R.drawable.original_btn);
			} else if (msg.what == FileUpLoad.FileUpLoadOk) {
				if (add_record_bottom_pb_progress != null) {
					uploadedFileCount++;
					if (totalfile == uploadedFileCount) {
						page = 1;
						String url = UrlUtil.getOriginalList(UserInfoManager.UserId, page);
						JikerRestClient.get(url, context, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Toast.makeText(context, "服务器异常：" + arg1, Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onStart() {
								original_pb.setVisibility(View.VISIBLE);
								original_lay_add_record.setVisibility(View.GONE);
								original_btn_add_record.setVisibility(View.GONE);
								original_ll_list.setVisibility(View.GONE);
								original_iv_no_resource.setVisibility(View.GONE);
							}
							@Override
							public void onSuccess(String arg0) {
								try {
									resultParser = new ResultParser();
									dataBeans = resultParser.parseJSON(arg0);
									originalListAdapter = new OriginalListAdapter(context, dataBeans);
									original_lv_list.setAdapter(originalListAdapter);

									original_pb.setVisibility(View.GONE);
									original_lay_add_record.setVisibility(View.GONE);
									original_btn_add_record.setVisibility(View.VISIBLE);
									original_ll_list.setVisibility(View.VISIBLE);
									original_iv_no_resource.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
									original_pb.setVisibility(View.GONE);
									original_lay_add_record.setVisibility(View.GONE);
									original_btn_add_record.setVisibility(View.VISIBLE);
									original_ll_list.setVisibility(View.GONE);
									original_iv_no_resource.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					// Each finished file also shows the message object's text as a toast.
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Keeps the last reported progress and seeks once, when the drag ends.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			this.progress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Relies on player having been created by the audition button.
			player.mediaPlayer.seekTo(progress);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 30 carries a 'musicBean' extra, and both music fields then point at it. The
		// label shows its name, or the default text when the trimmed path is empty.
		if (30 == resultCode) {
			musicExBean = (MusicBean) data.getSerializableExtra("musicBean");
			musicBean = musicExBean; // 背景音乐在录音之后上传

			if ("".equals(musicExBean.getPath().trim())) {
				add_record_tv_add_bg_music.setText("添加背景音乐");
				add_record_tv_add_bg_music.setTextColor(getResources().getColor(R.color.original_txt_color));
			} else {
				add_record_tv_add_bg_music.setText("[背景音乐：" + musicExBean.getName()
						+ "]");
				add_record_tv_add_bg_music.setTextColor(getResources().getColor(R.color.original_pressed_red));
			}
		}
		// Result code 40 carries the chosen beats title in 'title'.
		if (40 == resultCode) {
			beatsTitle = data.getStringExtra("title");

			add_record_bottom_btn_beats.setText(beatsTitle);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles 'CreateAct' broadcasts that carry a JSON 'Data' extra, and only when music was
	 * selected. NextFile starts the music upload as Current 2, with the same CommentType and
	 * Total. A CreateComment reply either broadcasts 'CustomAct' with UpDateCustomList or, on
	 * failure, clears the upload counters. Parse errors are ignored.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (musicBean != null) {
				if (intent.hasExtra("Data")) {
					String _msg = intent.getStringExtra("Data");
					try {
						JSONObject _data = new JSONObject(_msg);
						String Command = _data.getString("Command");
						if (Command.equals("NextFile")) {
							// From here the size label describes the music file.
							uploadFileSize = new File(musicBean.getPath()).length();
							uploadFileSizeStr = Utils.getSize(uploadFileSize);
							nowupload = 2;
							JSONObject json = new JSONObject();
							json.put("Event", "CreateAct");
							json.put("Command", "CreateComment");
							json.put("UserId", UserInfoManager.UserId);
							json.put("CommentType", CommentType);
							json.put("Total", totalfile);
							json.put("Current", 2);
							if (totalfile > 1) {
								if (add_record_bottom_cb_is_public.isChecked()) {
									json.put("Description", "[公开][录音+音乐："+ add_record_et_edit_title.getText()+ "]");
								} else {
									json.put("Description", "[录音+音乐："+ add_record_et_edit_title.getText()+ "]");
								}
							} else {
								if (add_record_bottom_cb_is_public.isChecked()) {
									json.put("Description", "[公开][录音："+ add_record_et_edit_title.getText()+ "]");
								} else {
									json.put("Description", "[录音："+ add_record_et_edit_title.getText()+ "]");
								}
							}
							SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
							Date curDate = new Date(System.currentTimeMillis());
							json.put("QID", formatter.format(curDate));

							UpLoadManager.SetFileUpLoadManager(context, "http://media.example:8081/upload",musicBean.getPath(), json, 
																myHandler);
							new UpLoadManager().start();
							isUpload = true;

						}else if (Command.equals("CreateComment")) {
							boolean succ = _data.getBoolean("Success");
							if (succ) {
								Intent msg = new Intent("CustomAct");
								msg.putExtra("Event", "UpDateCustomList");
								context.sendBroadcast(msg);
								System.out.println("上传成功");
							} else {
								isUpload = false;
								totalfile = 0;
								nowupload = 0;
								System.out.println("上传失败");
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Refreshes page 1 on return only while the list is showing, so the record screen is left
	 * alone; failures are silent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (original_ll_list.getVisibility() == View.VISIBLE) {
			page = 1;
			String url = UrlUtil.getOriginalList(UserInfoManager.UserId, page);
			JikerRestClient.get(url, context, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
				}
				@Override
				public void onSuccess(String arg0) {
					try {
						resultParser = new ResultParser();
						dataBeans = resultParser.parseJSON(arg0);
						originalListAdapter = new OriginalListAdapter(context, dataBeans);
						original_lv_list.setAdapter(originalListAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
