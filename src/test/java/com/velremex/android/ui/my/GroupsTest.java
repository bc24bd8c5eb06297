package com.velremex.android.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.AppInputActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.chat.GroupChatActivity;
import com.velremex.android.ui.chat.GroupSessionListView;
import com.velremex.android.ui.chat.MessageDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

/**
 * Groups, both users on the app in turn: A makes a group, B finds it and asks to join, A lets B
 * in on the system messages, then B sees the group's detail and members and leaves it; or A
 * refuses B, who then enters none of the group's rooms.
 */
public class GroupsTest extends V1Users {

	@Test
	public void createFindJoinSeeMembersAndLeave() throws Exception {
		Activity detail = createAndAskToJoin();
		Screens.click(detail, R.id.bnt_agree);
		waitForToast("处理成功");

		// B is in: its groups open the group's chat, whose detail lists both members
		logIn(B);
		Activity groups = myGroups();
		Activity chat = tap(groups, (ListView) groups.findViewById(R.id.list_view), "周末爬山");
		assertEquals(GroupChatActivity.class, chat.getClass());
		Screens.click(chat, R.id.head_top_bar_right);
		Activity inside = Screens.next(chat);
		waitForText(inside, R.id.quit_text, "退出该群");
		Screens.click(inside, R.id.group_member_count_layout);
		Activity members = Screens.next(inside);
		assertEquals(GroupMembersActivity.class, members.getClass());
		waitForText(members, R.id.member_normal_count, "1");
		String shown = Screens.texts(members.getWindow().getDecorView()).toString();
		assertTrue(shown, shown.contains("阿甲") && shown.contains("阿乙"));

		Screens.click(inside, R.id.quit_layout);
		Dialog sure = Screens.dialog();
		assertEquals("你确定要退出该群 ?", ((TextView) sure.findViewById(R.id.dialog_delete_content)).getText().toString());
		sure.findViewById(R.id.dialog_delete_ok).performClick();
		waitForToast("你已经退出了该群");
	}

	@Test
	public void refusedApplicantJoinsNoRoom() throws Exception {
		Activity detail = createAndAskToJoin();
		Screens.click(detail, R.id.bnt_refuse);
		waitForToast("处理成功");

		// B, told of the refusal as it logs in, has entered no room of the group
		logIn(B);
		Activity main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		tap(main, find(main.getWindow().getDecorView(), GroupSessionListView.class), "被拒绝");
		Field user = IMProxyImpl.class.getDeclaredField("user");
		user.setAccessible(true);
		Map<String, Group> rooms = ((User) user.get(IMProxyImpl.defaultComponent())).getGrouplist();
		assertTrue(rooms.keySet().toString(), rooms.isEmpty());
	}

	/**
	 * A makes a group, B finds it and asks to join, and A opens the application from its system
	 * messages.
	 */
	private Activity createAndAskToJoin() throws Exception {
		logIn(A);
		Activity groups = myGroups();
		Screens.click(groups, R.id.head_top_bar_right);
		menu(1);
		Activity create = Screens.next(groups);
		assertEquals(GroupCreateActivity.class, create.getClass());
		input(create, R.id.group_nickname, "周末爬山");
		input(create, R.id.group_introduce, "每周六早上出发");
		File photo = new File(dir.getRoot(), "group.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Screens.click(create, R.id.group_headimage);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("_key_select_value", picked));
		// with the group protocol unticked nothing is made
		Screens.click(create, R.id.group_creat_check_img);
		Screens.click(create, R.id.bnt_group_create);
		assertEquals("请仔细阅读Totoole群协议", Screens.toast());
		Screens.click(create, R.id.group_creat_check_img);
		Screens.click(create, R.id.bnt_group_create);
		waitForToast("保存成功");

		logIn(B);
		groups = myGroups();
		Screens.click(groups, R.id.head_top_bar_right);
		menu(0);
		Activity find = Screens.next(groups);
		assertEquals(FindGroupActivity.class, find.getClass());
		Screens.type(find, R.id.search_title_edit, "爬山");
		Screens.click(find, R.id.search_title_btn);
		Activity outside = tap(find, (ListView) find.findViewById(R.id.list_view), "周末爬山");
		assertEquals(GroupDetailActivity.class, outside.getClass());
		waitForText(outside, R.id.quit_text, "加入群组");
		Screens.click(outside, R.id.quit_layout);
		waitForToast("申请已经发出");

		logIn(A);
		Activity main = main("tab_3");
		Screens.click(main, R.id.left_msg_layout);
		Activity system = tap(main, find(main.getWindow().getDecorView(), GroupSessionListView.class), "申请加入群");
		Activity detail = tap(system, (ListView) system.findViewById(R.id.list_view), "申请加入群");
		assertEquals(MessageDetailActivity.class, detail.getClass());
		return detail;
	}

	/** The logged-in user's groups, from the "me" tab. */
	private static Activity myGroups() {
		Activity main = main("tab_4");
		Screens.click(main, R.id.user_info_group_layout);
		Activity groups = Screens.next(main);
		assertEquals(UserGroupsActivity.class, groups.getClass());
		return groups;
	}

	/** Types into an input row the way its input screen hands the text back. */
	private static void input(Activity screen, int id, String text) {
		((ViewGroup) screen.findViewById(id)).getChildAt(0).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra(AppInputActivity.KEY_INPUT_ID, id).putExtra(AppInputActivity.KEY_INPUT_VALUE, text));
	}
}
