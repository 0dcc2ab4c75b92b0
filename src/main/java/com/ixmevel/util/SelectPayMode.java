/*
 * A payment dialog with two panels. The mode panel either opens PayAct (button1) or switches to
 * the tier panel (button2). Each tier button stores a payCode and a credit amount, then posts
 * what=1 to a handler, which calls BXPay.pay. On a "success" result, the callback sends a
 * form-encoded balance update for the current user through MessageManager and shows a toast. Every
 * dismissal calls the optional listener's refreshPriorityUI.
 */
package com.ixmevel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bx.pay.BXPay;
import com.ixmevel.R;
import com.ixmevel.service.MessageManager;
import com.ixmevel.ui.activity.AccountDetailActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SelectPayMode extends Dialog implements android.view.View.OnClickListener {
private Button pay_10,pay_30,pay_50,cancel1,cancel2;
private FrameLayout selectMode,wei_pay;
String payCode="";
private AccountDetailActivity.PriorityListener listener;
Button zfb,wp;
BXPay bxPay;
/**
 * Stays -1 until a tier is chosen. The callback sends it as param2.
 */
private int bal=-1;
Context context;
public SelectPayMode(Context context) {
		super(context);
		this.context=context;
	}
	public SelectPayMode(Context context,int theme) {
		super(context,theme);
		this.context=context;
	}
	/**
	 * Only this constructor sets listener. With the other two it stays null, and dismiss does no
	 * refresh.
	 */
	public SelectPayMode(Context context,int theme,AccountDetailActivity.PriorityListener listener) {
		this(context,theme);
		this.listener=listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pay_mode);
		zfb=(Button)findViewById(R.id.button1);
		wp=(Button)findViewById(R.id.button2);
		selectMode=(FrameLayout)findViewById(R.id.selectMode);
		
		wei_pay=(FrameLayout)findViewById(R.id.wei_pay);
		pay_10=(Button)findViewById(R.id.pay_10);
		pay_30=(Button)findViewById(R.id.pay_30);
		pay_50=(Button)findViewById(R.id.pay_50);
		cancel1=(Button)findViewById(R.id.cancel1);
		cancel2=(Button)findViewById(R.id.cancel2);
		selectMode.setVisibility(View.VISIBLE);
		wei_pay.setVisibility(View.GONE);
		bxPay = new BXPay(context);
		zfb.setOnClickListener(this);
		wp.setOnClickListener(this);
		pay_10.setOnClickListener(this);
		pay_30.setOnClickListener(this);
		pay_50.setOnClickListener(this);
		cancel1.setOnClickListener(this);
		cancel2.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		// A Message can be sent only once, so a new one is built on each click, even though only
		// the tier buttons send it.
		Message msg=new Message();
		msg.what=1;
		switch (v.getId()) {
		case R.id.button1:
			Intent i=new Intent();
			// No "RechargeUrl" extra is added, so PayAct loads its default page.
			i.setClass(context, PayAct.class);
			context.startActivity(i);
			break;
		case R.id.button2:			
			// Swaps the mode panel for the tier panel. cancel2 swaps them back.
			selectMode.setVisibility(View.GONE);
			wei_pay.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel1:
			// Goes through the overridden dismiss, so the listener refreshes even when nothing was
			// paid.
			dismiss();
			break;
		case R.id.pay_10:
			payCode="0001";
			// Button names do not match the amounts: pay_10 credits 30, pay_30 credits 100 and
			// pay_50 credits 200. payCode "0002" with bal 100 sends param2 "100" on success.
			bal=30;
			handler.sendMessage(msg);
			break;
		case R.id.pay_30:
			payCode="0002";
			bal=100;
			handler.sendMessage(msg);
			break;
		case R.id.pay_50:
			payCode="0003";
			bal=200;
			handler.sendMessage(msg);
			break;
		case R.id.cancel2:
			selectMode.setVisibility(View.VISIBLE);
			wei_pay.setVisibility(View.GONE);
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (listener != null) {
			listener.refreshPriorityUI();
		}
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:{
				// payCode and bal are read when this runs and when the callback fires, not when
				// the button was tapped, so they hold the most recent tier chosen.
				bxPay.pay(payCode,
						new BXPay.PayCallback() {
							@Override
							public void pay(Map<String, String> ret) {
								// Only the results "success", "error" and "cancel" get a response;
								// any other value shows nothing.
								String code = ret.get("result");
								if (code.equals("success")) {
									try {
										List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
										nameValuePairs.add(new BasicNameValuePair(
												"service", "Cons"));
										nameValuePairs.add(new BasicNameValuePair(
												"action", "SyMUpdateBalance"));
										nameValuePairs.add(new BasicNameValuePair(
												"param1", UserInfoManager.UserId));
										nameValuePairs.add(new BasicNameValuePair(
												"param2", "" + bal));
										// A UTF-8 form body is built with service=Cons,
										// action=SyMUpdateBalance, param1=UserInfoManager.UserId
										// and param2=the credit amount.
										HttpEntity entiry = new UrlEncodedFormEntity(
												nameValuePairs, "UTF-8");
										MessageManager.SendMsg(context, entiry,
												"MUpdateJifen", 0);
										// The success toast shows right after SendMsg returns. A
										// toast duration of 0 is LENGTH_SHORT.
										Toast.makeText(context, "充值成功", 0)
												.show();
										
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else if (code.equals("error")) {
									Toast.makeText(context, "请检查网络连接...", 0).show();
								} else if (code.equals("cancel")) {
									Toast.makeText(context, "充值已取消", 0).show();
								}

							}
						});
				break;
			}
			default:
				break;
			}
			
	}
	};
}
