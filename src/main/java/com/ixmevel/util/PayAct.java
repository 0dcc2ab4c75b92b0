/*
 * An Activity that shows a recharge page in a WebView, using the "RechargeUrl" extra or a fixed
 * default URL when that extra is missing or empty. It clears the WebView cache and turns caching
 * off, enables JavaScript, keeps link navigation inside the view, and finishes when the header
 * back button is pressed.
 */
package com.ixmevel.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevel.R;

import org.json.JSONObject;

public class PayAct extends Activity {
	private UpdateReceiver receiver;
	public TextView mTitleView;
	public Button mBackButton;
	public WebView wv_pay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题		
		setContentView(R.layout.pay_act);
		Bundle bundle = getIntent().getExtras();
		String RechargeUrl = "http://shop.example/pay/";
		try{
			// getExtras() returns null when the intent has no extras, as when SelectPayMode starts
			// this screen; the exception is then caught and the default URL stays.
			RechargeUrl = bundle.getString("RechargeUrl");
		}catch(Exception ex){
			
		}
		// A missing key makes getString return null, so both null and an empty string fall back to
		// the default.
		if(RechargeUrl == null || RechargeUrl.equals("")){			
			RechargeUrl = "http://shop.example/pay/";
		}
		wv_pay = (WebView) findViewById(R.id.wv_pay);
		//清除缓存
		try{
			// The cache and history are cleared before the load, and LOAD_NO_CACHE makes later
			// loads go to the network rather than reuse stored pages.
			wv_pay.clearCache(true); 
			wv_pay.clearHistory();
			wv_pay.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}catch(Exception ex){
			
		}
		wv_pay.loadUrl(RechargeUrl);
		//允许执行js脚本
		wv_pay.getSettings().setJavaScriptEnabled(true);
		// Loading the URL here and returning true keeps every tapped link inside this WebView
		// instead of passing it to another app.
		wv_pay.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mBackButton = (Button) findViewById(R.id.btn_headLeft);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleView = (TextView) findViewById(R.id.tv_headTitle);
		mTitleView.setText("账户充值");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
    //自定义广播接收器
    public class UpdateReceiver extends BroadcastReceiver {
     @Override
     public void onReceive(Context context, Intent intent) {
      String _msg="";
      if(intent.hasExtra("Data")){
       _msg = intent.getStringExtra("Data");
       try {
		JSONObject jo = new JSONObject(_msg);
		String _command = jo.getString("Command");
       }catch(Exception ex){
    	   ex.printStackTrace();
       }
      }
     }
}
}
