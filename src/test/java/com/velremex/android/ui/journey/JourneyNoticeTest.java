/*
 * Drives the whole notice flow across two clients. A journey is seeded for the logged-in captain,
 * and a second user is registered, logged in over his own XMPP connection and let into the
 * journey, where a collector waits for notice pushes. The captain then goes from the journey's
 * menu to its group and publish screens, is refused a blank notice, marks an urgent one, records a
 * clip and sends it. The collected packet is checked field by field, and the captain's own notice
 * list in the group is checked last.
 */
package com.velremex.android.ui.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.velremex.android.api.Journey;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;
import com.velremex.android.ui.friends.Friends_Travel_Group_Publish_List;
import com.velremex.android.ui.friends.TwoUsers;
import com.velremex.android.ui.friends.ShadowSdkSandboxActivityAuthority;
import com.velremex.android.widget.MyDialogMenu;
import com.velremex.android.widget.VelremexDialogRecorder;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
/**
 * A journey's notice: the captain publishes one from the journey's group (its notice page), urgent
 * and with a voice clip; a member gets it on his own client, and the captain's notice list shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class JourneyNoticeTest extends JourneyTestBase {

	/**
	 * Reads a TextView's shown text by id; the cast throws if the id names another kind of view.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void captainPublishesAnUrgentVoiceNoticeThatAMemberGets() throws Exception {
		Journey journey = seed("青海湖");
		// a member, on his own client: he applies, and the captain lets him in
		Screens.register(server, "13700137001", "secret");
		XMPPConnection member = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.xmppPort(), "im.example"));
		member.connect();
		member.login("13700137001", "secret", "other");
		TwoUsers.letIn(member, "jny" + journey.getId(), journey.getId());
		// The collector is made before anything is published, so the SET push is queued for
		// nextResult below even if it arrives while the UI steps are still running.
		PacketCollector notices = member.createPacketCollector(p -> p instanceof NoticeIQ && ((IQ) p).getType() == IQ.Type.SET);

		JourneyActivity_Describe_Manager describe = openMyJourney("青海湖");
		Screens.click(describe, R.id.activity_journey_describe_menu);
		shown(MyDialogMenu.class).findViewById(R.id.widget_dialog_menu_group).performClick();
		Activity group = Screens.next(describe);
		Screens.click(group, R.id.child_title_right_txt);
		assertEquals("创建", text(group, R.id.head_top_bar_right));
		Screens.click(group, R.id.head_top_bar_right);
		Activity publish = Screens.next(group);

		// nothing typed: nothing goes
		Screens.type(publish, R.id.layout_friends_group_act_creat_host_publish_edit, "  ");
		// Only spaces were typed, so the send is refused with the empty-input toast: whitespace
		// alone counts as nothing typed.
		Screens.click(publish, R.id.head_top_bar_right);
		assertEquals("未输入", Screens.toast());

		Screens.type(publish, R.id.layout_friends_group_act_creat_host_publish_edit, "明早七点集合");
		// Marking the notice urgent here is what makes the pushed packet carry priority "urgent".
		Screens.click(publish, R.id.layout_friends_group_act_creat_host_publish_emgc);
		// a clip of 1.5 s: held down on the recorder, what the microphone gives goes to its file
		Screens.click(publish, R.id.layout_friends_group_act_creat_host_publish_record_voice);
		Dialog recorder = shown(VelremexDialogRecorder.class);
		recorder.findViewById(R.id.activity_dialog_recorder_play).performLongClick();
		String clip = VelremexUtils.createLocalDevicePath(RuntimeEnvironment.getApplication(), "velremex/audio/")
				+ "cotoole_media_temp.amr";
		// The file is written at the recorder's temporary path after the long click starts
		// recording and before the touch is released, so the clip exists when recording stops.
		FileOutputStream voice = new FileOutputStream(clip);
		voice.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 });
		voice.close();
		// ShadowMediaPlayer reports 1500 ms for that path, which the notice carries as its
		// duration "1500".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1500, 0));
		long now = SystemClock.uptimeMillis();
		// A separate ACTION_UP is dispatched to end the recording, since performLongClick sends no
		// touch events of its own.
		recorder.findViewById(R.id.activity_dialog_recorder_play)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		recorder.findViewById(R.id.activity_dialog_recorder_ok).performClick();
		Screens.click(publish, R.id.head_top_bar_right);
		// The success toast comes asynchronously, so the test loops until it shows and only then
		// expects the publish screen to be finishing.
		Screens.runUntil(() -> "发送成功！".equals(Screens.toast()));
		assertTrue(publish.isFinishing());

		// If no push comes within 10000 ms, got is null and the next line throws.
		NoticeIQ got = (NoticeIQ) notices.nextResult(10000);
		// The group id is "jny" followed by the journey id, the same id that was passed to letIn
		// for the member.
		assertEquals("jny" + journey.getId(), got.getGroupid());
		assertEquals("青海湖", got.getNaturalname());
		assertEquals("10000", got.getAuthor());
		assertEquals("明早七点集合", got.getContent());
		assertEquals("urgent", got.getPriority());
		assertEquals("1500", got.getDuration());
		assertFalse(got.getVoice().isEmpty());
		assertFalse(got.getSendtime().isEmpty());

		// the captain's notice page lists it; a tap opens it
		Activity page = ((ActivityGroup) group).getLocalActivityManager().getActivity(
				Friends_Travel_Group_Publish_List.class.getName());
		// The notice list is the publish-list child activity held by the group's
		// LocalActivityManager, looked up by that class's name.
		final ListView list = (ListView) page.findViewById(R.id.friends_travel_group_publish_list_listview);
		// Loops until the list has loaded its single row.
		Screens.runUntil(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		Activity look = Screens.next(page);
		assertEquals("明早七点集合", text(look, R.id.friend_travel_group_publish_look_content));
		// The look page shows the 1500 ms clip as 1'.
		assertEquals("1'", text(look, R.id.friend_travel_group_publish_look_playvoice));
		Screens.leave(member);
	}
}
