/*
 * Loads every phone entry from the contacts provider into the shared DataManager.Contact_List,
 * sorted by a pinyin key held in the pinyin map, and shows a filtered view of it through shown.
 * The search box rebuilds shown from the full list, the letter bar jumps within shown, and a tap
 * reads shown at the tapped position. getContacts must run before shown is filled and before any
 * listener fires, since the map and the list are empty until then.
 */
package com.ixmevel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.ui.customview.AlphabetInviteScrollBar;
import com.ixmevel.util.ContactData;
import com.ixmevel.util.DataManager;
import com.ixmevel.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人: lists the device contacts sorted by pinyin; a tap returns RESULT_OK with "getNumber"
 * holding the name and the number.
 */
public class ContectSelect extends Activity {

	private ListView mListView;
	private ContactAdapter mAdapter;
	private AlphabetInviteScrollBar mScrollBar;
	/** Rows shown now: all contacts, or those matching the search box. */
	private List<ContactData> shown = new ArrayList<ContactData>();
	/**
	 * Holds the pinyin of each contact's name, keyed by the ContactData object. It is filled in
	 * getContacts and read by the sort, the letter bar and the search.
	 */
	private Map<ContactData, String> pinyin = new HashMap<ContactData, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contectselect);
		((TextView) findViewById(R.id.tv_headTitle)).setText("选择联系人");
		findViewById(R.id.btn_headLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getContacts();
		// Copied rather than shared, so clearing shown during a search leaves Contact_List whole.
		shown.addAll(DataManager.Contact_List);
		mListView = (ListView) findViewById(R.id.pb_listvew);
		mListView.setEmptyView(findViewById(R.id.pb_nocontacts_notice));
		mAdapter = new ContactAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> nameAndNumber = new ArrayList<String>();
				// Positions refer to shown, so a tap on a filtered list returns the contact
				// actually displayed.
				nameAndNumber.add(shown.get(position).tx_name);
				nameAndNumber.add(shown.get(position).tx_phone);
				Intent data = new Intent();
				data.putStringArrayListExtra("getNumber", nameAndNumber);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		mScrollBar = (AlphabetInviteScrollBar) findViewById(R.id.alphabetscrollbar);
		mScrollBar.setTextView((TextView) findViewById(R.id.pb_letter_notice));
		mScrollBar.setOnTouchBarListener(new AlphabetInviteScrollBar.OnTouchBarListener() {

			@Override
			public void onTouch(String letter) {
				// Selects the first shown row whose upper-cased pinyin begins with the touched
				// letter; when no row matches, the list does not move.
				for (int i = 0; i < shown.size(); i++) {
					if (pinyin.get(shown.get(i)).toUpperCase().startsWith(letter)) {
						mListView.setSelection(i);
						break;
					}
				}
			}
		});

		((EditText) findViewById(R.id.pb_search_edit)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed and upper-cased so that case and surrounding spaces do not matter; a
				// blank box matches every contact and brings the full list back.
				String key = s.toString().trim().toUpperCase();
				shown.clear();
				for (ContactData c : DataManager.Contact_List) {
					// The phone number is matched against the key as typed, while the name, the
					// full pinyin and the first-letter spell are compared upper-cased.
					if (c.tx_name.toUpperCase().contains(key) || c.tx_phone.contains(key)
							|| pinyin.get(c).toUpperCase().contains(key)
							|| PinyinUtils.getFirstSpell(c.tx_name).toUpperCase().contains(key)) {
						shown.add(c);
					}
				}
				// The letter bar is hidden while filtering and shown again once the key is blank.
				mScrollBar.setVisibility(key.equals("") ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 读取手机联系人到 DataManager.Contact_List，按拼音排序
	 */
	private void getContacts() {
		// Cleared first because the list is static and shared, so reopening the screen does not
		// add the contacts twice.
		DataManager.Contact_List.clear();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// With no cursor the lists stay empty and the list view shows its empty notice.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// A null name or number becomes an empty string, so the later toUpperCase, contains
			// and pinyin calls never receive null.
			String name = cursor.getString(0) == null ? "" : cursor.getString(0);
			String number = cursor.getString(1) == null ? "" : cursor.getString(1);
			ContactData contact = new ContactData();
			contact.init(name, number);
			pinyin.put(contact, PinyinUtils.getPingYin(name));
			DataManager.Contact_List.add(contact);
		}
		cursor.close();
		// Sorts case-insensitively on the stored pinyin; Collections.sort is stable, so contacts
		// with equal keys keep their query order.
		Collections.sort(DataManager.Contact_List, new Comparator<ContactData>() {

			@Override
			public int compare(ContactData lhs, ContactData rhs) {
				return pinyin.get(lhs).compareToIgnoreCase(pinyin.get(rhs));
			}
		});
	}

	/**
	 * Reads shown directly, so every change to shown must be followed by notifyDataSetChanged.
	 */
	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are and both texts are overwritten, so no stale
			// value remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_item, null);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(shown.get(position).tx_name);
			((TextView) convertView.findViewById(R.id.phoneNumber)).setText(shown.get(position).tx_phone);
			return convertView;
		}
	}
}
