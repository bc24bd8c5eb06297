/*
 * Menu screen for inviting new members. onCreate reads the invite type and source once, plus a
 * group id when the type is 4. onClick builds a fresh Intent on each tap that carries these values
 * and, for most targets, a list-type key chosen by the tapped view.
 */
package com.velremex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.AppFlowActivity;

public final class InviteActivity extends AppFlowActivity {
	public static final String KEY_INVITE_TYPE = "key_is_invite_type";
	public static final String KEY_INVITE_FROM = "key_is_invite_from";
	public static final String KEY_INVITE_GROUPID = "key_is_invite_groupid";
	public static final String KEY_INVITE_IS_FROM_GROUP = "key_is_from_group";

	private String from;
	private int type;
	private int groupId;

	private boolean fromGroup = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_journey_invite);
		enableLeftButton();
		disableRightButton();
		setTitleText("邀请新成员");

		type = findInteger(KEY_INVITE_TYPE);
		from = findString(KEY_INVITE_FROM);
		fromGroup = findBoolean(KEY_INVITE_IS_FROM_GROUP);
		// A missing source becomes an empty string, so every forwarded Intent carries a non-null
		// value.
		if (from == null) {
			from = "";
		}
		// The group id is read only for type 4, and onClick forwards it under the same condition;
		// for other types it stays 0 and is left out.
		if (type == 4) {
			groupId = findInteger(KEY_INVITE_GROUPID);
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra(KEY_INVITE_TYPE, type);
		intent.putExtra(KEY_INVITE_FROM, from);
		if (type == 4) {
			intent.putExtra(KEY_INVITE_GROUPID, groupId);
		}
		switch (v.getId()) {
		case R.id.activity_journey_invite_friend:
			intent.putExtra("_key_invite_list_type", JourneyInviteListActivity.FRIEND);// 好友邀请
			intent.setClass(this, JourneyInviteListActivity.class);
			startActivityWithAnim(intent);
			break;
		case R.id.activity_journey_invite_group:
			intent.putExtra("_key_invite_list_type", JourneyInviteListActivity.GROUP);// 群组邀请
			// The group, stranger and phone targets also receive the fromGroup flag; the friend
			// and address-book targets do not.
			intent.putExtra(KEY_INVITE_IS_FROM_GROUP, fromGroup);
			intent.setClass(this, JourneyInviteListActivity.class);
			startActivityWithAnim(intent);
			break;
		case R.id.activity_journey_invite_stranger:
			intent.putExtra("_key_invite_list_type", JourneyInviteListActivity.STRANGER);// 陌生人邀请
			intent.putExtra(KEY_INVITE_IS_FROM_GROUP, fromGroup);
			intent.setClass(this, JourneyInviteListActivity.class);
			startActivityWithAnim(intent);
			break;
		case R.id.activity_journey_invite_address:
			intent.setClass(this, JourneyAdrBookListInviteActivity.class);
			startActivityWithAnim(intent);
			break;
		case R.id.activity_journey_invite_phone:
			// The phone invite screen gets the literal list type 3 rather than a
			// JourneyInviteListActivity constant.
			intent.putExtra("_key_invite_list_type", 3);// 陌生人邀请
			intent.putExtra(KEY_INVITE_IS_FROM_GROUP, fromGroup);
			intent.setClass(this, JourneyPhoneInviteActivity.class);
			startActivityWithAnim(intent);
			break;
		case R.id.head_top_bar_left:
			finishWithAnim();
			break;
		}
	}
}
