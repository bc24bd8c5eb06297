/*
 * Shows a user's journeys for the account named in the starting intent and opens the journey
 * detail screen when one is tapped. The title reads "他的行程" in ACTIVITY_STATUS_LOOK mode and "我的行程"
 * otherwise. onResume and onDestroy are forwarded to the list view.
 */
package com.velremex.android.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.api.Journey;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.journey.JourneyActivity_Describe_Manager;
import com.velremex.android.widget.JourneyOnclick;
import com.velremex.android.widget.UserInfoJourneyListView;

/**
 * 
 * <p>
 * 用户主页--我的旅程列表类
 * <p>
 * 
 */
public final class UserInfoActivity_Journey extends ParentActivity {
	private UserInfoJourneyListView listView;
	private String account;
	private int editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_journey);
		// 初始化
		account = findString("_key_account");
		editMode = findInteger("_key_activity_mode");
		// 标题栏
		enableLeftButtonText();
		disableRightButton();
		listView = (UserInfoJourneyListView) findViewById(R.id.activity_userinfo_journey_list);
		// ACTIVITY_STATUS_LOOK titles the list "他的行程". Any other mode titles it "我的行程".
		if (editMode == ACTIVITY_STATUS_LOOK) {
			setTitleText("他的行程");
		} else {
			setTitleText("我的行程");
		}
		listView.setAccount(account);
		listView.setJourneyOnclick(new JourneyOnclick() {
			@Override
			public void onClick(Journey journey) {
				Intent it = new Intent();
				it.putExtra("_key_obj", journey);
				// The detail screen gets both the journey object and its id, so the journey must
				// have a non-null id for longValue to succeed.
				it.putExtra("_id_for_Journey", journey.getId().longValue());
				it.putExtra("_key_on_clicke_icon", 1);
				it.putExtra("_key_activity_mode", 3);
				it.setClass(UserInfoActivity_Journey.this, JourneyActivity_Describe_Manager.class);
				startActivity(it);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate, is passed on to the list view.
		listView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView.onDestory();
	}

	@Override
	public void onClick(View v) {
		// Only the left top-bar button is handled, since onCreate disables the right one.
		if (v.getId() == R.id.head_top_bar_left) {
			finish();
		}
	}
}
