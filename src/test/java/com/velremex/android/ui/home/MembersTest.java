package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.AppInputItemActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.my.FriendlyInfoActivity;
import com.velremex.android.ui.my.GroupMembersActivity;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.web.IMGroupWebApi;
import com.velremex.web.JourneyApi;

import org.junit.Test;

/**
 * A journey's members from its menu: B asks to join the author's journey and the author agrees
 * (through v1's web API), then the author sees B among the members, opens B's profile and gives B
 * a card in the journey's group.
 */
public class MembersTest extends V1Home {

	@Test
	public void theAuthorSeesAMemberAndGivesItACardWhichMayNotBeEmpty() {
		logInNew();
		Journey j = publishJourney("川西环线", 1);
		int group = JourneyApi.defaultApi().queryJourneyDetail(j, new ResultObject()).getGroupId();
		register("13800138001", PASSWORD);
		logIn("13800138001", PASSWORD);
		int b = IMProxyImpl.getAccount();
		ResultObject result = new ResultObject();
		assertTrue(result.getContent(), IMGroupWebApi.defaultApi().applyJoinGroup(group, result));
		logIn(PHONE, PASSWORD);
		assertTrue(result.getContent(), IMGroupWebApi.defaultApi().agreeApplyJoinGroup(b, group, result));

		Activity detail = detail(j);
		menu(detail, "成员列表");
		Activity members = Screens.next(detail);
		assertTrue(members instanceof GroupMembersActivity);
		waitText(members.findViewById(R.id.member_normal_count), "成员(1人)");
		View memberRows = members.findViewById(R.id.members_layout);
		((ViewGroup) memberRows).getChildAt(0).performClick();
		Activity profile = Screens.next(members);
		assertTrue(profile instanceof FriendlyInfoActivity);
		waitText(profile.findViewById(R.id.user_info_numberid), String.valueOf(b));

		// the owner's menu on a member: its card, which may not be empty
		Screens.click(profile, R.id.head_top_bar_right);
		ListView entries = (ListView) Screens.dialog().findViewById(R.id.activity_dialog_single_listview);
		tapRow(entries, 1);
		Activity card = Screens.next(profile);
		assertTrue(card instanceof AppInputItemActivity);
		Screens.click(card, R.id.head_top_bar_right);
		assertEquals("请输入群名片", Screens.toast());
		Screens.type(card, R.id.input_edittext, "小乙");
		Screens.click(card, R.id.head_top_bar_right);
		finish(profile, card);
		waitToast("修改成功");
		finish(members, profile);
		waitText(memberRows, "小乙");
	}
}
