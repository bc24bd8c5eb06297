/*
 * Interactive console driver for group-chat calls. It connects a User to a local XMPP server,
 * registers handlers and logs in. It then polls once per second until the UserDataListener reports
 * that group data has loaded, prints the group ids and picks the first group. After that it reads
 * whitespace-separated tokens from standard input and dispatches each one as a command. The local
 * `room` variable is shared state: several commands reassign it, and later commands such as kick,
 * info and quit act on whatever group it then holds.
 */
package com.velremex.android.api.xmpp.test;

import com.velremex.android.api.xmpp.chat.impl.ImageReceiveHandlerImpl;
import com.velremex.android.api.xmpp.chat.impl.VelremexMessageHandler;
import com.velremex.android.api.xmpp.chat.room.GroupSearchManager;
import com.velremex.android.api.xmpp.chat.room.bean.Group;
import com.velremex.android.api.xmpp.chat.room.bean.GroupMember;
import com.velremex.android.api.xmpp.chat.room.bean.GroupSearchResult;
import com.velremex.android.api.xmpp.chat.room.bean.TypedGroup;
import com.velremex.android.api.xmpp.custom.IQ.NoticeIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupApplyIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupDestoryIQ;
import com.velremex.android.api.xmpp.custom.IQ.muc.GroupInviteIQ;
import com.velremex.android.api.xmpp.custom.packethandler.VelremexIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupMessagePublishHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.RoomDiscoveryIQHandler;
import com.velremex.android.api.xmpp.exception.client.VelremexIMException;
import com.velremex.android.api.xmpp.filetransfer.impl.FileReceiveHandlerImpl;
import com.velremex.android.api.xmpp.test.msg.DataProvider;
import com.velremex.android.api.xmpp.test.msg.NoticeHanlderImpl;
import com.velremex.android.api.xmpp.test.msg.RoomMessageHandlerImpl;
import com.velremex.android.api.xmpp.test.reconnection.ReconnectionListener;
import com.velremex.android.api.xmpp.user.LoginResult;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.user.UserDataLoadingListener;
import com.velremex.android.api.xmpp.user.impl.ClientRosterHandlerImpl;
import com.velremex.android.api.xmpp.util.JIDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.jivesoftware.smack.XMPPException;

public class MultiChat3UsedGroup {
    private static final String EXIT = "exit";
    /**
     * Scanner.next() returns whitespace-delimited tokens, so typing "quit info" runs two separate
     * commands, and no command argument can contain a space.
     */
    private static final Scanner STDIN = new Scanner(System.in);

	/**
	 * 测试群聊
	 */
	public static void main(String[] args) throws VelremexIMException, XMPPException {
	
		User user = new User("100060", "123456");
		// Set connection properties
		String XMPP_PROXY = "127.0.0.1";
	    int XMPP_PROXY_PORT = 5222;
	    FileReceiveHandlerImpl fileReceiveHandler = new FileReceiveHandlerImpl();
	    // The listener receives the group-list map as it stands here, before connecting or logging
	    // in.
	    user.setClientReconnectionHandler(new ReconnectionListener(user.getGrouplist()));
	    // connect returns false on failure; main then just prints and ends without logging in.
	    if(!user.connect(XMPP_PROXY, XMPP_PROXY_PORT)) {
			System.out.println("Cannot connect server");
	    } else {
	    	// The data provider must be set before the handlers are built, because
	    	// VelremexMessageHandler receives user.getDataProvider() as a constructor argument.
	    	user.setDataProvider(new DataProvider());
	    	// An enclosing instance is required because UserDataListener is an inner, non-static
	    	// class, created below with mc.new.
	    	MultiChat3UsedGroup mc = new MultiChat3UsedGroup();
	    	UserDataListener dataListener = mc.new UserDataListener();
	    	user.setHanlder(dataListener, new VelremexMessageHandler(user.getDataProvider(), user.getErrorPacketHandler()),
			    new ImageReceiveHandlerImpl(user), fileReceiveHandler, new RoomMessageHandlerImpl(user),
			    new ClientRosterHandlerImpl(), new VelremexIQHandler(new GroupMessagePublishHandlerImpl(),
			    new NoticeHanlderImpl(user),new GroupInviteIQHandlerImpl(user),
			    new GroupApplyIQHandlerImpl(user)));
			    
	    	// Called after the handlers are registered and before login.
	    	user.baseinit();
	    	
	    	// Only LoginResult.success enters the command loop; any other result lets main return.
	    	boolean loginFlag = user.login() == LoginResult.success;
	    	if(loginFlag) {
	    		// Stays null if the group list is null or the first-entry lookup fails, until a
	    		// command such as desc, join, kick or user assigns it.
	    		Group room = null;
	    		
	    		// Passes after the wait only run once, because the inner loop below only leaves
	    		// via return.
	    		while(true) {
	    			
	    			// The flag is written by the loading callback while this thread polls it;
	    			// being volatile makes that write visible here.
	    			if(dataListener.groupInitFinished) {
	    				System.out.println("Group init OK...");
	    			} else {
	    				System.out.println("waiting group initialized!");
	    				try {
	    					// Waits 1000 ms per check; an interrupt is swallowed and the wait
	    					// simply continues.
	    					Thread.sleep(1000l);
	    				} catch(InterruptedException ie) {
	    					
	    				}
	    				continue;
	    			}
	    			
	    			final Map<String, Group> rooms = user.getGrouplist();
	    			if(rooms != null) {
			    		System.out.println("房间列表:");
			    		for(Group r : rooms.values()) {
			    			System.out.println(r.getId());
			    		}
			    		
			    		try {
			    			// Takes the first entry in the map's iteration order; on an empty map
			    			// next() throws NoSuchElementException, which is printed and leaves
			    			// room unchanged.
			    			room = rooms.entrySet().iterator().next().getValue();
			    		} catch(Exception e) {
			    			e.printStackTrace();
			    		}
	    			}
		    		while(true) {
						String nextline = STDIN.next();
						// Matched case-insensitively, so "EXIT" also ends the program; every other
						// command below needs an exact, case-sensitive match.
						if(nextline.equalsIgnoreCase(EXIT)) {
							return;
						}
						if("create".equals(nextline)) {
							try {
								user.createGroup("kickafk1", "kickafk1");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						else if("invite".equals(nextline)) {
							GroupInviteIQ iq = new GroupInviteIQ();
							iq.setGroupid("test2013");
							// The inviter is the connection's own user string, while the group id
							// and the two invitees are fixed.
							iq.setInviter(user.getConnection().getUser());
							iq.setState("invite");
							ArrayList<String> invitees = new ArrayList<String>();
							invitees.add("100060");
							invitees.add("100006");
							iq.setInvitees(invitees);
							user.sendVelremexInfo(iq);
						}
						else if("kick".equals(nextline)) {
							// Acts on the current room, then room is reassigned to the group
							// fetched below, which receives the literal text "kick".
							room.removeMember(JIDUtils.genBareJID("100042"), "发布不良信息");
							// the command text is also sent to the group as a message
							try {
								 room = user.getGroup("100121");
								 room.sendMessage(nextline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if("notice".equals(nextline)) {
							// Builds a fresh Group for the generated id instead of taking it from
							// the user's group list.
							final Group room1 = new Group(user.getConnection(), user.getDataProvider(), JIDUtils.genGroupId("hello"));
							System.out.println("原来的公告：" + room1.getRoomNotice());
							
							// setDescription runs on its own thread while setRoomNotice runs on
							// this one, so the order of the two updates is not fixed.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										room1.setDescription("偶看asfsa");
									} catch (XMPPException e) {
										e.printStackTrace();
									}
								}
							}).start();
							room1.setRoomNotice("this is a new subject");
							System.out.println("新的的公告：" + room1.getRoomNotice());
						}
						else if("desc".equals(nextline)) {
							// Reassigns the shared room, so a later info or quit acts on this
							// group.
							room = new Group(user.getConnection(), user.getDataProvider(), JIDUtils.genGroupId("hello"));
							System.out.println("原来的公告：" + room.getDescription());
							room.setDescription("偶看");
							System.out.println("新的的公告：" + room.getDescription());
						}
						else if("info".equals(nextline)) {
							System.out.println("create date:" + room.getCreateDate());
						}
						else if("joined".equals(nextline)) {
							List<TypedGroup> joinedrooms = RoomDiscoveryIQHandler.getJoinedRooms();
							// A null list prints nothing.
							if(joinedrooms != null) {
								for(TypedGroup r : joinedrooms) {
									// String.valueOf turns a null group name into the text "null".
									System.out.print(new StringBuilder(String.valueOf(r.groupname)).append("    ").toString());
									System.out.println(r.type);
								}
							}
						}
						else if("member".equals(nextline)) {
							Map<String, GroupMember> members = user.getGroup(JIDUtils.genGroupId("100041")).getMembermap();
							// A null map is reported as a failed search; an empty map prints
							// nothing.
							if(members == null) {
								System.out.println("Search members failed");
							} else {
								for(GroupMember member : members.values()) {
									System.out.println(member.getJid());
									System.out.println(member.getNick());
									System.out.println(member.getRole());
									System.out.println(member.getPresence());
									System.out.println(member.getPassby());
									System.out.println(member.getRemark());
									System.out.println("=====================");
								}
							}
						}
						else if("refresh".equals(nextline)) {
							Map<String, GroupMember> members = user.getGroup(JIDUtils.genGroupId("test2013")).refreshMembermap();
							if(members == null) {
								System.out.println("Search members failed");
							} else {
								for(GroupMember member : members.values()) {
									System.out.println(member.getJid());
									System.out.println(member.getNick());
									System.out.println(member.getRole());
									System.out.println(member.getPresence());
									System.out.println(member.getPassby());
									System.out.println("=====================");
								}
							}
						}
						else if("quit".equals(nextline)) {
							// Acts on whatever room currently holds, which may come from the
							// startup pick or from an earlier command.
							System.out.println("Groupid:" + room.getId());
							room.quit();
						}
						else if("user".equals(nextline)) {
							System.out.println(user.getNick());
							System.out.println(user.getCreateDate());
							// the command text is also sent to the group as a message
							try {
								 room = user.getGroup("100121");
								 room.sendMessage(nextline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if("normalnotice".equals(nextline)) {
							NoticeIQ iq = new NoticeIQ();
							iq.setAuthor(user.getUsername());
							iq.setContent("给你发公告了");
							iq.setGroupid("test2013");
							user.sendVelremexInfo(iq);
						}
						else if(nextline.startsWith("search")) {
							try {
								for(GroupSearchResult r : GroupSearchManager.search(user.getConnection(), nextline.substring("search".length(), nextline.length()))) {
									System.out.println(new StringBuilder(String.valueOf(r.name)).append("  ").append(r.naturalName).append("   ")
											.append(r.subject).append("   ").append(r.icon).append("   ").append(r.boys).append("   ").append(r.girls)
											.toString());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if("acceptapply".equals(nextline)) {
							GroupApplyIQ applyIQ = new GroupApplyIQ();
							applyIQ.setGroupid("test2013");
							applyIQ.setApplicant("demouser");
							// Sends an apply reply with state "1" for a fixed group and applicant.
							applyIQ.setState("1");
							user.sendVelremexInfo(applyIQ);
						}
						else if("connected".equals(nextline)) {
							System.out.println(user.getConnection().isConnected());
						}
						else if("join".equals(nextline)) {
							// Reassigns room, so later quit or info refer to this group.
							room = user.getGroup("100303");
							room.join();
						}
						else if("destory".equals(nextline)) {
							GroupDestoryIQ iq = new GroupDestoryIQ();
							iq.setGroupid("");
							user.sendVelremexInfo(iq);
						}
						else {
							try {
								 room = user.getGroup("100121");
								 room.sendMessage(nextline);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
		    	}
	    	}
	    }
	}
	// Records when the roster and group data have finished loading
	class UserDataListener implements UserDataLoadingListener {
		/**
		 * Written when roster loading completes but never read by main; only the group flag is
		 * polled.
		 */
		public boolean rosterInitFinished = false;
		public volatile boolean groupInitFinished = false;
		@Override
		public void rosterInitFinished() {
			System.out.println("roster init finished");
			rosterInitFinished = true;
		}

		@Override
		public void groupInitFinished() {
			System.out.println("group init finished");
			groupInitFinished = true;
		}
	}
}
