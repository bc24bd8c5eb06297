/*
 * Manages the friend list of one User through a static singleton. It is rebuilt whenever
 * getManager is called with a different User. refreshEntries attaches a temporary roster listener,
 * reloads the roster, and polls until the update callback fires or the reply timeout passes. It
 * then returns the entries that have a subscription in either direction.
 */
package com.velremex.android.api.xmpp.user;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 客户端好友列表管理器
 * 
 */
public class ClientRosterManager {

	/**
	 * Static, so every reference to the manager shares the User given in the latest getManager
	 * call.
	 */
	private static User user;

	private static ClientRosterManager manager;

	/*
	 * 通过一个User来进行实例化
	 */
	private ClientRosterManager(User user) {
		ClientRosterManager.user = user;
	}

	public static ClientRosterManager getManager(User user) {
		if (user == null)
			return null;
		// Compares by identity, so an equal but different User object still replaces the
		// singleton.
		if (manager == null || ClientRosterManager.user != user)
			manager = new ClientRosterManager(user);
		return manager;
	}

	/**
	 * 获取所有的好友信息
	 */
	public List<RosterEntry> getAllEntries() {
		// Passes false to the User's own lookup and does not touch the connection.
		return user.getAllEntries(false);
	}

	/*
	 * 刷新一个用户 的数据
	 * 
	 * @return 未连接或等待超时时返回 null
	 */
	public List<RosterEntry> refreshEntries() {
		// Stays null on the early-return paths and is only filled after the update notification
		// arrives.
		List<RosterEntry> entriesList = null;
		XMPPConnection connection = user.getConnection();
		if (connection == null)
			return null;
		Roster roster = connection.getRoster();
		// A fresh handler is made for each call, so newEntries starts as null and only this
		// reload's update can end the wait.
		RosterHandler rosterHandler = new RosterHandler();
		ClientRosterListener roseterListener = new ClientRosterListener(rosterHandler);
		roster.addRosterListener(roseterListener);
		// The listener must be registered before reload, or an update that arrives quickly could
		// be missed and the loop would wait until the timeout.
		roster.reload();
		/*
		 * 等待刷新通知，超过回复超时时间则放弃
		 */
		long time = System.currentTimeMillis();
		// Polls every 20 ms. With a reply timeout of 5000 ms this is about 250 checks before
		// giving up.
		while (rosterHandler.getNewEntries() == null) {
			if (System.currentTimeMillis() - time > SmackConfiguration
					.getPacketReplyTimeout()) {
				// The listener is removed on timeout as well, so repeated calls do not pile up
				// listeners.
				roster.removeRosterListener(roseterListener);
				return null;
			}
			try {
				// An interrupt is caught and ignored, and waiting goes on until the update or the
				// timeout.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		entriesList = new ArrayList<RosterEntry>();
		Collection<RosterEntry> rosterEntry = roster.getEntries();
		for (RosterEntry entry : rosterEntry) {
			// Keeps both, from and to subscriptions. Entries of any other type, such as none, are
			// left out.
			if (RosterPacket.ItemType.both == entry.getType()
					|| RosterPacket.ItemType.from == entry.getType()
					|| RosterPacket.ItemType.to == entry.getType())
				entriesList.add(entry);
		}
		roster.removeRosterListener(roseterListener);
		return entriesList;
	}

	private class RosterHandler implements ClientRosterHandler {

		/**
		 * Volatile so that a value written in the listener callback is seen by the polling thread
		 * in refreshEntries.
		 */
		private volatile Collection<String> newEntries;

		public Collection<String> getNewEntries() {
			return newEntries;
		}

		@Override
		public void presencehandle(Presence presence) {
		}

		@Override
		public void entriesUpdatedhandle(Collection<String> addresses) {
			// Only the update event sets newEntries. Add and delete events do not end the wait.
			this.newEntries = addresses;
		}

		@Override
		public void entriesDeletedhandle(Collection<String> addresses) {
		}

		@Override
		public void entriesAddedhandle(Collection<String> addresses) {
		}

	}
}
