package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A permanent group's info page: its profile, changed by its owner, and its members. */
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class GroupInfoTest extends TwoUsers {

	@Test
	public void ownerEditsTheInfoAndSeesTheMembers() throws Exception {
		Activity group = openNewGroup(tab(Screens.logIn(A, "secret"), R.id.main_footer_friend), "周末骑行");
		String name = ((VelremexGroup) group.getIntent().getSerializableExtra("_key_group_obj")).getName();
		letIn(online(B), name, null);
		// the owner's nickname in the group, from the chat page's title bar
		answer(group, R.id.head_top_bar_right, "老A");
		Screens.runUntil(() -> "备注修改成功".equals(Screens.toast()));

		Screens.click(group, R.id.child_title2_right_txt);
		TextView shownName = (TextView) group.findViewById(R.id.activity_friends_group_info_name);
		assertEquals("周末骑行", shownName.getText().toString());
		Screens.click(group, R.id.activity_friends_group_info_name_layout);
		Activity edit = Screens.next(group);
		// A group needs a name.
		Screens.type(edit, R.id.activity_friends_group_modify_name, " ");
		Screens.click(edit, R.id.head_top_bar_right);
		assertEquals("群昵称不能为空", Screens.toast());
		Screens.type(edit, R.id.activity_friends_group_modify_name, "周末骑行队");
		Screens.type(edit, R.id.activity_friends_group_modify_introduce, "每周六早上出发");
		Screens.click(edit, R.id.head_top_bar_right);
		Screens.runUntil(() -> edit.isFinishing());
		assertEquals("修改成功", Screens.toast());
		// back on the info page
		new Instrumentation().callActivityOnPause(group);
		new Instrumentation().callActivityOnResume(group);
		assertEquals("周末骑行队", shownName.getText().toString());
		assertEquals("每周六早上出发", ((TextView) group.findViewById(R.id.activity_friends_group_info_des)).getText().toString());

		// All members, as the server tells them once the list is pulled down.
		ViewGroup strip = (ViewGroup) group.findViewById(R.id.activity_friends_group_info_menbers);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		ListView members = (ListView) Screens.next(group).findViewById(R.id.activity_friends_group_menbers_list);
		rowWith(members, "老A");
		pullDown(members);
		rowWith(members, "10001");
		rowWith(members, "老A");
	}
}
