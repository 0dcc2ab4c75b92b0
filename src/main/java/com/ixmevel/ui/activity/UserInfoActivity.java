/*
 * Runs the personal-centre screen. onCreate binds the views, attaches one shared click listener
 * and stores the installed version in static DataManager fields. Each onResume starts
 * LoadUserInfoTask, which copies the server's user JSON into static UserInfoManager fields, and
 * updateUi then shows them. The version row runs CheckVersionTask, which compares the server's
 * version code with the stored one and offers a dialog. downFile then downloads the package to
 * external storage on a plain thread and reports progress through myHandler. down calls update,
 * which opens the installer only if the package name and signatures match this app, while
 * downFailed deletes the file. Quit clears the user info and returns result code 200.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cwwang.jkcomponent.JKCmptManager;
import com.ixmevel.R;
import com.ixmevel.service.Get;
import com.ixmevel.util.AsyncTask;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.UserInfoManager;
import com.ixmevel.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    
    // 返回按钮
	private Button mBackButton;
	
	// 头部右边的按钮
	private Button mHeadRightButton;
	
	//头部的标题
	private TextView mHeadTitleTextView;

	private ProgressDialog progressDialog;
	
	//我的头像
	private ImageView mHeadIconImg;
	
	// 账户名
	private TextView mAcountNameText;
	
	// 电话
	private TextView mTelephoneText; 
	
	//原创
	private FrameLayout mOriginalFrame;
	
	//收藏
	private FrameLayout mCollectionFrame;
	
	private TextView mOriginalNumText;
	
	private TextView mCollectionNumText;
	
	//帐户余额
	private LinearLayout mAountMoneyNumLy;

	// 派单记录
	private LinearLayout mSendRecordLy;
	
	//邀请好友
	private LinearLayout mInviteFriendsLy;
	
	//意见反馈
	private LinearLayout mFeedbackLy;
	
	//版本更新
	private LinearLayout mVersionLy;
	
	private LinearLayout mSignUpLy;
	
	private TextView mAountMoneyNumText;
	
	private TextView mScoreText;
	
	private TextView mSendRecordText;
	
	private TextView mVersionText;
	
	//退出
	private Button mQuitButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		onClickListner();
		// Sets DataManager.VerNow and VerNowCode, which CheckVersionTask compares against and
		// shows in its dialog, so it runs before any click can start a check.
		initPackageVersion();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	@Override
	protected void onResume() {
	    // Runs on every return to this screen, not only after creation, so the profile, counts and
	    // balance are fetched again each time.
	    super.onResume();
	    // 加载个人信息
        loadUserInfo();
        // 加载头像
        loadUserHeadIcon();
	}

	/**
	 * 初始化
	 */
	private void initView() {
	    mBackButton = (Button) findViewById(R.id.btn_headLeft);
	    mHeadRightButton = (Button) findViewById(R.id.btn_headRight);
	    mHeadRightButton.setBackgroundResource(R.drawable.myacount_effect);
	    mHeadTitleTextView = (TextView) findViewById(R.id.tv_headTitle);
	    mHeadTitleTextView.setText(R.string.personalCenter);
	    mHeadIconImg = (ImageView) findViewById(R.id.im_head_icon);
	    mAcountNameText = (TextView) findViewById(R.id.tv_acountName);
	    mTelephoneText = (TextView) findViewById(R.id.tv_telephone);
	    mOriginalFrame = (FrameLayout) findViewById(R.id.frame_original);
	    mCollectionFrame = (FrameLayout) findViewById(R.id.frame_collection);
	    mOriginalNumText = (TextView) findViewById(R.id.tv_originalNum);
	    mCollectionNumText = (TextView) findViewById(R.id.tv_collectionNum);
	    mAountMoneyNumLy = (LinearLayout) findViewById(R.id.ly_accountMoney);
	    mSendRecordLy = (LinearLayout) findViewById(R.id.ly_sendrecord);
	    mInviteFriendsLy = (LinearLayout) findViewById(R.id.ly_inviteFriends);
	    mFeedbackLy = (LinearLayout) findViewById(R.id.ly_feedback);
	    mVersionLy = (LinearLayout) findViewById(R.id.ly_vension);
	    mSignUpLy = (LinearLayout) findViewById(R.id.ly_signup);
	    mAountMoneyNumText = (TextView) findViewById(R.id.tv_acountMoneyNum);
	    mSendRecordText = (TextView) findViewById(R.id.tv_sendRecordNum);
	    mVersionText = (TextView) findViewById(R.id.tv_versionNum);
	    mQuitButton = (Button) findViewById(R.id.bt_quit);
	}
	
	/**
	 * 加载用户信息
	 * */
	private void loadUserInfo() {
	    // For example, the URL is UserInfoUrl followed by the USERID key, EQUAL and the current
	    // static UserId.
	    String userInfoUrl = new StringBuilder()
	                            .append(DataManager.UserInfoUrl)
	                            .append(DataManager.USERID)
	                            .append(DataManager.EQUAL)
	                            .append(UserInfoManager.UserId).toString();
	    new LoadUserInfoTask().execute(userInfoUrl);
	}

	/**
	 * 加载用户头像
	 * */
	private void loadUserHeadIcon() {
	    // mImageFetcher is a static shared by the app and loads the image into the view
	    // asynchronously.
	    Utils.mImageFetcher.loadImage(UserInfoManager.HeadIconUrl, mHeadIconImg);
	}

	/**
     * 获取当前包的版本
     * */
	private void initPackageVersion() {
	    PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Kept in static fields so CheckVersionTask and its dialog can read the installed
            // version without a Context.
            DataManager.VerNow = pi.versionName;
            DataManager.VerNowCode = pi.versionCode;
            mVersionText.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}
	
	/**
     * 响应UserInfoManager的回退数据，更新界面
     * */
	private void updateUi() {
	    // Reads only the static fields; if the fetch failed or count was not 1, the values from an
	    // earlier load or the defaults are shown. The two counts are ints and are converted, while
	    // Balance is already a string.
	    mAcountNameText.setText(UserInfoManager.UserName);
        mTelephoneText.setText(UserInfoManager.Phone);
        mOriginalNumText.setText(String.valueOf(UserInfoManager.Customcount));
        mCollectionNumText.setText(String.valueOf(UserInfoManager.Collecount));
        mAountMoneyNumText.setText(UserInfoManager.Balance);
	}
	
	/**
	 * 添加事件
	 */
	private void onClickListner() {
	    mBackButton.setOnClickListener(listener);
	    mHeadRightButton.setOnClickListener(listener);
	    mOriginalFrame.setOnClickListener(listener);
	    mCollectionFrame.setOnClickListener(listener);
	    mAountMoneyNumLy.setOnClickListener(listener);
	    mSendRecordLy.setOnClickListener(listener);
	    mInviteFriendsLy.setOnClickListener(listener);
	    mFeedbackLy.setOnClickListener(listener);
	    mVersionLy.setOnClickListener(listener);
	    mQuitButton.setOnClickListener(listener);
	    mSignUpLy.setOnClickListener(listener);
	}

	/**
	 * 按钮监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.btn_headLeft:
				    finish();
				    break;
				    
				case R.id.btn_headRight://跳转到个人中心
					intent = new Intent();
					intent.setClass(UserInfoActivity.this, MyAccountActivity.class);
					startActivity(intent);
					break;
				case R.id.frame_original:
					intent = new Intent();
					intent.setClass(UserInfoActivity.this, YuanchuangActivity.class);
					startActivity(intent);
					break;
				case R.id.frame_collection:
					intent = new Intent();
					// Parses the number updateUi wrote from Collecount; 0 goes to the empty-result
					// screen with a title and message extra, and anything else opens the
					// collection list.
					int number = Integer.parseInt(mCollectionNumText.getText().toString());
	                if(number == 0) {
	                    intent.setClass(UserInfoActivity.this, SearchNoResultActivity.class);
	                    intent.putExtra("Title", UserInfoActivity.this.getString(R.string.collection));
	                    intent.putExtra("Content", "抱歉...\n没有任何收藏");
	                    startActivity(intent);
	                } else {
	                    intent.setClass(UserInfoActivity.this, CollectionActivity.class);
	                    startActivity(intent);
	                }
					break;
				case R.id.ly_accountMoney:
					intent = new Intent(UserInfoActivity.this, AccountDetailActivity.class);
					startActivity(intent);
					break;
				case R.id.ly_sendrecord:
					intent = new Intent(UserInfoActivity.this, SendRegisterActivity.class);
					startActivity(intent);
					break;
				case R.id.ly_signup:
                    intent = new Intent(UserInfoActivity.this, SignUpActivity.class);
                    startActivity(intent);
                    break;
				case R.id.ly_inviteFriends:
				    intent = new Intent(UserInfoActivity.this, InviteActivity.class);
                    startActivity(intent);
					break;
				case R.id.ly_feedback:
				    JKCmptManager.getInstance(UserInfoActivity.this).showFeedbackView(UserInfoActivity.this);
				    break;
				case R.id.ly_vension://更新版本
					checkVersion();
					break;
				case R.id.bt_quit://退出
				    // Deletes the stored user info, then returns result code 200 with the extra
				    // uia=quit to the activity that started this one for a result.
				    UserInfoManager userInfoManager = new UserInfoManager(UserInfoActivity.this);
				    userInfoManager.deleteUserInfo();
					intent = new Intent();
					intent.putExtra("uia", "quit");
					setResult(200, intent);
					finish();
					break;
			}
		}
	};
	
    /**
     * 检查版本
     */
    public void checkVersion() {
        // The toast appears at once while the check runs in the background.
        new CheckVersionTask(UserInfoActivity.this).execute(DataManager.GetVersionUrl);
        Toast.makeText(UserInfoActivity.this, R.string.checking, Toast.LENGTH_LONG).show();
    }

    /**
     * 下载文件
     */
    void downFile(final String url) {

        /* 进度条 */
        pBar = new ProgressDialog(this);
        // Shows a spinner, makes a Handler on the calling thread, and downloads url on a new
        // thread to external storage under DataManager.GetName(url), sending progress to myHandler
        // and finishing through down or downFailed.
        pBar.setTitle(getString(R.string.loading));
        pBar.setMessage(getString(R.string.waiting));
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.show();

        // Created here because downFile runs from the dialog click on the main thread, so
        // runnables posted by down and downFailed run there and can touch the dialog.
        handler = new Handler();

        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                try {
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Total size used for the percentage; for a 524288-byte file, after 262144
                    // bytes count/length*100 is 50 and the message reads 50%.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        File file = new File(Environment.getExternalStorageDirectory(), DataManager.GetName(url));

                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // myHandler is built at field initialisation on the main thread, so
                            // handleMessage can update pBar safely from these posts.
                            if (myHandler != null) {
                                Message msg = new Message();
                                msg.what = 0;
                                // The fraction is taken as a double and truncated by intValue, so
                                // 33.9 shows as 33%.
                                msg.obj ="" + Double.valueOf(count * 1.0 / length * 100).intValue() + "%";
                                myHandler.sendMessage(msg);

                            }

                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Stored statically because update rebuilds the file path from
                    // DataManager.UpdateUrl instead of taking a parameter.
                    DataManager.UpdateUrl = url;
                    // Called on the download thread; down posts the UI work back through handler.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed(url);
                }
            }

        }.start();
    }

    /**
     * 下载回调函数
     */
    void down() {
        // Closes the spinner, then checks and installs the downloaded file on the main thread.
        handler.post(new Runnable() {
            public void run() {
                pBar.dismiss();
                update();
            }
        });
    }

    /**
     * Download failed: closes the spinner, tells the user and deletes the partial file.
     */
    void downFailed(final String url) {
        handler.post(new Runnable() {
            public void run() {
                pBar.dismiss();
                // Rebuilds the same path that downFile wrote to and deletes any partial file.
                new File(Environment.getExternalStorageDirectory(), DataManager.GetName(url)).delete();
                Toast.makeText(UserInfoActivity.this, "下载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 下载完成后更新
     */
    void update() {
        // GetName gets the same url that downFile used, so this is the file just written.
        File apkFile = new File(Environment.getExternalStorageDirectory(), DataManager.GetName(DataManager.UpdateUrl));
        // A file whose package name or signing certificates differ is deleted, and no installer
        // opens and no message is shown.
        if (!hasOwnPackageSignature(apkFile)) {
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the package-archive MIME type makes the system package installer handle
        // the file.
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean hasOwnPackageSignature(File apkFile) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, which
        // the next check treats as a mismatch.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, and
            // Signature.equals compares the certificate bytes.
            return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Assigned in downFile; it is null until the first download starts.
     */
    private Handler handler;

    /**
     * The download spinner, created in downFile and dismissed by down or downFailed.
     */
    private ProgressDialog pBar;

    /**
     * Message code 0 carries the percent text from the download thread; other codes are ignored.
     */
    public Handler myHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                pBar.setMessage(msg.obj + getString(R.string.waiting));
                break;
            default:
                break;
            }
        }
    };
	
    /**
     * 检查版本
     */
    class CheckVersionTask extends AsyncTask<Object, Void, String> {
        /**
         * Holds the body for onPostExecute, staying null when any exception occurs in the
         * background.
         */
        private String resultString;
        private Context context;

        public CheckVersionTask(Context context) {
            this.context = context;
        }
        @Override
        protected String doInBackground(Object... params) {
            try {
                String urlStrParam = (String) params[0];
                BufferedReader reader = Get.getData(urlStrParam);
                Log.i("UserInfoActivity", "urlStrParam:" + urlStrParam);
                resultString = Utils.bufferedReader2String(reader); //转换成字符串
                reader.close();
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

            // A null body or the server's ParameterInvalide text ends the task here with no
            // message to the user.
            if(resultString != null && !resultString.equals(getString(R.string.ParameterInvalide))) {
                try {
                    JSONObject jsonObject = new JSONObject(resultString);
                    // versionInt is the server's version code; for example, 12 against an
                    // installed 11 opens the update dialog, while 11 or lower shows the up-to-date
                    // toast.
                    int versionInt = jsonObject.getInt("VersionInt");
                    final String version = jsonObject.getString("Version");
                    final String apkurl = jsonObject.getString("apkurl");
                    final String notes = jsonObject.getString("notes");
                    // 最新版本
                    if (versionInt <= DataManager.VerNowCode) {
                        Toast.makeText(UserInfoActivity.this, R.string.SoftIsLatast, Toast.LENGTH_LONG).show();

                    }else{
                        new AlertDialog.Builder(UserInfoActivity.this)
                                .setTitle(R.string.UpdateVersion)
                                .setMessage(getString(R.string.LatestVersion)+ version+getString(R.string.CurrentVersion)+DataManager.VerNow+ "\n" + notes)
                                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Starts the download of the package URL given by the
                                        // server.
                                        downFile(apkurl);
                                    }
                                } )
                                .setNegativeButton(R.string.UpdateLater, new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserInfoActivity.this.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
	/**
	 * Fetches the current user's profile in the background and writes it into UserInfoManager's
	 * static fields, with a spinner shown from onPreExecute to onPostExecute.
	 */
	class LoadUserInfoTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected void onPreExecute() {
		    // Stored in the activity field so onPostExecute can dismiss the same dialog.
		    progressDialog = new ProgressDialog(UserInfoActivity.this);
		    progressDialog.setTitle(getString(R.string.NowLoading));
		    progressDialog.setMessage(getString(R.string.waiting));
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    progressDialog.show();
		    super.onPreExecute();
		}
		
	    @Override
		protected Void doInBackground(Object... params) {
			try {
				String urlStrParam = (String) params[0];
				BufferedReader reader = Get.getData(urlStrParam);
				String resultString = Utils.bufferedReader2String(reader);
				reader.close();
				
				JSONObject jsonObject = new JSONObject(resultString);
				int count = jsonObject.getInt("count");
				// Only count 1 applies new values; any other count or any exception leaves the
				// static fields unchanged.
				if(count == 1) {
				    // DataList is read as a string holding JSON, so it is parsed again as its own
				    // object.
				    JSONObject dataListObject = new JSONObject(jsonObject.getString("DataList"));
				    UserInfoManager.Balance = dataListObject.getString("balance");
				    UserInfoManager.Collecount = dataListObject.getInt("collecount");
				    UserInfoManager.Customcount = dataListObject.getInt("customcount");
				    UserInfoManager.Phone = dataListObject.getString("phone");
				    UserInfoManager.UserName = dataListObject.getString("userName");
				    // UserId and HeadIconUrl are also replaced, so later requests and icon loads
				    // use the server's values.
				    UserInfoManager.UserId = dataListObject.getString("userid");
				    UserInfoManager.HeadIconUrl = dataListObject.getString("userimg");
				    UserInfoManager.InviteID = dataListObject.getString("id");
				    UserInfoManager.UseCount = dataListObject.getInt("usecount");
				    UserInfoManager.RechargeCount = dataListObject.getInt("rechargecount");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
		    // Runs whether or not the fetch succeeded, so the spinner always closes and the fields
		    // show their current values.
		    updateUi();
            progressDialog.dismiss();
		}
	}
}
