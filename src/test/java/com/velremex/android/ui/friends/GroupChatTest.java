package com.velremex.android.ui.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityGroup;
import android.widget.ListView;

import com.velremex.android.api.VelremexGroup;
import com.velremex.android.ui.R;
import com.velremex.android.ui.Screens;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Chat in a permanent group, between the app's user and another member on his own client. */
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class GroupChatTest extends TwoUsers {

	@Test
	public void membersChatInTheGroup() throws Exception {
		Activity group = openNewGroup(tab(Screens.logIn(A, "secret"), R.id.main_footer_friend), "周末骑行");
		String name = ((VelremexGroup) group.getIntent().getSerializableExtra("_key_group_obj")).getName();
		XMPPConnection b = online(B);
		letIn(b, name, null);
		MultiUserChat room = new MultiUserChat(b, name + "@conference.im.example");
		room.join("10001");

		room.sendMessage("周六几点出发？");
		Activity chat = ((ActivityGroup) group).getLocalActivityManager().getActivity(Friends_Group_Chat.class.getName());
		ListView messages = (ListView) chat.findViewById(R.id.activity_message_chat_group_listview);
		rowWith(messages, "周六几点出发？");

		// Nothing typed, nothing sent.
		Screens.click(chat, R.id.chatblock_btnsent);
		assertEquals("未输入！", Screens.toast());
		Screens.type(chat, R.id.chatblock_edit, "早上七点");
		Screens.click(chat, R.id.chatblock_btnsent);
		rowWith(messages, "早上七点");
		// the other member gets it from the room (after his own, which the room sends back too)
		Message got = room.nextMessage(5000);
		while (got != null && !"早上七点".equals(got.getBody())) {
			got = room.nextMessage(5000);
		}
		assertEquals(name + "@conference.im.example/10000", got.getFrom());
	}
}
