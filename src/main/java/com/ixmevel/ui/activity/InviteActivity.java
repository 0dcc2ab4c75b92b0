/*
 * Lists the phone's contacts, sorted and searchable, and sends an SMS invite carrying the user's
 * invite code to a chosen contact; a sending report of success triggers a reward request to a
 * server. onCreate loads the contacts with getContacts, sorts them with ComparatorPY, and
 * registers receiverSms for the "SENT_SMS_ACTION" broadcast that each send's PendingIntent fires.
 * It then wires up the adapter, the search box and the alphabet bar. persons is the master list:
 * filtering hands the adapter a new list, while the alphabet bar always indexes persons.
 * receiverSms starts MyAysncTask with uid and is unregistered in onDestroy.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevel.R;
import com.ixmevel.service.Get;
import com.ixmevel.ui.customview.AlphabetInviteScrollBar;
import com.ixmevel.util.PinyinUtils;
import com.ixmevel.util.UserInfoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @ClassName: InviteActivity
 * @Description: 邀请好友页面
 * 
 */
public class InviteActivity extends Activity {

	/** Button of back */
	private Button mBackButton;

	/** Text of head title */
	private TextView mHeadTitleTextView;

	private ListView m_contactslist;

	private ListAdapter m_listadapter;

	/**
	 * Filled once by getContacts and then sorted. The adapter starts with this same list instance.
	 */
	private ArrayList<Persons> persons = new ArrayList<Persons>();

	private EditText m_FilterEditText;

	private TextView m_letterNotice;

	private AlphabetInviteScrollBar m_asb;

	private TextView m_listEmptyText;

	/**
	 * Copied from UserInfoManager in onCreate and appended to the SMS text.
	 */
	private String invideCode;
	/**
	 * Sent as the userid of the reward request.
	 */
	private String uid;
	/**
	 * Holds the last result of isNotNumberFormat.
	 */
	private  boolean isZiMU=false;
	private String url = "http://api.app.example:7456/App_Service/Integral";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);

		// Contacts must be loaded before the sort and before the adapter is built, so the first
		// display is already in order.
		getContacts();
		m_asb = (AlphabetInviteScrollBar) this.findViewById(R.id.alphabetscrollbar);
		m_asb.setOnTouchBarListener(new ScrollBarListener());
		m_letterNotice = (TextView) this.findViewById(R.id.pb_letter_notice);
		m_asb.setTextView(m_letterNotice);

		// Letter tags compare each row with the one before it, so the list must be sorted for each
		// letter to get a single tag.
		Collections.sort(persons, new ComparatorPY());
		invideCode = UserInfoManager.InviteID;
		uid = UserInfoManager.UserId;
		// The action string must match the Intent built in the invite click handler, or no sending
		// report arrives here.
		registerReceiver(receiverSms, new IntentFilter("SENT_SMS_ACTION"));
		m_contactslist = (ListView) this.findViewById(R.id.pb_listvew);
		m_listadapter = new ListAdapter(this, persons);
		m_contactslist.setAdapter(m_listadapter);
		m_listEmptyText = (TextView) this.findViewById(R.id.pb_nocontacts_notice);
		
		
		mBackButton = (Button) this.findViewById(R.id.btn_headLeft);
		mHeadTitleTextView = (TextView) this.findViewById(R.id.tv_headTitle);
		mHeadTitleTextView.setText(R.string.Invite);

        m_FilterEditText = (EditText) this.findViewById(R.id.pb_search_edit);

        m_FilterEditText.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before,int count) {
                	// A non-blank filter hides the alphabet bar, because its positions refer to
                	// persons and not to the filtered list. A blank filter restores both the bar
                	// and the full list.
                	if (!"".equals(s.toString().trim())) {
                	filterContacts(s.toString().trim());
                	m_asb.setVisibility(View.GONE);
                } else {
                	m_asb.setVisibility(View.VISIBLE);
                	m_listadapter.updateListView(persons);
                }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                public void afterTextChanged(Editable s) {

                }
        });

		// listener事件
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteActivity.this.finish();
			}
		});

	}
	
	/**
	 * 
	 * getContacts() 从手机获取联系人
	 */
	public void getContacts() {
	ContentResolver contentResolver = getContentResolver();
	String[] column = new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };


 	// Queries phone-number rows, so a contact with several numbers becomes several entries.
 	Cursor cursor = contentResolver.query(Phone.CONTENT_URI, column, null,
				null, null);


	while (cursor.moveToNext()) {
		Persons person = new Persons();
		// The _ID column is read and the value discarded.
		cursor.getString(0);
		person.Name = cursor.getString(1);
		person.PY = PinyinUtils.getPingYin(person.Name);
		person.FirstSpell =PinyinUtils.getFirstSpell(person.Name);
		person.Number = cursor.getString(2);
		persons.add(person);
	 }
	cursor.close();
	}
	/**
	 * Number, PY and FirstSpell match by case-insensitive substring; Name uses case-sensitive
	 * contains. Example: a FirstSpell of "zs" matches the filter "ZS".
	 */
	private void filterContacts(String filterStr) {
		ArrayList<Persons> filterpersons = new ArrayList<Persons>();
		
		for (int i = 0; i < persons.size(); i++){
			//姓名全拼、首字母、号码
			if (isStrInString(persons.get(i).Number, filterStr) || isStrInString(persons.get(i).PY, filterStr)
					|| persons.get(i).Name.contains(filterStr) || isStrInString( persons.get(i).FirstSpell,filterStr)) {
				// Matches are copied into new objects, so the master list is never changed by
				// filtering.
				Persons filterperson = new Persons();
				filterperson.Name = persons.get(i).Name;
				filterperson.PY = persons.get(i).PY;
				filterperson.Number = persons.get(i).Number;
				filterperson.FirstSpell = persons.get(i).FirstSpell;
				filterpersons.add(filterperson);
			}
		}

		// The empty view is set only when no contact matches; once set, it remains attached for
		// later lists.
		if (filterpersons.isEmpty()) {
			m_contactslist.setEmptyView(m_listEmptyText);
		}
		m_listadapter.updateListView(filterpersons);
	}


	public static class Persons {
		public String Name;
		public String PY;
		public String Number;
		public String FirstSpell;
	}
	public boolean isStrInString(String bigStr, String smallStr) {
		// Upper-cases both strings before indexOf. An empty smallStr would match everything, but
		// the filter passed in is never blank.
		return bigStr.toUpperCase().indexOf(smallStr.toUpperCase()) > -1;// 去到全大写
	}

	public class ListAdapter extends BaseAdapter {
		private LayoutInflater m_inflater;
		private ArrayList<Persons> Persons;
		private Context context;

		public ListAdapter(Context context, ArrayList<Persons> persons) {
			m_inflater = LayoutInflater.from(context);
			// Keeps a reference to the given list, not a copy; updateListView swaps in another
			// list.
			Persons = persons;
			this.context = context;
		}

		public void updateListView(ArrayList<Persons> persons) {
			Persons = persons;
			this.notifyDataSetChanged();
		}

		private class ViewHolder {
			private TextView name;
			private TextView number;
			private TextView letterTag;
			private Button invite;
		}

		@Override
		public int getCount() {
			return Persons.size();
		}

		@Override
		public Object getItem(int position) {
			return Persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = m_inflater.inflate(R.layout.item_invite, null);
				viewHolder = new ViewHolder();
 				    viewHolder.name = (TextView) convertView.findViewById(R.id.contacts_name);
					viewHolder.number = (TextView) convertView.findViewById(R.id.contacts_number);
					viewHolder.letterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
					viewHolder.invite = (Button) convertView.findViewById(R.id.invite);
 				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
 			}
			
			viewHolder.name.setText(Persons.get(position).Name);
			viewHolder.number.setText(Persons.get(position).Number);
			
			// A new listener is set on each bind and captures this position, so a recycled row
			// sends to the contact it now shows.
			viewHolder.invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SmsManager smsMgr = SmsManager.getDefault();
					 			Intent itSend = new Intent("SENT_SMS_ACTION");

			 				// The current time, cast to int, is used as the request code, so each
			 				// send has its own PendingIntent.
			 				PendingIntent mSendPI = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
			 								itSend, PendingIntent.FLAG_UPDATE_CURRENT);
					 			
					String content = "借我之手说出你的爱！【我替你说】表白，祝福，恶搞，又一款神器！猛戳下载吧！http://app.example "
    								+ "邀请码："+invideCode;
					// divideMessage splits the text into parts that each fit one SMS.
					List<String> divideContents = smsMgr.divideMessage(content);  
					// Only the last part reports its sending, so one invite is rewarded once.
					for (int i = 0; i < divideContents.size(); i++) {  
						smsMgr.sendTextMessage(Persons.get(position).Number, null, divideContents.get(i),
								i == divideContents.size() - 1 ? mSendPI : null, null);
		                } 
					Toast.makeText(context, "正在发送邀请短信", Toast.LENGTH_SHORT).show();
				}
			});

			// A tag is shown on the first row, or wherever the first letter of PY differs from the
			// row above, and only if that letter is not a digit. Example: PY values "li", "liu",
			// "wang" give tags L, none, W.
			String firstLetter = Persons.get(position).PY.substring(0, 1).toUpperCase();
			
			if (position == 0) {
 				if(isNotNumberFormat(firstLetter )){
 					viewHolder.letterTag.setVisibility(View.VISIBLE);
					viewHolder.letterTag.setText(firstLetter);
 				} else {
 					viewHolder.letterTag.setVisibility(View.GONE);
 				}
			} else {
 				String preFirstLetter = (Persons.get(position - 1).PY).substring(0, 1).toUpperCase();

 				if (firstLetter.equals(preFirstLetter)) {
					viewHolder.letterTag.setVisibility(View.GONE);
				} else {
 					if(isNotNumberFormat(firstLetter )){
 						 
 						viewHolder.letterTag.setVisibility(View.VISIBLE);
 						viewHolder.letterTag.setText(firstLetter);
 						
 					} else {
 						viewHolder.letterTag.setVisibility(View.GONE);
 					}
				}
			}
			return convertView;
		}
	}

	private class ScrollBarListener implements AlphabetInviteScrollBar.OnTouchBarListener {

		@Override
		public void onTouch(String s) {
			// Jumps to the first entry in persons whose PY starts with the touched letter,
			// ignoring case; with no match, the list does not move.
			for (int i = 0; i < persons.size(); i++) {
				if (persons.get(i).PY.substring(0, 1).compareToIgnoreCase(s) == 0) {
					m_contactslist.setSelection(i);
					break;
				}
			}
		}
	}
 	public class ComparatorPY implements Comparator<Persons> {
 		@Override
		public int compare(Persons object1, Persons object2) {
			// Orders by PY ignoring case. Collections.sort is stable, so equal PY values keep the
			// order the contacts query returned.
			return object1.PY.compareToIgnoreCase(object2.PY);
  		}
	}
 	private boolean isNotNumberFormat(String message) {
 		if (message == null) {
 			return false;
 		}
 		// matches() tests the whole string: a first character that is not a digit, then anything.
 		// Example: "A" gives true and "7" gives false.
 		isZiMU = Pattern.compile("[^0-9](.)*").matcher(message).matches();
 		return isZiMU;
	}
	
	private BroadcastReceiver receiverSms = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
    			// The result code belongs to the sending broadcast; any code other than RESULT_OK
    			// is reported as a failure.
    			switch (getResultCode()) {
				case Activity.RESULT_OK:
 					Toast.makeText(context, "邀请短信发送成功！", Toast.LENGTH_SHORT).show();
					// One reward request is started for each successful sending report.
					new MyAysncTask().execute(uid);
										break;
				default:
 					Toast.makeText(context, "邀请短信发送失败！", Toast.LENGTH_SHORT).show();
					break;
				}
 
			} catch (Exception e) {

				e.getStackTrace();
			}
		}
	};

	class MyAysncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
  			// Builds a GET URL carrying userid, fenshu=1 and a UTF-8 URL-encoded shuoming. If
  			// encoding throws, the URL ends after the user id. The server's response is ignored.
  			StringBuilder urlStr = new StringBuilder();
  			urlStr.append(url + "?userid=");
  			try {
				urlStr.append((String) params[0]).append("&fenshu=" + 1 + "&shuoming=" + URLEncoder.encode("邀请好友", "utf-8"));

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} 
			try {
				Get.getData(urlStr.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; it runs before super.onDestroy.
		unregisterReceiver(receiverSms);
		super.onDestroy();
	}
}
