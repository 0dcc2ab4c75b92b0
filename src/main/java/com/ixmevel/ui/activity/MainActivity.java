/*
 * Hosts the home screen, where a two-tab radio group switches between a category fragment added at
 * start and an original-content fragment shown once a user id is set. onCreate starts analytics
 * and WeChat registration, binds the title bar, sets up the cache, adds the category fragment and
 * copies bundled assets on a worker thread. Login state arrives through the account button,
 * activity results and onNewIntent, and each resume refreshes user info. Back first leaves the
 * original tab, then needs a second press within two seconds to exit, and is refused while
 * recording.
 */
package com.ixmevel.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cwwang.jkcomponent.JKCmptManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.jkums.UmsAgent;
import com.wbtech.ums.common.UmsConstants;
import com.ixmevel.R;
import com.ixmevel.service.AsyncTaskForLoginAndRegister;
import com.ixmevel.service.UpdateUserInfoTask;
import com.ixmevel.ui.fragment.FenleiFragment;
import com.ixmevel.ui.fragment.TuijianFragment;
import com.ixmevel.ui.fragment.YuanchuangFragment;
import com.ixmevel.util.ActivityManager;
import com.ixmevel.util.Constants;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("HandlerLeak")
public class MainActivity extends FragmentActivity implements TuijianFragment.OnButtonClick {

	private FragmentManager mFragmentManager;
	/**
	 * Shared across methods; each tab switch begins a fresh transaction, stores it here and
	 * commits it.
	 */
	private FragmentTransaction fragmentTransaction;
	private FenleiFragment mFenleiFragment;
	private YuanchuangFragment mYuanchuangFragment;
	private RadioGroup mRadioGroup;

	// 搜索按钮
	private Button btn_search;
	private Button btnUserAccount;

	// 当前页面类型： 分类 原创
	private String pageFlag = "fenlei";

	private RadioButton rbFenlei;

	private Context context = this;

	private RadioButton rbYuanchuang;

	/**
	 * Set by the first back press on the category tab and cleared by mHandler two seconds later; a
	 * press while it is true exits.
	 */
	private boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		JKCmptManager.getInstance(context);
		// 设置是否打开调试
		UmsConstants.DebugMode = true;
		// 初始化AgentSDK
		UmsAgent.initBaseSetting(this);
		UmsAgent.update(this);
		// 捕获程序崩溃日志，并在下次进程启动时发送回服务器
		UmsAgent.onError(this);
		UmsAgent.setDefaultReportPolicy(this, 1);
		UmsAgent.postClientData(this);

		// 注册微信
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		ActivityManager.getInstance().addActivity(this);

		initWidgets();
		// 初始化SD卡缓存
		Utils.initCache(MainActivity.this, 100, 100);

		mFragmentManager = getSupportFragmentManager();

		mFenleiFragment = new FenleiFragment();
		fragmentTransaction = mFragmentManager.beginTransaction();
		// The category fragment is added once under the tag fenlei and later only shown or hidden;
		// the original fragment is added over it in the same container.
		fragmentTransaction.add(R.id.llt_content, mFenleiFragment, "fenlei");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

		// Copying runs on a worker thread so the file IO stays off the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				copyAssets();
			}
		}).start();

	}

	// 判断用户是否登陆
	private boolean isUserLogin() {
		UserInfoManager infoManager = new UserInfoManager(
				getApplicationContext());
		String userId = infoManager.getUserIdInSP();
		// An empty stored id means logged out; no other check is made on the id.
		if ("".equals(userId)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取界面控件
	 */
	private void initWidgets() {
		btn_search = (Button) findViewById(R.id.btn_left);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rbFenlei = (RadioButton) findViewById(R.id.rb_fenlei);
		rbYuanchuang = (RadioButton) findViewById(R.id.rb_yuanchuang);
		btnUserAccount = (Button) findViewById(R.id.btn_right);

		btnUserAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users open UserInfoActivity with request code 200; onActivityResult
				// acts on result codes, where 200 returns the screen to the category tab.
				if (isUserLogin()) {
					Intent intent = new Intent(MainActivity.this,
							UserInfoActivity.class);
					startActivityForResult(intent, 200);
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_fenlei:
					pageFlag = "fenlei";
					fragmentTransaction = mFragmentManager.beginTransaction();
					fragmentTransaction.show(mFenleiFragment);
					if (mYuanchuangFragment != null
							&& mYuanchuangFragment.isAdded())
						fragmentTransaction.remove(mYuanchuangFragment);
					fragmentTransaction.commit();
					rbFenlei.setText("分类");
					rbFenlei.setTextColor(Color.RED);
					rbYuanchuang.setText("原创");
					rbYuanchuang.setTextColor(Color.WHITE);
					rbFenlei.setBackgroundResource(R.drawable.bg_radio_press);
					rbYuanchuang
							.setBackgroundResource(R.drawable.bg_radio_normal);
					break;
				case R.id.rb_yuanchuang:
					// This tab reads the static UserInfoManager.UserId, not the stored id that
					// isUserLogin reads; a null or blank id sends the user to login.
					if (UserInfoManager.UserId == null
							|| "".equals(UserInfoManager.UserId.trim())) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						// Re-checking the category button fires this listener again, which runs
						// the rb_fenlei case and restores that tab's fragment and styling.
						rbFenlei.setChecked(true);
					} else {
						// 当用户登陆以后显示原创
						pageFlag = "yuanchuang";
						showOriginal();

					}
					break;
				}
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	// 显示原创
	private void showOriginal() {
		mYuanchuangFragment = new YuanchuangFragment();
		if (mYuanchuangFragment != null && mYuanchuangFragment.isAdded()) {
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.hide(mFenleiFragment);
			fragmentTransaction.commit();
		} else {
			// Hides the category fragment and adds the original fragment over it under the tag
			// yuanchuang, with a back-stack entry.
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.hide(mFenleiFragment);
			fragmentTransaction.add(R.id.llt_content, mYuanchuangFragment,
					"yuanchuang");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
		rbFenlei.setText("分类");
		rbFenlei.setTextColor(Color.WHITE);
		rbYuanchuang.setText("原创");
		rbYuanchuang.setTextColor(Color.RED);
		rbFenlei.setBackgroundResource(R.drawable.bg_radio_normal);
		rbYuanchuang.setBackgroundResource(R.drawable.bg_radio_press);
		rbYuanchuang.setChecked(true);
	}

	// 复制APP的assets文件到本地目录
	void copyAssets() {
		String[] files = null;
		try {
			// Lists only the top level of assets; if listing fails the whole copy is dropped
			// without a message.
			files = getResources().getAssets().list("");
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(Constants.COPY_DIR);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		for (int i = 0; i < files.length; i++) {
			String fileName = "";
			try {
				fileName = files[i];
				// skip the system asset folders
				if (fileName.compareTo("images") == 0)
					continue;
				if (fileName.compareTo("sounds") == 0)
					continue;
				if (fileName.compareTo("kioskmode") == 0)
					continue;
				if (fileName.compareTo("fonts") == 0)
					continue;
				if (fileName.compareTo("webkit") == 0)
					continue;

				// FileOutputStream truncates an existing file, so files of the same name are
				// rewritten on every launch that reaches onCreate.
				File outFile = new File(mWorkingPath, fileName);
				try (InputStream in = getAssets().open(fileName);
						OutputStream out = new FileOutputStream(outFile)) {

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 at end of stream, ending the loop; each pass writes only the
					// len bytes read, such as 300 in the last chunk of a 2348-byte file.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				}
				// 通知媒体库扫描该文件
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + outFile)));
			} catch (FileNotFoundException ex) {
				// A failure on one asset is logged and the loop moves on to the next.
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public void onBackPressed() {
		// While the visible original fragment reports recording, back only shows this toast.
		if (mYuanchuangFragment != null && mYuanchuangFragment.isVisible()
				&& YuanchuangFragment.isRecording) {
			Toast.makeText(context, "请先停止录制，再操作", Toast.LENGTH_SHORT).show();
		} else {
			// On the original tab, back switches to the category tab through the group listener
			// instead of leaving.
			if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_yuanchuang) {
				rbFenlei.setChecked(true);
			} else
				exit();
		}
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);

		} else {
			// Second press within the window: go to the home screen, call ActivityManager's exit,
			// then end the process.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			ActivityManager.getInstance().exit();
			System.exit(0);
		}
	}

	/**
	 * Built during construction on the main thread, so the delayed message from exit is handled
	 * there; any message clears isExit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		MobclickAgent.onResume(this);
		// User info is refreshed on every resume, including returns from login or the user screen.
		new UpdateUserInfoTask(this).execute("updateUserInfo");
	}

	@Override
	public void onButtonClick(View view, int value) {
		// Passes the value from TuijianFragment on to FenleiFragment's static changeViewpager and
		// logs it.
		FenleiFragment.changeViewpager(value);
		Log.i("TAG", value + "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * StartActivityForResult回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any started activity that returns 100 or 200
		// is handled here.
		switch (resultCode) {
		case 100:
			// Result 100 needs a login extra equal to sucess, and the original fragment comes back
			// only if one was built before; otherwise nothing changes.
			if (data.getStringExtra("login").equals("sucess")) {
				if (mYuanchuangFragment != null) {
					if (mYuanchuangFragment.isAdded()) {
						fragmentTransaction = mFragmentManager
								.beginTransaction();
						fragmentTransaction.hide(mFenleiFragment);
						fragmentTransaction.show(mYuanchuangFragment);
						fragmentTransaction.commit();
					} else {
						showOriginal();
					}
				}
			}
			break;
		case 200:
			// Result 200 resets both tab buttons to the category style and shows the category
			// fragment.
			rbFenlei.setText("分类");
			rbFenlei.setTextColor(Color.RED);
			rbYuanchuang.setText("原创");
			rbYuanchuang.setTextColor(Color.WHITE);
			rbFenlei.setChecked(true);
			rbFenlei.setBackgroundResource(R.drawable.bg_radio_press);
			rbYuanchuang.setBackgroundResource(R.drawable.bg_radio_normal);
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.show(mFenleiFragment);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 通过程序邀请
	 * 
	 * @param intent
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A RegTrue extra of true sends the invite code for the current static
		// UserInfoManager.UserId.
		boolean isReg = intent.getBooleanExtra("RegTrue", false);
		if (isReg) {
			AsyncTaskForLoginAndRegister.sendInviteCode(MainActivity.this,
					UserInfoManager.UserId);
		}
	}
}
