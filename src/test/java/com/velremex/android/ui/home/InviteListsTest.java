package com.velremex.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velremex.android.im.IMProxyImpl;
import com.velremex.android.ui.JourneyInviteListActivity;
import com.velremex.android.ui.R;
import com.velremex.android.ui.chat.GroupSessionListView;
import com.velremex.android.ui.chat.MessageDetailActivity;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.tab.MainActivity;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.db.FriendlyDao;
import com.velremex.db.GroupDao;
import com.velremex.web.IMFriendlyWebApi;
import com.velremex.web.IMGroupWebApi;

import org.junit.Test;

/**
 * Inviting to a journey from the author's friends and from its groups, one screen with a list of
 * each: B becomes the author's friend and joins the author's group (through v1's web API), the
 * author sees both on the me tab, then invites B from the friends list and the group from the
 * groups list.
 */
public class InviteListsTest extends V1Home {

	@Test
	public void theAuthorInvitesAFriendAndAGroupOnceOneIsPicked() {
		logInNew();
		int a = IMProxyImpl.getAccount();
		VelremexGroup g = new VelremexGroup();
		g.setNickname("周末爬山");
		ResultObject result = new ResultObject();
		assertTrue(result.getContent(), IMGroupWebApi.defaultApi().saveGroup(a, g, null, result));
		Journey j = publishJourney("川西环线", 1);
		register("13800138001", PASSWORD);
		logIn("13800138001", PASSWORD);
		int b = IMProxyImpl.getAccount();
		assertTrue(result.getContent(), IMFriendlyWebApi.defaultApi().addNewFriendly(a, "你好", result)
				&& IMGroupWebApi.defaultApi().applyJoinGroup(g.getGroupname(), result));
		logIn(PHONE, PASSWORD);
		assertTrue(result.getContent(), IMFriendlyWebApi.defaultApi().agreeFriendlyApply(b, result)
				&& IMGroupWebApi.defaultApi().agreeApplyJoinGroup(b, g.getGroupname(), result));
		// the me tab's lists keep the friends and groups on the phone, where the invite lists read them
		for (int row : new int[] { R.id.user_info_friendly_layout, R.id.user_info_group_layout }) {
			MainActivity main = main(MainActivity.TAB_4);
			Screens.click(main, row);
			Screens.next(main);
		}
		Screens.runUntil(() -> !FriendlyDao.defaultDao().queryFriendly().isEmpty() && !GroupDao.defaultDao().queryGroups().isEmpty());

		Activity detail = detail(j);
		menu(detail, "邀请队员");
		Activity invite = Screens.next(detail);
		Screens.click(invite, R.id.activity_journey_invite_friend);
		Activity friends = Screens.next(invite);
		assertTrue(friends instanceof JourneyInviteListActivity);
		Screens.click(friends, R.id.head_top_bar_right);
		assertEquals("请选择需要邀请的人", Screens.toast());
		tapRow(list(friends), 0);
		Screens.click(friends, R.id.head_top_bar_right);
		waitToast("邀请已发送");

		Screens.click(invite, R.id.activity_journey_invite_group);
		Activity groups = Screens.next(invite);
		Screens.click(groups, R.id.head_top_bar_right);
		assertEquals("请选择需要邀请的群组", Screens.toast());
		tapRow(list(groups), 0);
		Screens.click(groups, R.id.head_top_bar_right);
		waitToast("邀请已发送");

		// B finds the invites among its system messages and takes one
		logIn("13800138001", PASSWORD);
		MainActivity messages = main(MainActivity.TAB_3);
		Screens.click(messages, R.id.left_msg_layout);
		ListView sessions = sessions(messages.getWindow().getDecorView());
		waitText(sessions, "阿甲邀请你加入行程川西环线");
		tapRow(sessions, 0);
		Activity system = Screens.next(messages);
		ListView invites = (ListView) system.findViewById(R.id.list_view);
		waitText(invites, "阿甲邀请你加入行程川西环线");
		tapRow(invites, invites.getHeaderViewsCount());
		Activity message = Screens.next(system);
		assertTrue(message instanceof MessageDetailActivity);
		Screens.click(message, R.id.bnt_agree);
		waitToast("处理成功");
		// in the journey's group now, B's menu on its page is a member's
		menu(detail(j), "退出行程");
	}

	@Test
	public void aStrangerPickedBeforeAReloadLeavesNoPickOnTheRowsAfter() {
		logInNew();
		int a = IMProxyImpl.getAccount();
		Journey j = publishJourney("川西环线", 1);
		register("13800138001", PASSWORD);
		register("13800138002", PASSWORD);
		logIn("13800138001", PASSWORD);
		int b = IMProxyImpl.getAccount();
		ResultObject result = new ResultObject();
		assertTrue(result.getContent(), IMFriendlyWebApi.defaultApi().addNewFriendly(a, "你好", result));
		logIn(PHONE, PASSWORD);

		Activity detail = detail(j);
		menu(detail, "邀请队员");
		Activity invite = Screens.next(detail);
		Screens.click(invite, R.id.activity_journey_invite_stranger);
		Activity strangers = Screens.next(invite);
		Screens.type(strangers, R.id.search_title_edit, "阿甲");
		Screens.click(strangers, R.id.search_title_btn);
		final ListView list = list(strangers);
		tapRow(list, list.getHeaderViewsCount());
		// the picked stranger becomes a friend, so a reload lists only the other one, not picked
		assertTrue(result.getContent(), IMFriendlyWebApi.defaultApi().agreeFriendlyApply(b, result));
		MainActivity main = main(MainActivity.TAB_4);
		Screens.click(main, R.id.user_info_friendly_layout);
		Screens.next(main);
		Screens.runUntil(() -> !FriendlyDao.defaultDao().queryFriendly().isEmpty());
		// pulled down and let go
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 100; y <= 800; y += 100) {
			list.onTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 10, 800, 0));
		Screens.runUntil(() -> "搜索到1个用户".equals(Screens.toast()));
		Screens.click(strangers, R.id.head_top_bar_right);
		assertEquals("请选择需要邀请的人", Screens.toast());
	}

	/** The message tab's list of sessions. */
	private static ListView sessions(View view) {
		if (view instanceof GroupSessionListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = sessions(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list an invite list screen shows. */
	private static ListView list(Activity screen) {
		return (ListView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
	}
}
