/*
 * Console driver for group applications, invitation replies, member listing and messaging, with no
 * reconnection handler or data-loading listener. After connecting and logging in, it picks the
 * first group from the user's group list. If that list is null or empty, it builds a Group for a
 * generated id instead, so room is set before any command runs. Each whitespace-separated token
 * from standard input is then dispatched as a command. The fallback command reassigns room, and
 * later quit calls act on that group.
 */
package com.velremex.android.api.xmpp.test;

import com.velremex.android.api.xmpp.chat.impl.ImageReceiveHandlerImpl;
import com.velremex.android.api.xmpp.chat.impl.VelremexMessageHandler;
import com.velremex.android.api.xmpp.chat.room.GroupMemberDiscovery;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.chat.room.bean.GroupMember;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.packethandler.VelremexIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupMessagePublishHandlerImpl;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;
import com.velremex.android.api.xmpp.filetransfer.impl.FileReceiveHandlerImpl;
import com.velremex.android.api.xmpp.test.msg.DataProvider;
import com.velremex.android.api.xmpp.test.msg.RoomMessageHandlerImpl;
import com.velremex.android.api.xmpp.user.LoginResult;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.user.impl.ClientRosterHandlerImpl;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.jivesoftware.smack.XMPPException;

public class MultiChat4UsedGroup {
    private static final String EXIT = "exit";

	/**
	 * 测试群聊
	 */
	public static void main(String[] args) throws VelremexIMException, XMPPException {
	
		User user = new User("100060", "123456");
		// Set connection properties
		String XMPP_PROXY = "127.0.0.1";
	    int XMPP_PROXY_PORT = 5222;
	    FileReceiveHandlerImpl fileReceiveHandler = new FileReceiveHandlerImpl();
	    
		if(!user.connect(XMPP_PROXY, XMPP_PROXY_PORT)) {
			System.out.println("Cannot connect server");
	    } else {
	    	user.setDataProvider(new DataProvider());
	    	// This setHanlder overload takes no data listener, and the IQ handler is given three
	    	// sub-handlers.
	    	user.setHanlder(new VelremexMessageHandler(user.getDataProvider(), user.getErrorPacketHandler()),
			    new ImageReceiveHandlerImpl(user), fileReceiveHandler, new RoomMessageHandlerImpl(user),
			    new ClientRosterHandlerImpl(), new VelremexIQHandler(new GroupMessagePublishHandlerImpl(), new GroupInviteIQHandlerImpl(user),
			    new GroupApplyIQHandlerImpl(user)));
	    	user.baseinit();
	    	boolean loginFlag = user.login() == LoginResult.success;
	    	if(loginFlag) {
	    		Group room = null;
	    		Map<String, Group> rooms = user.getGrouplist();
	    		// The fallback ensures room is non-null when the command loop starts.
	    		if(rooms == null || rooms.isEmpty()) {
	    			room = new Group(user.getConnection(), user.getDataProvider(), JIDUtils.genGroupId("demouser"));
	    		} else {
	    			room = rooms.entrySet().iterator().next().getValue();
	    		}
	    		// next() splits input on whitespace, so each word typed is handled as its own
	    		// command.
	    		Scanner scanner = new Scanner(System.in);
	    		while(true) {
					String nextline = scanner.next();
					// Case-insensitive, so "EXIT" also returns; the other commands need an exact
					// match.
					if(nextline.equalsIgnoreCase(EXIT)) {
						return;
					}
					
					else if("apply".equals(nextline)) {
						GroupApplyIQ applyIQ = new GroupApplyIQ();
						applyIQ.setApplicant(user.getUsername());
						// The apply time is the current epoch time in milliseconds, written as a
						// decimal string.
						applyIQ.setApplytime(String.valueOf(System.currentTimeMillis()));
						applyIQ.setGroupid("test2013");
						applyIQ.setJnyid("1");
						applyIQ.setState("0");
						user.sendVelremexInfo(applyIQ);
					}
					else if("quit".equals(nextline)) {
						System.out.println("groupid:" + room.getId());
						room.quit();
					}
					else if("member".equals(nextline)) {
						// Uses a static lookup on a fixed room address and does not consult room.
						List<GroupMember> members = GroupMemberDiscovery.getMembers("demouser@conference.example");
						// A null list is reported as a failure; an empty list prints nothing.
						if(members == null) {
							System.out.println("Search members failed");
						} else {
							for(GroupMember member : members) {
								System.out.println(member.getJid());
								System.out.println(member.getNick());
								System.out.println(member.getRole());
								System.out.println(member.getPresence());
							}
						}
					}
					else if("agree".equals(nextline)) {
						GroupInviteIQ iq = new GroupInviteIQ();
						iq.setGroupid("test2013");
						// Both agree and refuse set a fixed packet ID on the IQ rather than
						// leaving it generated.
						iq.setPacketID("S57l6-15");
						iq.setState("agree");
						user.sendVelremexInfo(iq);
					}
					else if("refuse".equals(nextline)) {
						GroupInviteIQ iq = new GroupInviteIQ();
						iq.setGroupid("100000");
						iq.setPacketID("CJEwe-11");
						iq.setState("refuse");
						user.sendVelremexInfo(iq);
					}
					else if("passby".equals(nextline)) {
						GroupApplyIQ applyIQ = new GroupApplyIQ();
						applyIQ.setGroupid("test2013");
						applyIQ.setState("4");
						user.sendVelremexInfo(applyIQ);
					}
					else {
						// Every unmatched token is sent as a message to this group, and room keeps
						// pointing to it for later commands.
						room = user.getGroup("100300");
						room.sendMessage(nextline);
					}
				}
	    	}
	    }
	}
}
