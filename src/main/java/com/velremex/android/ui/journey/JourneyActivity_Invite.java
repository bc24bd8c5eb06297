/*
 * Menu screen for choosing how to invite people, either to a journey or to a group. onCreate reads
 * a journey id; if it is not positive, it reads a group id instead and switches to group mode,
 * which also changes the title. Each click builds one intent that carries the mode flag, the
 * matching id and, for some targets, a type code or the caller's source tag, and then opens the
 * list, address book or phone screen.
 */
package com.velremex.android.ui.journey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velremex.android.GlobalConstants;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.ui.FlowActivity;
import com.velremex.android.ui.R;

/**
 * @类描述：选择邀请成员方式的页面
 */
public final class JourneyActivity_Invite extends FlowActivity {
	public static final String KEY_IS_INVITE_JOURNEY = "key_is_invite_journey";
	public static final String KEY_IS_INVITE_FROM = "key_is_invite_from";
	/**
	 * True means a journey is the target and journeyId is sent; false means groupId is sent
	 * instead.
	 */
	private boolean isInviteJourney = true; // 是否为邀请行程关联
	private String from;
	private long journeyId; // 行程ID
	private long groupId; // 群组ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journey_invite);
		journeyId = findLong("_id_for_Journey");
		from = findString(KEY_IS_INVITE_FROM);
		// A non-positive journey id means the caller passed a group instead.
		if (journeyId <= 0L) {
			groupId = findLong(GlobalConstants.INTENT_GROUP_ID);
			isInviteJourney = false;
		}
		// A null or empty source tag becomes "", so later screens always receive a string.
		if (StringUtils.isEmpty(from)) {
			from = "";
		}

		setView();
	}

	/**
	 * 执行初始化
	 */
	private void setView() {
		enableLeftButtonText();
		disableRightButton();
		if (isInviteJourney) {
			setTitleText("邀请队员");
		} else {
			setTitleText("邀请成员");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so every target gets the same flag and id; for
		// the back button it goes unused.
		Intent intent = new Intent();
		intent.putExtra(KEY_IS_INVITE_JOURNEY, isInviteJourney);
		if (isInviteJourney)
			intent.putExtra("_id_for_Journey", journeyId);
		else
			intent.putExtra(GlobalConstants.INTENT_GROUP_ID, groupId);

		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;

		// 添加好友
		case R.id.activity_journey_invite_friend:
			intent.putExtra("_type", JourneyActivity_Invite_List.FRIEND);
			intent.setClass(this, JourneyActivity_Invite_List.class);
			startActivity(intent);
			break;

		// 添加群组
		case R.id.activity_journey_invite_group:
			intent.putExtra("_type", JourneyActivity_Invite_List.GROUP);
			intent.setClass(this, JourneyActivity_Invite_List.class);
			startActivity(intent);
			break;

		// 添加通讯录好友
		case R.id.activity_journey_invite_address:
			intent.setClass(this, JourneyActivity_AddressBook_List.class);
			// Only the address book and phone screens also receive the source tag.
			intent.putExtra(KEY_IS_INVITE_FROM, from);
			startActivity(intent);
			break;

		// 按身份证\手机号码添加
		case R.id.activity_journey_invite_stranger:
			intent.putExtra("_type", JourneyActivity_Invite_List.STRANGER);
			intent.setClass(this, JourneyActivity_Invite_List.class);
			startActivity(intent);
			break;

		// 添加手机号码
		case R.id.activity_journey_invite_phone:
			intent.putExtra("_type", 3);
			intent.putExtra(KEY_IS_INVITE_FROM, from);
			intent.setClass(this, JourneyActivity_Invite_Phone.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
