/*
 * Console client that logs one account into an XMPP server and runs commands typed on standard
 * input against a chat with chatWith[0]. It connects, sets the data provider, registers handlers
 * through setHanlder, calls baseinit, then logs in. Here the subscription-request handler is
 * passed first and the IQ handler gets three handlers. After a successful login it reads tokens,
 * runs the roster, vCard, presence, bookmark and search commands, and sends all other tokens as
 * chat messages.
 */
package com.velremex.android.api.xmpp.test;

import com.velremex.android.api.xmpp.chat.impl.ImageReceiveHandlerImpl;
import com.velremex.android.api.xmpp.chat.impl.VelremexMessageHandler;
import com.velremex.android.api.xmpp.custom.packethandler.VelremexIQHandler;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupApplyIQHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupInviteIQHandlerImpl;
import com.velremex.android.api.xmpp.custom.packethandler.velremexIQ.muc.GroupMessagePublishHandlerImpl;
import com.velremex.android.api.xmpp.filetransfer.impl.FileReceiveHandlerImpl;
import com.velremex.android.api.xmpp.test.msg.DataProvider;
import com.velremex.android.api.xmpp.test.msg.RoomMessageHandlerImpl;
import com.velremex.android.api.xmpp.user.LoginResult;
import com.velremex.android.api.xmpp.user.User;
import com.velremex.android.api.xmpp.user.UserDataLoadingListener;
import com.velremex.android.api.xmpp.user.impl.ClientRosterHandlerImpl;
import com.velremex.android.api.xmpp.user.impl.SubscriptionRequestsHandlerImpl;

import java.io.File;
import java.util.Scanner;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.bookmark.BookmarkManager;
import org.jivesoftware.smackx.bookmark.BookmarkedConference;
import org.jivesoftware.smackx.packet.VCard;

public class IMTest2 {	
	
	/**
	 * Typing this word ends the read loop. The match ignores case.
	 */
	private static final String QUIT = "quit";
	
	public static void main(String[] args) {
		String host = "192.168.1.100";
		int port = 5222;
		String username = "tester";
		String password = "<password>";
		// Only chatWith[0] is used, as the chat partner and presence target.
		String[] chatWith = {
				"100160@chat.example",
				"member@peer.example",
				"guest12990@peer.example",
				"10000@chatserver.example"
		};
		try {
			User user = new User(username, password);
			FileReceiveHandlerImpl fileReceiveHandler = new FileReceiveHandlerImpl();
			// When connect returns false, main returns before handlers are set.
			if (!user.connect(host, port)) {
				System.out.println("Cannot connect server");
				return;
			}
			// The provider is set first because the VelremexMessageHandler below is built from
			// user.getDataProvider().
			user.setDataProvider(new DataProvider());
			user.setHanlder(
					new SubscriptionRequestsHandlerImpl(user),
					new UserDataLoadingListener() {
						@Override
						public void rosterInitFinished() {
							System.out.println("roster init finished");
						}
						@Override
						public void groupInitFinished() {
							System.out.println("group init finished");
						}
					}, 
					new VelremexMessageHandler(user.getDataProvider(),user.getErrorPacketHandler()),
					new ImageReceiveHandlerImpl(user),
					fileReceiveHandler, 
					new RoomMessageHandlerImpl(user),
					new ClientRosterHandlerImpl(),
					new VelremexIQHandler(
							new GroupMessagePublishHandlerImpl(),
							new GroupInviteIQHandlerImpl(user),
							new GroupApplyIQHandlerImpl(user)
					)
			);
			
			// baseinit runs after handler registration and before login.
			user.baseinit();
			
			// Any LoginResult other than success skips the loop.
			if(user.login() == LoginResult.success){
					// 创建聊天会话
					Chat chat = user.getChat(chatWith[0]);
					
					Scanner in = new Scanner(System.in);
					while (true) {
						// Scanner.next reads one whitespace-delimited token, so "remove100041" is
						// a single command.
						String line = in.next();
						if (QUIT.equalsIgnoreCase(line)) {
							break;
						}
						if ("file".equalsIgnoreCase(line)) {
							// Sends a fixed local image to the chat participant.
							user.sendFile(chat.getParticipant(), new File("C:\\Users\\demo\\Desktop\\2013.jpg"));
							continue;
						} else if ("friends".equalsIgnoreCase(line)) {
							// Reads the first roster entry and the first group, so each list needs
							// at least one element.
							user.sendMessage(chat, user.getAllEntries(false).get(0).getType().toString());
							user.sendMessage(chat, user.getAllEntries(false).get(0).getStatus().toString());
							user.sendMessage(chat, String.valueOf(user.getUserGroups().get(0).getName()));
							continue;
						} else if(line.startsWith("info")) {
							VCard vcard = user.getOwnVCard();
							vcard.setField("sex", "男");
							vcard.setFirstName("jack");
							user.saveVCard(vcard);
							System.out.println(vcard.getFirstName());
							System.out.println(vcard.getEmailHome());
							System.out.println(vcard.getField("sex"));
							System.out.println(vcard.toXML());
							continue;
						} else if(line.startsWith("remove")){
							// substring(6) drops "remove", so "remove100041" removes "100041".
							user.removeUser(line.substring(6,line.length()));
							continue;
						} else if(line.startsWith("add")){
							// substring(3) drops "add", and null is passed as the second argument.
							user.addUser(line.substring(3,line.length()),null);
							continue;
						} else if("list".equals(line)) {
							user.sendMessage(chat,user.getAllEntries(false).toString());
							continue;
						} else if("offline".equalsIgnoreCase(line)) {
							user.updateStateToUnAvailableToSomeone(chatWith[0]);
						} if("online".equalsIgnoreCase(line)) {
							// This branch has no continue, so "online" is also sent as a chat
							// message after the presence update.
							user.updateStateToAvailableToSomeone(chatWith[0]);
						} else if("check".equalsIgnoreCase(line)){
							user.check();
							continue;
						} else if("bookmark".equals(line)){
							// Prints the bookmarked conferences for this connection. The token
							// then also reaches sendMessage.
							BookmarkManager manager = BookmarkManager.getBookmarkManager(user.getConnection());
							for (BookmarkedConference con : manager.getBookmarkedConferences()) {
								System.out.println(con.getJid());
								System.out.println(con.getName());
								System.out.println(con.getNickname());
							}
						} else if("search".equals(line)){
							try {
								// A failing search for the fixed id is printed, and the loop keeps
								// reading.
								user.search("100041");
							} catch (Exception e) {
								e.printStackTrace();
							}
							continue;
						}
						
						// Tokens not consumed by a continue branch are sent to chatWith[0].
						user.sendMessage(chat, line);
					}
			}
		} catch (XMPPException e) {
			// Only XMPPException is caught. Other exceptions end main uncaught.
			e.printStackTrace();
		} 
	}
}
