/*
 * Drives a group's activity page as A on the app. The test creates an activity, reopens it to
 * change its place, then likes one that B posts over the web API. Each assertion waits on what the
 * screen shows or on the toast it raises. The list view is looked up once on the group screen and
 * read again after every change.
 */
package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A permanent group's activities, from the group's activity page. */
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class GroupActivityTest extends TwoUsers {

	@Test
	public void createEditAndViewAnActivity() throws Exception {
		// openNewGroup returns the new group's screen, which stays the parent that Screens.next
		// reads each opened screen from.
		Activity group = openNewGroup(tab(Screens.logIn(A, "secret"), R.id.main_footer_friend), "周末骑行");
		Screens.click(group, R.id.child_title2_mid_txt);
		Screens.click(group, R.id.head_top_bar_right);
		Activity create = Screens.next(group);

		// An activity needs a title.
		Screens.click(create, R.id.head_top_bar_right);
		assertEquals("标题不能为空", Screens.toast());

		answer(create, R.id.friend_group_activity_title_layout, "爬香山");
		answer(create, R.id.friend_group_activity_where_layout, "香山公园");
		Screens.type(create, R.id.friend_group_activity_remark_content, "带上水");
		Screens.click(create, R.id.head_top_bar_right);
		// The list is taken from the group screen, not the creation screen, because the saved
		// activity is shown in the group's list.
		ListView activities = (ListView) group.findViewById(R.id.activity_friends_group_act_list);
		rowWith(activities, "活动地点：香山公园");
		assertEquals("创建成功", Screens.toast());

		// Its organizer opens it to change it.
		Activity edit = tap(group, activities, "爬香山");
		assertEquals("带上水", texts(edit.findViewById(R.id.friend_group_activity_remark_content)).get(0));
		answer(edit, R.id.friend_group_activity_where_layout, "香山北门");
		Screens.click(edit, R.id.head_top_bar_right);
		// Saving an edit is checked by waiting for its toast, since the toast only appears once
		// the server answers.
		Screens.runUntil(() -> "保存成功".equals(Screens.toast()));
		rowWith(activities, "活动地点：香山北门");

		// Another member's activity, seen once the list is pulled down, and liked.
		String name = ((VelremexGroup) group.getIntent().getSerializableExtra("_key_group_obj")).getName();
		// The group's server name comes from the intent extra, not from its shown title. B must be
		// a member before its posted journey belongs to the group.
		letIn(online(B), name, null);
		postAs(B, "/journey/save", "groupname", name, "type", "1", "title", "游颐和园", "itinerary", "颐和园",
				"gooff", "2026-12-20 08:00:00", "isopen", "1", "state", "0");
		// B's post reaches only the server, so the list shows it after a pull-down refresh.
		pullDown(activities);
		Activity view = tap(group, activities, "游颐和园");
		assertEquals("颐和园", ((TextView) view.findViewById(R.id.friend_activity_info_where)).getText().toString());
		Screens.click(view, R.id.friend_activity_info_praise);
		TextView likes = (TextView) view.findViewById(R.id.friend_activity_info_praise_txt);
		// The like count changes after the server answers, so the test waits for it to read 1.
		Screens.runUntil(() -> "1".equals(likes.getText().toString()));
	}
}
