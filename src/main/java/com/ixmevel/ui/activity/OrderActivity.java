/*
 * Shows the detail screen for one audio item, where the user can play its audio, send a
 * reservation for chosen phone numbers with a chosen delay, collect it, or share it to WeChat.
 * onCreate fetches the item's detail JSON on a worker thread and posts message 100 or 101 to the
 * handler, which on success runs initView and then setData on the main thread. Playback state is
 * shared between onClick and the handler through player, nextTapPlays and the static isPause. The
 * reservation and collection requests run in async tasks, and the collection task's result updates
 * the collect button.
 */
package com.ixmevel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.ixmevel.R;
import com.ixmevel.service.AsyncTaskForOrder;
import com.ixmevel.service.Get;
import com.ixmevel.ui.adapter.GroupAdapter;
import com.ixmevel.ui.adapter.SelectPicPopupWindow;
import com.ixmevel.ui.customview.KeyboardListenRelativeLayout;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.HostClass;
import com.ixmevel.util.Log;
import com.ixmevel.util.Player;
import com.ixmevel.util.ToastUtils;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;
import com.ixmevel.wxapi.WXEntryActivity;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The handler below is an anonymous inner Handler that keeps an implicit reference to the
 * activity, which is what this lint suppression covers.
 */
@SuppressLint("HandlerLeak")
/**
 * 预约购买页
 */
public class OrderActivity extends Activity implements OnClickListener {

    private Button btn_back;

    /**
     * True while the description is clamped to MAX lines; the load-more row flips it on each tap.
     */
    private boolean isFolded = true;
    /**
     * Number of description lines shown while folded.
     */
    private final int MAX = 3;
    /**
     * Full line count of the description, captured once on the first pre-draw and used as the
     * limit when unfolding.
     */
    private int maxLines;

    private ScrollView scrollview1;
    private TextView tv_title, tv_desc, tv_cost, tv_starttime, tv_endtime;
    private RelativeLayout order_rl_loadmore;
    private TextView tv_oc;
    private ImageView img_oc;
    private EditText edit_phone;
    private Button btn_player;
    private ImageView img_circle;
    private Button btn_order;
    private SeekBar order_seekBar;
    private RelativeLayout rl_loading, rl_selecttime;
    private TextView tv_selecttime;
    private Button btn_sphone;
    private Button btn_collect;
    /**
     * True when the next tap on the play button should start or resume playback, and false while
     * audio is playing; message 2 sets it back to true.
     */
    private boolean nextTapPlays = true;
    /**
     * Created lazily on the first play tap; onDestroy stops it and drops the reference.
     */
    private Player player;
    /**
     * item默认选择哪一个
     */
    public int selectposition = 0;

    private PopupWindow popupWindow;
    private View view;
    private WindowManager windowManager;

    private List<String> groups;
    private GroupAdapter groupAdapter;
    /**
     * Pending grid choice inside the delay popup; it is copied to selectposition only when OK is
     * tapped. Because it is static, every instance of this screen shares it.
     */
    public static int sp = 0;

    private Animation animation;
    /**
     * Set after a pause so the next play tap resumes without reloading the URL. Because it is
     * static, the value outlives this instance and is shared with any other instance.
     */
    public static boolean isPause;
    /**
     * Comes from the b_custom extra. false maps to 0 in every request and shows the duration
     * labels, while true maps to 1 and hides them.
     */
    private boolean type;
    private String commentId, title, description, cost, audioUrl, iscollection, duration;
    /**
     * Written by the fetch thread before message 100 is sent, and read by setData on the main
     * thread after that message arrives.
     */
    private JSONObject jsonObject;

    /**
     * wx API
     */
    private IWXAPI wx_api;

    /**
     * 分享按钮
     */
    private SelectPicPopupWindow menuWindow;

    /**
     * The pre-draw listener stays registered and fires before every frame, so this flag limits the
     * line-count capture to the first frame.
     */
    private boolean lineCountCaptured;
    /**
     * Makes the scroll-to-bottom happen once per keyboard appearance; the hide event clears it.
     */
    private boolean scrolledForKeyboard;
    private KeyboardListenRelativeLayout mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order);
        //获取网络连接管理对象
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The check below only shows
        // a toast and does not stop the detail fetch.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        //判断是否有可用网络
        if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
            // 网络不可用
            ToastUtils.show(OrderActivity.this, "您的网络不正常，请检查网络");
        }
        btn_back = (Button) this.findViewById(R.id.btn_left);
        btn_back.setBackgroundResource(R.drawable.button_return_back);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderActivity.this.finish();
            }
        });

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        wx_api.registerApp("YOUR_WECHAT_APP_ID");
        // Used by showWindow to size the delay popup to the full display.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // commentId and b_custom select the item to load; commentId is later replaced by the
            // server's value in setData.
            commentId = intent.getStringExtra("commentId");
            type = intent.getBooleanExtra("b_custom",
                    false);
            // Network I/O runs off the main thread. The parsed result goes to jsonObject, and
            // message 100 hands control back to the handler. On any exception, or an empty body,
            // message 101 is sent instead, so initView and setData do not run.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The query carries the item id, the type as 0 or 1, and the static user
                        // id from UserInfoManager.
                        BufferedReader data = Get
                                .getData("http://api.service.example:7456/App_Service/CommentListId?commentId="
                                        + commentId
                                        + "&type="
                                        + (type == false ? 0 : 1) + "&userid=" + UserInfoManager.UserId);
                        String str_data = Utils.bufferedReader2String(data);
                        System.out.println("Str_data====" + str_data);
                        jsonObject = JSON.parseObject(str_data);
                        Message msg = new Message();
                        msg.what = jsonObject != null ? 100 : 101;
                        handler.sendMessage(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers network, read and parse failures alike, so the screen closes with
                        // a failure toast instead of staying on the loading overlay.
                        handler.sendEmptyMessage(101);
                    }
                }
            }).start();

        } else {
            ToastUtils.show(OrderActivity.this, "无网络连接");
        }
    }

    /**
     * Binds views and listeners. It runs only after the detail has loaded, so none of these
     * controls react before then.
     */
    private void initView() {
        // 动画属性
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear interpolator keeps the speed constant, so no easing shows where one turn joins
        // the next.
        animation.setInterpolator(new LinearInterpolator());
        // The disc turns once every 1000 ms until clearAnimation is called.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);


        // Each tap builds a new share popup and keeps it in menuWindow, so itemsOnClick can
        // dismiss the one currently shown.
        Button btn_share = (Button) findViewById(R.id.order_share_img);
        btn_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuWindow = new SelectPicPopupWindow(OrderActivity.this,
                        itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation((View) OrderActivity.this.findViewById(R.id.order_act), // 要显示的view
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });

        scrollview1 = (ScrollView) this.findViewById(R.id.scrollView1);
        tv_title = (TextView) this.findViewById(R.id.order_tv_title);
        tv_desc = (TextView) this.findViewById(R.id.order_tv_desc);
        tv_cost = (TextView) this.findViewById(R.id.order_tv_cost);
        tv_starttime = (TextView) this.findViewById(R.id.order_tv_starttime);
        tv_endtime = (TextView) this.findViewById(R.id.order_tv_endtime);
        order_rl_loadmore = (RelativeLayout) this
                .findViewById(R.id.order_rl_loadmore);
        tv_oc = (TextView) this.findViewById(R.id.order_tv_oc);
        img_oc = (ImageView) this.findViewById(R.id.order_img_oc);
        edit_phone = (EditText) this.findViewById(R.id.order_edit_phone);
        btn_player = (Button) this.findViewById(R.id.order_btn_palyer);
        img_circle = (ImageView) this.findViewById(R.id.order_img_circle);
        btn_order = (Button) this.findViewById(R.id.order_btn_order);
        order_seekBar = (SeekBar) this.findViewById(R.id.order_seekBar);
        rl_loading = (RelativeLayout) this.findViewById(R.id.rl_loading);
        // The seek bar stays inert until playback starts. The play paths in onClick enable it, and
        // message 2 disables it again.
        order_seekBar.setEnabled(false);
        order_seekBar.setClickable(false);
        order_seekBar.setSelected(false);
        order_seekBar.setFocusable(false);
        btn_sphone = (Button) this.findViewById(R.id.order_btn_sphone);
        rl_selecttime = (RelativeLayout) this
                .findViewById(R.id.order_rl_selecttime);
        tv_selecttime = (TextView) this.findViewById(R.id.order_tv_selecttime);
        btn_collect = (Button) this.findViewById(R.id.order_collect_img);
        // The listener caches the latest progress and seeks only when the finger is lifted.
        order_seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // 首次绘制时记录描述的总行数，然后折叠为MAX行
        ViewTreeObserver viewTreeObserver = tv_desc.getViewTreeObserver();
        viewTreeObserver
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // initView and setData run in the same message, so the first pre-draw sees
                        // the description already set but not yet clamped. For example, a 7-line
                        // text gives maxLines 7, and only 3 lines are then shown.
                        if (!lineCountCaptured) {
                            maxLines = tv_desc.getLineCount();
                            tv_desc.setMaxLines(MAX);
                            lineCountCaptured = true;
                        }
                        // Returning true lets the frame draw; false would cancel it.
                        return true;
                    }
                });

        // 绑定监听器
        order_rl_loadmore.setOnClickListener(this);
        btn_player.setOnClickListener(this);
        btn_order.setOnClickListener(this);
        btn_sphone.setOnClickListener(this);
        rl_selecttime.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        mainView = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
        mainView.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: // 软键盘弹出
                        // Scrolls to the bottom so the phone field stays visible above the
                        // keyboard. fullScroll can move focus, so focus is cleared and then put
                        // back on the phone field.
                        if (!scrolledForKeyboard) {
                            scrollview1.fullScroll(scrollview1.FOCUS_DOWN); // 滚动到底
                            scrollview1.clearFocus();
                            scrolledForKeyboard = true;
                        }
                        edit_phone.requestFocus();
                        break;
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: // 软键盘隐藏
                        // Clearing the flag lets the next keyboard appearance scroll again.
                        scrolledForKeyboard = false;
                        break;
                }
            }
        });
    }

    /**
     * Runs on the main thread. Message 2 resets the player controls to the idle state so the next
     * tap starts playback again. Message 100 means the detail JSON is ready; 101 that it could not
     * be had, so the screen tells so and closes.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                img_circle.clearAnimation();
                order_seekBar.setProgress(0);
                order_seekBar.setThumbOffset(0);
                order_seekBar.setEnabled(false);
                order_seekBar.setClickable(false);
                order_seekBar.setSelected(false);
                order_seekBar.setFocusable(false);
                btn_player.setBackgroundResource(R.drawable.player_start);
                nextTapPlays = true;
            } else if (msg.what == 100) {
                // initView must run first, because setData writes into the views that initView
                // looks up.
                initView();
                setData();
            } else if (msg.what == 101) {
                ToastUtils.show(OrderActivity.this, "加载失败，请稍后再试");
                finish();
            }
        }
    };

    /**
     * Copies the detail fields and fills the screen. The commentId read here is the one later used
     * by the collect, reserve and share actions.
     */
    private void setData() {
        title = jsonObject.getString("title");
        description = jsonObject.getString("description");
        audioUrl = jsonObject.getString("audioUrl");
        cost = jsonObject.getString("cost");
        commentId = jsonObject.getString("commentId");
        iscollection = jsonObject.getString("iscollection");
        // duration is read only for non-custom items, because custom items hide the time labels.
        if (!type) {
            duration = jsonObject.getString("duration");
        }

        tv_title.setText(title);
        tv_cost.setText("本条 " + cost + "积分/条");
        tv_desc.setText(description);
        if (!type) {
            tv_starttime.setText("00:00");
            tv_endtime.setText(num2time(duration));
        } else {
            tv_starttime.setVisibility(View.GONE);
            tv_endtime.setVisibility(View.GONE);

        }
        // A value of "1" puts the button into the same collected state that a successful
        // collection sets: a fixed label, no clicks, and the pressed icon.
        if (iscollection.equals("1")) {
            btn_collect.setText("已收藏");
            btn_collect.setClickable(false);
            // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
            // to the drawable's minimum size first or the icon would not show.
            Drawable collectedIcon = getResources().getDrawable(
                    R.drawable.collect_press);
            collectedIcon.setBounds(0, 0, collectedIcon.getMinimumWidth(),
                    collectedIcon.getMinimumHeight());
            btn_collect.setCompoundDrawables(collectedIcon, null, null, null);
        }

        // The loading overlay is hidden only after all fields are filled.
        rl_loading.setVisibility(View.GONE);
    }

    /**
     * Turns a seconds string into mm:ss, padding each part to two digits. For example, "125" gives
     * 125/60 = 2 and 125%60 = 5, so the result is "02:05". Minutes are not folded into hours, so
     * "3725" gives "62:05". Non-numeric text throws NumberFormatException.
     */
    private String num2time(String num) {
        int totalSeconds = Integer.parseInt(num);
        String min, sec;
        if (String.valueOf(totalSeconds / 60).length() < 2) {
            min = "0" + ((totalSeconds) / 60);
        } else {
            min = String.valueOf(totalSeconds / 60);
        }
        if (String.valueOf(totalSeconds % 60).length() < 2) {
            sec = "0" + ((totalSeconds) % 60);
        } else {
            sec = String.valueOf(totalSeconds % 60);
        }
        return min + ":" + sec;
    }

    /**
     * Caches every progress change, including changes the Player makes, and passes the last value
     * to seekTo unchanged. The bar's scale must therefore match the player's position units.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar is enabled only on the play paths, and each of them has a Player by that
            // point, so player is set whenever a drag ends.
            player.mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Counts the user as logged in when the id stored in preferences is non-empty. The requests
     * themselves send the static UserInfoManager.UserId.
     */
    private boolean isUserLogin() {
        UserInfoManager uim = new UserInfoManager(getApplicationContext());
        String id = uim.getUserIdInSP();
        return "".equals(id) ? false : true;
    }

    /**
     * Dispatches on the id of the clicked view; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn_palyer:
                if (Utils.checkConnection(OrderActivity.this)) {
                    // There are three start paths. The first tap creates the Player, loads the URL
                    // and plays. A tap after a pause resumes without reloading. Any other start,
                    // such as after message 2 has reset the controls, loads the URL again before
                    // playing.
                    if (nextTapPlays) {
                        if (player == null) {
                            player = new Player(order_seekBar, handler);
                            player.playUrl(audioUrl);
                            order_seekBar.setEnabled(true);
                            order_seekBar.setClickable(true);
                            order_seekBar.setSelected(true);
                            order_seekBar.setFocusable(true);
                            order_seekBar.setThumbOffset(0);
                            btn_player
                                    .setBackgroundResource(R.drawable.player_pause);
                            player.play();
                        } else {
                            if (isPause) {
                                order_seekBar.setEnabled(true);
                                order_seekBar.setClickable(true);
                                order_seekBar.setSelected(true);
                                order_seekBar.setFocusable(true);
                                order_seekBar.setThumbOffset(0);
                                img_circle.startAnimation(animation);
                                btn_player
                                        .setBackgroundResource(R.drawable.player_pause);
                                player.play();

                            } else {
                                order_seekBar.setEnabled(true);
                                order_seekBar.setClickable(true);
                                order_seekBar.setSelected(true);
                                order_seekBar.setFocusable(true);
                                player.playUrl(audioUrl);
                                order_seekBar.setThumbOffset(0);
                                img_circle.startAnimation(animation);
                                btn_player
                                        .setBackgroundResource(R.drawable.player_pause);
                                player.play();
                            }
                        }
                        img_circle.startAnimation(animation);
                        // Clearing isPause makes a later start that does not follow a pause reload
                        // the URL.
                        isPause = false;
                        nextTapPlays = false;
                    } else {
                        // nextTapPlays returns to true even when no Player exists, so the next tap
                        // goes down the start path.
                        if (player != null) {
                            player.pause();
                            img_circle.clearAnimation();
                            btn_player
                                    .setBackgroundResource(R.drawable.player_start);
                            isPause = true;
                        }
                        nextTapPlays = true;
                    }
                } else {
                    ToastUtils.show(OrderActivity.this, "无网络连接");
                }
                break;
            case R.id.order_rl_loadmore:
                // Switches between the full captured line count and MAX lines, and swaps the row's
                // label and icon to match.
                if (isFolded) {
                    tv_desc.setMaxLines(maxLines);
                    tv_oc.setText("收起");

                    img_oc.setBackgroundResource(R.drawable.order_c);
                    isFolded = !isFolded;
                } else {
                    tv_desc.setMaxLines(MAX);
                    tv_oc.setText("展开");

                    img_oc.setBackgroundResource(R.drawable.order_o);
                    isFolded = !isFolded;
                }
                break;
            case R.id.order_btn_sphone:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ContectSelect.class);
                // Opens the contact picker with request code 0; onActivityResult writes the pick
                // into the phone field's text and tag.
                startActivityForResult(intent, 0);
                break;
            case R.id.order_rl_selecttime:
                showWindow(v);
                break;
            case R.id.order_collect_img:
                if (isUserLogin()) {
                    // DataManager.WebList is reset to a single HostClass entry, holding the
                    // collection host and port 7456, before the request is sent.
                    DataManager.WebList.clear();
                    HostClass host = new HostClass();
                    host.HostName = DataManager.CollectionAddUrl;
                    host.port = 7456;
                    DataManager.WebList.add(host);
                    // ClassID uses the same 0/1 mapping of type as the detail query.
                    String urlStr = DataManager.CollectionAddUrl + "userid="
                            + UserInfoManager.UserId + "&ClassID="
                            + (type == false ? 0 : 1) + "&CommentID="
                            + commentId;
                    new CollectionAddAsynTask().execute(urlStr);
                } else {
                    notLogin();
                }
                break;
            case R.id.order_btn_order:
                if (isUserLogin()) {
                    // Moves focus off the phone field before its contents are read.
                    tv_desc.requestFocus();
                    String str, Namestr;
                    // A null tag or "-1" means the field text is the number itself, whether typed
                    // or picked without a name. Any other tag holds a picked number while the text
                    // shows the contact's name.
                    if (edit_phone.getTag() == null
                            || edit_phone.getTag().toString().equals("-1")) {
                        str = edit_phone.getText().toString().trim();
                        Namestr = edit_phone.getText().toString().trim();
                    } else {
                        str = edit_phone.getTag().toString().trim();
                        Namestr = edit_phone.getText().toString().trim();
                    }
                    // Only 11 to 16 digits pass after filtering. For example, "+86 138-0000-0000"
                    // loses "+86" and every non-digit, leaving 11 digits, so it is accepted.
                    str = filterUnNumber(str);
                    if (str.equals("") || str.length() < 11 || str.length() > 16) {
                        Toast.makeText(OrderActivity.this,
                                "请输入合法手机号码(11位)", Toast.LENGTH_LONG).show();
                    } else {
                        edit_phone.getText().toString()
                                .contains(",");
                        // Time is the index of the chosen delay from 0 to 3, matching the order of
                        // the popup labels. Phone is the user's own number, and the target numbers
                        // go in PhoneList.
                        JSONObject json = new JSONObject();
                        json.put("UserId", UserInfoManager.UserId);
                        json.put("Command", "Reservation");
                        json.put("Event", "ReservationAct");
                        json.put("Phone", UserInfoManager.Phone);
                        json.put("CommentId", commentId);
                        json.put("Time", selectposition);
                        json.put("Type", !type ? 0 : 1);
                        // filterUnNumber has already removed every comma, so this split yields a
                        // single number. Its Name is the first comma-separated piece of the field
                        // text.
                        String[] phonelist = str.split(",");
                        String[] namelist = Namestr.split(",");
                        JSONArray arr = new JSONArray();
                        for (int i = 0; i < phonelist.length; i++) {
                            if (!phonelist[i].equals("")) {
                                JSONObject obj = new JSONObject();
                                obj.put("Phone", phonelist[i]);
                                obj.put("Name", namelist[i]);
                                arr.add(obj);
                            }
                        }
                        json.put("PhoneList", arr);
                        String urlStr = DataManager.OrderUrl;
                        // The task receives the URL, the request body and this activity.
                        new AsyncTaskForOrder().execute(urlStr, json, this);
                    }
                } else {
                    notLogin();
                }
                break;
        }
    }

    /**
     * Strips a leading "+86", then a leading "86", then every non-digit character. For example,
     * "+86 138 0000 0000" becomes "13800000000", and "8613800000000" also loses its first two
     * digits. A null input returns null.
     */
    public static String filterUnNumber(String str) {
        // 去掉国家码前缀后清除掉所有非数字字符
        if (str == null) return null;
        if (str.startsWith("+86")) str = str.substring(3, str.length());
        if (str.startsWith("86")) str = str.substring(2, str.length());
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Player and drops the reference, so a later play tap on a new instance creates
        // a fresh Player.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch checks only resultCode, because the contact picker is the only activity this
        // screen starts for a result.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A successful result carries a "getNumber" list whose element 0 is the name and
                // element 1 is the number.
                Bundle b = data.getExtras();
                ArrayList<String> al = new ArrayList<String>();
                al = b.getStringArrayList("getNumber");
                String name = al.get(0).trim();
                String phone = al.get(1).trim();
                // An empty number leaves the field unchanged. With a name, the field shows the
                // name and the tag holds the number. Without a name, the field shows the number
                // and the tag holds "-1", which onClick reads as "use the text".
                if (edit_phone != null && !phone.equals("")) {
                    if (!name.equals("") && edit_phone != null) {
                        edit_phone.setText(name);
                        edit_phone.setTag(phone);
                    } else if (name.equals("") && !phone.equals("")) {
                        edit_phone.setText(phone);
                        edit_phone.setTag("-1");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the delay popup on the first call and reuses it afterwards. sp is reset to 0 only
     * when the popup is built, so a grid choice left after a cancel is still pending the next time
     * it opens.
     */
    private void showWindow(View parent) {
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popwindow, null);
            btn_sstime_cancle = (Button) view.findViewById(R.id.order_btn_sstime_cancle);
            btn_sstime_Ok = (Button) view.findViewById(R.id.order_btn_sstime_Ok);
            // 按钮的点击事件
            btn_sstime_cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            btn_sstime_Ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only OK commits the pending choice. selectposition is sent as Time in the
                    // reservation, and its label is shown in the select-time row.
                    selectposition = sp;
                    tv_selecttime.setText(groups.get(selectposition));

                    groupAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            });
            GridView lv_group = (GridView) view
                    .findViewById(R.id.gridView1);
            groups = new ArrayList<String>();
            groups.add("立即");
            groups.add("1分钟");
            groups.add("5分钟");
            groups.add("15分钟");

            // 加载数据
            groupAdapter = new GroupAdapter(this, groups);
            lv_group.setAdapter(groupAdapter);
            // 默认
            sp = 0;
            // The popup is as large as the whole display.
            popupWindow = new PopupWindow(view, windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
            lv_group.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    sp = position;
                    // The grid is refreshed after each tap so the new pending choice is redrawn.
                    groupAdapter.notifyDataSetChanged();
                }
            });
        }
        // Focusability has to be set before showAtLocation to take effect; it lets the popup take
        // touches and the back key.
        popupWindow.setFocusable(true);
        // 设置一个透明的背景，否则点击PopupWindow外区域无法关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Assigned in showWindow when the popup is first built.
     */
    private Button btn_sstime_cancle, btn_sstime_Ok;

    /**
     * Shows a two-button dialog. Confirm opens LoginActivity and closes the dialog, and cancel
     * only closes it. Nothing is retried after login, so the user has to tap the action again.
     */
    private void notLogin() {
        LinearLayout loginLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_dialog, null);
        final Dialog dialog = new Dialog(OrderActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(loginLayout);
        dialog.show();

        Button certainButton = (Button) loginLayout.findViewById(R.id.btn_centain);
        certainButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(OrderActivity.this, LoginActivity.class);
                OrderActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        Button cancleButton = (Button) loginLayout.findViewById(R.id.btn_cancle);
        cancleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Handles the share menu. The menu is dismissed first, and only the two share ids go on to
     * send a request; any other id returns without sharing.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // R.id.btn_take_photo clears the flag, so the request below keeps its default
                    // scene.
                    DataManager.is_friend_flag = false;
                    break;
                case R.id.btn_pick_photo:
                    // Timeline sharing needs a supported API level from the installed app; below
                    // TIMELINE_SUPPORTED_VERSION, a toast is shown and nothing is sent.
                    int wxSdkVersion = wx_api.getWXAppSupportAPI();
                    // 支持分享到朋友圈的最低微信版本
                    if (wxSdkVersion < WXEntryActivity.TIMELINE_SUPPORTED_VERSION) {
                        Toast.makeText(
                                OrderActivity.this,
                                "亲，您的微信版本不支持朋友圈哦！",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    DataManager.is_friend_flag = true;
                    break;
                default:
                    return;
            }
            // Builds a music message whose page URL includes the commentId and whose data URL is
            // the item's audio, with the launcher icon as thumbnail and the item's title and
            // description.
            WXMusicObject music = new WXMusicObject();
            music.musicUrl = "http://c.service.example/index.php/index/index/id/"
                    + commentId;
            music.musicDataUrl = audioUrl;
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.thumbData = Util.bmpToByteArray(thumb, true);
            msg.title = title;
            msg.description = description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = buildTransaction("music");
            req.message = msg;
            // The scene changes only for timeline shares.
            if (DataManager.is_friend_flag) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            // 设置标志
            DataManager.commid = commentId;
            wx_api.sendReq(req);
        }

    };

    /**
     * Returns the type prefix followed by the current time in milliseconds, so each request gets
     * its own transaction tag; a null type gives the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * 收藏
     */
    class CollectionAddAsynTask extends AsyncTask<Object, Void, String> {
        /**
         * The response is cut at its first NUL character, and only the text before it is parsed.
         */
        private static final String ENDSTR = "\0";
        /**
         * Stays empty when the reader is null or the request fails, and onPostExecute treats an
         * empty result as no connection.
         */
        private String myResult = "";

        @SuppressWarnings("resource")
        @Override
        protected String doInBackground(Object... params) {

            String urlStrParam = (String) params[0];
            try (BufferedReader reader = Get.getData(urlStrParam)) {

                if (reader != null) {
                    String html = "";
                    Log.i("HttpGSMP Thread", "Msg" + "===>post:" + urlStrParam);
                    String readLine;
                    // Lines are joined without separators before the NUL cut.
                    while ((readLine = reader.readLine()) != null) {
                        html = html + readLine;
                        Log.i("App_RevMessage", readLine);
                    }
                    reader.close();
                    myResult = (html.split(ENDSTR))[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("")) {
                ToastUtils.show(OrderActivity.this, "无网络连接");
            } else {
                JSONObject jsonObj = JSON.parseObject(result);
                Log.e("================result" + result);
                // The "Success" field holds a message. The literal "参数不合法" is reported as a failed
                // collection, and any other text is shown as a toast and switches the button to
                // the collected state.
                String str_result = jsonObj.getString("Success");
                if (str_result.equals("参数不合法")) {
                    ToastUtils.show(getApplicationContext(), "收藏失败！");
                } else {
                    ToastUtils.show(getApplicationContext(), str_result);
                    btn_collect.setText("已收藏");
                    btn_collect.setClickable(false);
                    Drawable collectedIcon = getResources().getDrawable(
                            R.drawable.collect_press);
                    collectedIcon.setBounds(0, 0, collectedIcon.getMinimumWidth(),
                            collectedIcon.getMinimumHeight());
                    btn_collect.setCompoundDrawables(collectedIcon, null, null, null);
                }
            }
        }
    }
}
