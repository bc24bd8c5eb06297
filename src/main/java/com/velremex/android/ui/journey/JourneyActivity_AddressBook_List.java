/*
 * Lets the user pick phone contacts and invite them by SMS. onCreate reads the invite source,
 * wires the list and a receiver for send results, then loads every contact phone row into
 * friendList once. The search button filters that cached list by name. The invite button sends
 * each message part from VelremexUtils to each selected contact with a shared sent PendingIntent,
 * counts delivery reports in a receiver on the application context, and then closes the screen.
 */
package com.velremex.android.ui.journey;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.im.IMAuthorizationData;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.model.ContactFriend;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;
import com.velremex.android.widget.ContactListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: JourneyActivity_AddressBook_List
 * @description 邀请通讯录朋友
 */
public final class JourneyActivity_AddressBook_List extends FlowActivity {
	private ContactListView listView;
	private EditText searchEdit;
	private EditText searchEdit01;

	private String searchString;
	/**
	 * Invite source read from "key_is_invite_from" and passed to VelremexUtils to build the
	 * message text.
	 */
	private String from;
	private String searchString01;
	private PendingIntent sentPI;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiverCallback;

	/**
	 * Column order here defines the index constants below: display name at 0, number at 1.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER,
			Phone.CONTACT_ID };

	/**
	 * Full contact list loaded once; search results are new lists built from it, so filtering
	 * never shrinks it.
	 */
	private final ArrayList<ContactFriend> friendList = new ArrayList<ContactFriend>();

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_address_book_list);
		friendList.clear();
		this.from = findString("key_is_invite_from");
		setView();
		getAddressDate();
	}

	public void setView() {
		setTitleText(R.string.address_book_friend);
		enableLeftButtonText();
		enableRightButtonText(R.string.invite);
		searchEdit01 = (EditText) findViewById(R.id.search_title_edit);
		searchEdit01.setHint("请输入联系人名称");
		listView = (ContactListView) findViewById(R.id.contact_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tapped row's selection in the list view.
				listView.notifyStateChange(position);
			}
		});
		
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// One sent PendingIntent serves every message; its broadcasts reach mReceiver, which
		// ignores the result code.
		this.sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0); 
		
		// Registered on the activity itself, so onDestroy has to unregister it.
		registerReceiver(mReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// 发送结果不做处理
				switch (getResultCode()) {
				default:
					break;
				}
			}
			
		}, new IntentFilter(SENT_SMS_ACTION));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiver is always registered in setView; the delivery receiver is registered on the
		// application context and unregisters itself once all reports have arrived.
		unregisterReceiver(mReceiver);  
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		case R.id.head_top_bar_right:
			ArrayList<ContactFriend> list = listView.getSelectFriends();
			//发送短信
			if(!list.isEmpty()){
			    // The invite may come back as several parts, and each part goes out as its own
			    // SMS.
			    final List<String> msg = VelremexUtils.getVelremexMsg(from, IMAuthorizationData.getLoginInfo().getUsername());
			    // The application context keeps the delivery receiver registered after finish()
			    // below ends this activity.
			    final Context appContext = getApplicationContext();
			    // Number of delivery reports to wait for; for example 3 contacts and 2 message
			    // parts give 6.
			    final int expected = list.size() * msg.size();
				// Shows a toast for each delivery broadcast and counts them against expected.
				this.mReceiverCallback = new BroadcastReceiver(){
			        private int received;
			        @Override
			        public void onReceive(Context _context, Intent _intent)     {
			        	Toast.makeText(appContext, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
			        	if (++received >= expected) {
			        		appContext.unregisterReceiver(this);
			        	}
			        }
			    };
			    
			    SmsManager smsManager = SmsManager.getDefault();
			    String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
			    Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
			    PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, deliverIntent, 0);
			    // Registered before any message is sent, so no early delivery report is missed.
			    appContext.registerReceiver(mReceiverCallback, new IntentFilter(DELIVERED_SMS_ACTION));
			    
				for(ContactFriend f : list){
					for(String text : msg){
						smsManager.sendTextMessage(f.getPhoneNumber(), null, text, sentPI, deliverPI);
					}
				}
				// The screen closes right after the messages are queued; delivery toasts appear
				// later through the application context.
				showText("邀请已发送.");
				finish();
			}
			break;
		case R.id.activity_journey_address_book_stranger_btn:
			searchString = searchEdit.getText().toString();
			if (StringUtils.isEmpty(searchString)) {
				showText(R.string.totole_number_isnull);
				return;
			}
			break;
		case R.id.search_title_btn:
			 String key = searchEdit01.getText().toString();
			 //如果搜索内容为空，载入全部的联系人
			 if (StringUtils.isEmpty(key)) {
				 // An empty key restores the full cached list.
				 listView.loadContactList(friendList);
				 
			 } else {
			     //如果搜索内容不为空，则先清空listView再加入搜索出的联系人
				 ArrayList<ContactFriend> newfriendList = new ArrayList<ContactFriend>();
			     for (ContactFriend friend : friendList) {
			    	 // Plain case-sensitive substring match on the display name; for example key
			    	 // "Li" matches "Lily" but not "lily".
			    	 if (friend.getName().indexOf(key) >= 0) {
			    		  newfriendList.add(friend);
			    	 }
			     }
			     listView.loadContactList(newfriendList);
			 }
			 break;
		}
	}
	
	private void getAddressDate(){
		ContentResolver resolver = this.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION,null, null, null);
        // 循环手机联系人
        while (phoneCursor.moveToNext()) {
	         String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	         // Rows without a number are skipped because they cannot receive an SMS.
	         if (TextUtils.isEmpty(phoneNumber)) {
	             continue;
	         }
	         ContactFriend friend = new ContactFriend();
	         String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
	         friend.setPhoneNumber(phoneNumber);
             friend.setName(contactName);
             friendList.add(friend);
        }
        phoneCursor.close();
		// The list view is filled only after the whole cursor has been read and closed.
		listView.loadContactList(friendList);
	}
}
