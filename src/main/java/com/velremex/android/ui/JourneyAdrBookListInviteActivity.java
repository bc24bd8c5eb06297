/*
 * Loads the device's phone contacts on a worker thread, lets the user filter them by name and pick
 * some, then sends an invite SMS to each selected number. The loader fills friendList and sorts
 * it. It posts MSG_LOAD_START and then MSG_LOAD_ADDRESS, so the handler shows a progress dialog
 * and then hands the list to ContactListView. Search builds a filtered copy and leaves friendList
 * untouched, so clearing the search restores the full list. Sending builds one message from the
 * invite source and the current user or visitor name, then splits it with SmsManager. It also
 * registers a one-shot delivery receiver on the application context.
 */
package com.velremex.android.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velremex.android.AppFlowActivity;
import com.velremex.android.AppHandler;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.view.ContactListView;
import com.velremex.android.view.VelremexProgressDialog;
import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.bean.ContactFriend;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexUser;
import com.velremex.compare.VelremexChineseCharComp;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;
import com.velremex.utils.VelremexUtils;

import java.util.ArrayList;
import java.util.Collections;

public class JourneyAdrBookListInviteActivity extends AppFlowActivity {
	private ContactListView listView;

	private EditText searchEdit;
	private Button searchBtn;

	private BroadcastReceiver mReceiver;

	private String from;

	/**
	 * The column order sets the cursor indexes below: 0 for the display name and 1 for the number.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };

	/**
	 * Shared between the loader thread, which appends to it and sorts it, and the UI thread, which
	 * shows and searches it after MSG_LOAD_ADDRESS.
	 */
	private final ArrayList<ContactFriend> friendList = new ArrayList<ContactFriend>();

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 */
	private static final int PHONES_NUMBER_INDEX = 1;

	static final int MSG_LOAD_START = 9;

	static final int MSG_LOAD_ADDRESS = 10;

	private VelremexProgressDialog mDialog;

	@Override
	protected AppHandler getAppHandler() {
		return new AppHandler(this) {
			@Override
			public void disposeMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_START:
					// The null check keeps a repeated start message from opening a second dialog.
					if (mDialog == null) {
						mDialog = VelremexProgressDialog.showDialog(
								JourneyAdrBookListInviteActivity.this, "正在加载通讯录...");
					}
					break;
				case MSG_LOAD_ADDRESS:
					// Runs once the worker has filled and sorted friendList, since the worker
					// posts this message last.
					listView.loadContactList(friendList);
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_journey_address_book_list);
		friendList.clear();
		from = findString(InviteActivity.KEY_INVITE_FROM);
		setView();
		getAddressDate();
	}

	public void setView() {
		setTitleText(R.string.address_book_friend);
		enableLeftButton();
		enableRightButtonText(R.string.invite);
		setRightButtonPadding(mMarginLeft, 0, mMarginLeft, 0);

		searchEdit = (EditText) findViewById(R.id.search_title_edit);
		searchEdit.setHint("请输入联系人名称");

		searchBtn = (Button) findViewById(R.id.search_title_btn);
		searchBtn.setOnClickListener(this);

		listView = (ContactListView) findViewById(R.id.contact_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.notifyStateChange(position);
			}
		});

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				switch (getResultCode()) {
				default:
					break;
				}
			}
		};

		// mReceiver listens for this action and is unregistered in onDestroy; its switch has only
		// a default case and takes no action.
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		registerReceiver(mReceiver, new IntentFilter(SENT_SMS_ACTION));
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
	 * Case-sensitive substring match on the name, so key "Li" matches "Li Lei" but not "lily". An
	 * empty friendList leaves the view unchanged. No match shows a toast and keeps the current
	 * list on screen.
	 */
	private void searchFriend(String key) {
		if (!friendList.isEmpty()) {
			if (!StringUtils.isEmpty(key)) {
				ArrayList<ContactFriend> temp = new ArrayList<ContactFriend>();
				for (ContactFriend f : friendList) {
					if (f.getName().indexOf(key) >= 0) {
						temp.add(f);
					}
				}
				if (temp.isEmpty()) {
					showShortToast("没有搜索结果");
				} else {
					listView.loadContactList(temp);
				}
			} else {
				listView.loadContactList(friendList);
			}
		}
	}

	private BroadcastReceiver mReceiverCallback;

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// The delivery receiver is registered on the application context and unregisters itself.
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_right:// 邀请
			ArrayList<ContactFriend> list = listView.getSelectFriends();
			// Both checks test the same list, so exactly one branch runs: a toast when nothing is
			// selected, sending otherwise.
			if (list.isEmpty()) {
				showShortToast("请选择好友");
			}
			if (!list.isEmpty()) {
				mReceiverCallback = new BroadcastReceiver() {
					@Override
					public void onReceive(Context _context, Intent _intent) {
						Toast.makeText(getApplicationContext(), "收信人已经成功接收",
								Toast.LENGTH_SHORT).show();
						// Unregisters on the first delivery broadcast, so each registration shows
						// the receipt toast once.
						getApplicationContext().unregisterReceiver(this);
					}
				};
				VelremexUser user;
				String uname;
				VelremexPreferences pf = VelremexPreferences.getPreferences();
				// Logged-in users sign with their username, or with the login account when no user
				// object exists. Visitors use the stored visitor account, or the fixed text "游客"
				// when none is stored.
				if (IMProxyImpl.checkLogin(this, false)) {
					user = IMProxyImpl.defaultComponent().getLoginUser();
					if (user != null) {
						uname = user.getUsername();
					} else {
						uname = IMProxyImpl.getLoginAccount();
					}
				} else {
					uname = pf.getString("_key_visitor_account");
					if (uname == null) {
						uname = "游客";
					}
				}
				String content = VelremexUtils.getVelremexMsg(from, uname);
				
				SmsManager smsManager = SmsManager.getDefault();
				String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
				getApplicationContext().registerReceiver(mReceiverCallback, new IntentFilter(
						DELIVERED_SMS_ACTION));
				// Split once and reused for every recipient, since all of them get the same text.
				ArrayList<String> divideContents = smsManager
						.divideMessage(content);
				for (ContactFriend f : list) {
					VelremexUtils.sendInviteSms(this, f.getPhoneNumber(), divideContents);
				}

				showShortToast("邀请已发送.");
				// Finishes right after queuing the messages, so the receipt toast depends on the
				// application context, which outlives this activity.
				finish();
			}
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		case R.id.search_title_btn: // 搜索好友
			String key = searchEdit.getText().toString();
			if (StringUtils.isEmpty(key)) {
				showShortToast("请输入联系人名称");
				// An empty key shows the hint and also resets the view to all contacts.
				listView.loadContactList(friendList);
			} else {
				searchFriend(key);
			}
			break;
		}
	}

	private void getAddressDate() {
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncNetworkTask(mHandler) {
			@Override
			public void dispose(ResultObject result) {
				sendMessage(MSG_LOAD_START);
				ContentResolver resolver = getContentResolver();
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null,
						null, null);
				// Rows with an empty number are skipped, so each entry in friendList carries a
				// phone number.
				while (phoneCursor.moveToNext()) {
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					if (StringUtils.isEmpty(phoneNumber)) {
						continue;
					}
					ContactFriend friend = new ContactFriend();
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					friend.setPhoneNumber(phoneNumber);
					friend.setName(contactName);
					friendList.add(friend);
				}
				phoneCursor.close();
				// Sorted before MSG_LOAD_ADDRESS, so the first display already follows
				// VelremexChineseCharComp order.
				Collections.sort(friendList, new VelremexChineseCharComp());

				sendMessage(MSG_LOAD_ADDRESS);
			}
		});
	}
}
