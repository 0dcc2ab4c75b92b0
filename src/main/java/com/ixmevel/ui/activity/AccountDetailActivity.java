/*
 * Shows the user's balance and use count from UserInfoManager and routes taps on the account rows
 * to other screens. onCreate inflates the layout, looks up the views, attaches one shared click
 * listener and then fills the two text views. The listener reads those same text views to choose
 * between a detail screen and SearchNoResultActivity.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.util.UserInfoManager;

public class AccountDetailActivity extends Activity{
	private Button mBackButton;
	private TextView mHeadTitleTextView;
	private LinearLayout mRemainingSumLy;
	private LinearLayout mConsumeRecordLy;
	private LinearLayout mScoreMeaningLy;
	private TextView mRemainingSumTextView;
	private TextView mConsumeNumTextView;
	private Button mRechargeButton;
	
	public interface PriorityListener {  
        public void refreshPriorityUI();  
    }  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, since window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_detail);
		// initView must run before the next two calls, because both use the views it finds.
		initView();
		onClickListner();
		updateUi();
	}
	
	private void initView() {

		mBackButton=(Button) findViewById(R.id.btn_headLeft);
		mHeadTitleTextView=(TextView) findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.AccountDetail);
		
		mRemainingSumLy = (LinearLayout)findViewById(R.id.ly_remainingSum);
		mConsumeRecordLy = (LinearLayout)findViewById(R.id.ly_consumeRecord);
		mScoreMeaningLy = (LinearLayout)findViewById(R.id.ly_scoreMeaning);
		
		mRemainingSumTextView = (TextView)findViewById(R.id.tv_remainingSum);
		mConsumeNumTextView = (TextView)findViewById(R.id.tv_consumeNum);
	
		mRechargeButton = (Button)findViewById(R.id.bt_recharge);
	}
	
	private void updateUi(){
		mRemainingSumTextView.setText(UserInfoManager.Balance);
		// UseCount is turned into text here and the consume-record click parses it back, so this
		// text must stay a plain integer.
		mConsumeNumTextView.setText(String.valueOf(UserInfoManager.UseCount));
	}
	
	private void onClickListner() {
		mBackButton.setOnClickListener(listener);
		mRemainingSumLy.setOnClickListener(listener);
		mConsumeRecordLy.setOnClickListener(listener);
		mScoreMeaningLy.setOnClickListener(listener);
		mRechargeButton.setOnClickListener(listener);
	}

	/**
	 * One listener serves all five clickable views and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_headLeft:
				finish();
				break;
			case R.id.ly_remainingSum:
				Intent intent = new Intent();
				// An empty balance text opens the no-result screen, with a title and a fixed
				// message, instead of the score record.
				if(mRemainingSumTextView.getText().toString().equals("")){
					intent.setClass(AccountDetailActivity.this, SearchNoResultActivity.class);
					intent.putExtra("Title", getString(R.string.ScoreRecord));
					intent.putExtra("Content","抱歉...\n没有任何积分记录");
					startActivity(intent);
				}else{
					startActivity(new Intent(AccountDetailActivity.this, ScoreRecordActivity.class));
				}				
				break;
			case R.id.bt_recharge:
				Intent intentPay = new Intent(AccountDetailActivity.this,PayActivity.class);
				// Request code 1 identifies this launch when a result comes back.
				startActivityForResult(intentPay, 1);
				break;
			case R.id.ly_consumeRecord://消费记录
				Intent consumeIntent = new Intent();
				// A count of 0, for example text "0", shows the no-result screen, and any other
				// number opens ConsumeRecordActivity. parseInt throws on text that is not a
				// number.
				if(Integer.parseInt(mConsumeNumTextView.getText().toString()) == 0){
					consumeIntent.setClass(AccountDetailActivity.this, SearchNoResultActivity.class);
					consumeIntent.putExtra("Title", getString(R.string.ConsumeRecord));
					consumeIntent.putExtra("Content","抱歉...\n没有任何消费记录");
					startActivity(consumeIntent);
				}else{
					consumeIntent.setClass(AccountDetailActivity.this, ConsumeRecordActivity.class);
					startActivity(consumeIntent);
				}
				break;
			case R.id.ly_scoreMeaning:	
				startActivity(new Intent(AccountDetailActivity.this, ScoreMeaningActivity.class));
				break; 
			
			default:
				break;
			}
		}
	};

}
