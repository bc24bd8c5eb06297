/*
 * Fetches a group's member list by sending a custom IQ and blocking until a reply is handed back
 * or the reply timeout passes. getMembers sends the request and polls two shared static fields, a
 * result list and a ready flag, every 300 ms. setMembers, given the reply IQ, builds GroupMember
 * objects from its parallel lists, stores them and raises the flag. setConnection must be called
 * before getMembers, because the request goes out over that static connection. getMembers is
 * static and synchronized, so only one lookup runs in it at a time.
 */
package com.velremex.android.api.xmpp.chat.room;

import android.util.Log;

import com.velremex.android.api.xmpp.chat.room.bean.GroupMember;
import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public class GroupMemberDiscovery implements VelremexHandler {
	static final String TAG = "GroupMemberDiscovery";// 组成员服务的Tag
	/**
	 * Shared by all lookups; getMembers uses it with no null check.
	 */
	private static XMPPConnection connection;

	/**
	 * Reply list handed from setMembers to the waiting getMembers; set back to null after each
	 * lookup.
	 */
	private static volatile ArrayList<GroupMember> members = null;

	/**
	 * Raised only by setMembers once a list is stored; volatile so the polling loop sees the
	 * change.
	 */
	private static volatile boolean sign = false;

	public static void setConnection(XMPPConnection connection) {
		GroupMemberDiscovery.connection = connection;
	}

	/**
	 * Returns a copy of the stored list, or null when groupid is null, the thread is interrupted
	 * or no reply comes within Smack's packet reply timeout in milliseconds; with a 5000 ms
	 * timeout the loop checks about 17 times before giving up.
	 */
	public static synchronized List<GroupMember> getMembers(String groupid) {
		// Clears any flag or list left from an earlier reply so a stale result cannot end this
		// wait.
		resetFlag();
		if (groupid != null) {
			GroupMemberIQ memberIQ = new GroupMemberIQ();
			memberIQ.setGroupid(groupid);
			connection.sendPacket(memberIQ);
			long start = System.currentTimeMillis();
			int timeout = SmackConfiguration.getPacketReplyTimeout();
			while (true) {
				Log.d(TAG, "alex : getMembers() ");
				if (sign) {
					sign = false;
					// A shallow copy is returned so the caller's list stays separate from the
					// shared field, which is cleared next.
					@SuppressWarnings("unchecked")
					ArrayList<GroupMember> result = (ArrayList<GroupMember>) members
							.clone();
					members = null;
					return result;
				} else if ((System.currentTimeMillis() - start) > timeout) {
					sign = false;
					members = null;
					break;
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the caller, then falls through to return
					// null.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return null;
	}

	private static void resetFlag() {
		sign = false;
		members = null;
	}

	/**
	 * Zips the reply's six parallel lists by index into GroupMember objects. If any list's size
	 * differs from the member list, an empty list is stored instead, so three members with two
	 * nicks gives an empty result. Either way the flag is raised, so the waiting getMembers
	 * returns at once.
	 */
	public static void setMembers(GroupMemberIQ groupmemberIQ) {
		ArrayList<GroupMember> groupmembers = new ArrayList<GroupMember>();
		// This local shadows the static field, which is why the stores below name the class
		// explicitly.
		ArrayList<String> members = groupmemberIQ.getMember();
		ArrayList<String> nicks = groupmemberIQ.getNick();
		ArrayList<String> roles = groupmemberIQ.getRole();
		ArrayList<String> presences = groupmemberIQ.getPresence();
		ArrayList<String> passbys = groupmemberIQ.getPassby();
		ArrayList<String> remarks = groupmemberIQ.getRemark();
		int size = members.size();
		if (((nicks.size() == size) && (roles.size() == size))
				&& ((presences.size() == size) && (passbys.size() == size))
				&& (remarks.size() == size)) {
			for (int i = 0; i < size; i++) {
				GroupMember groupMember = new GroupMember();
				groupMember.setJid(members.get(i));
				groupMember.setNick(nicks.get(i));
				groupMember.setRole(roles.get(i));
				groupMember.setPresence(presences.get(i));
				groupMember.setPassby(passbys.get(i));
				groupMember.setRemark(remarks.get(i));
				groupmembers.add(groupMember);
			}
			// The list is stored before the volatile flag is set, so a thread that sees the flag
			// also sees the list.
			GroupMemberDiscovery.members = groupmembers;
			sign = true;
		} else {
			GroupMemberDiscovery.members = groupmembers;
			sign = true;
		}
	}

	/**
	 * Request and reply form of the member query: a request carries only the group id, while a
	 * reply fills the parallel lists.
	 */
	public static class GroupMemberIQ extends VelremexIQ {
		public static final String ELEMENT = "groupmembers";
		public static final String NAMESPACE = "http://www.velremex.cn/members";
		private String groupid;// 群ID号
		private ArrayList<String> member = new ArrayList<String>();
		private ArrayList<String> nick = new ArrayList<String>();
		private ArrayList<String> role = new ArrayList<String>();
		private ArrayList<String> presence = new ArrayList<String>();
		private ArrayList<String> passby = new ArrayList<String>();
		private ArrayList<String> remark = new ArrayList<String>();

		public String getGroupid() {
			return groupid;
		}

		public void setGroupid(String groupid) {
			this.groupid = groupid;
		}

		public ArrayList<String> getMember() {
			return member;
		}

		public void setMember(ArrayList<String> member) {
			this.member = member;
		}

		public ArrayList<String> getNick() {
			return nick;
		}

		public void setNick(ArrayList<String> nick) {
			this.nick = nick;
		}

		public ArrayList<String> getRole() {
			return role;
		}

		public void setRole(ArrayList<String> role) {
			this.role = role;
		}

		public ArrayList<String> getPresence() {
			return presence;
		}

		public void setPresence(ArrayList<String> presence) {
			this.presence = presence;
		}

		public ArrayList<String> getPassby() {
			return passby;
		}

		public void setPassby(ArrayList<String> passby) {
			this.passby = passby;
		}

		public ArrayList<String> getRemark() {
			return remark;
		}

		public void setRemark(ArrayList<String> remark) {
			this.remark = remark;
		}

		@Override
		public String getElement() {
			return ELEMENT;
		}

		/**
		 * Writes the group id first, then each non-null list's items grouped by kind in list
		 * order, so two members and one nick give two member elements followed by one nick
		 * element; display is added only when set.
		 */
		@Override
		public String getChildElementXML() {
			StringBuffer sb = new StringBuffer();
			sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
			sb.append("<groupid>").append(clearNull(groupid)).append("</groupid>");
			if (member != null) {
				for (int i = 0; i < member.size(); i++) {
					sb.append("<member>").append(member.get(i)).append("</member>");
				}
			}

			if (nick != null) {
				for (int i = 0; i < nick.size(); i++) {
					sb.append("<nick>").append(nick.get(i)).append("</nick>");
				}
			}

			if (role != null) {
				for (int i = 0; i < role.size(); i++) {
					sb.append("<role>").append(role.get(i)).append("</role>");
				}
			}

			if (presence != null) {
				for (int i = 0; i < presence.size(); i++) {
					sb.append("<presence>").append(presence.get(i)).append("</presence>");
				}
			}

			if (passby != null) {
				for (int i = 0; i < passby.size(); i++) {
					sb.append("<passby>").append(passby.get(i)).append(
							"</passby>");
				}
			}

			if (remark != null) {
				for (int i = 0; i < remark.size(); i++) {
					sb.append("<remark>").append(remark.get(i)).append(
							"</remark>");
				}
			}
			if (display != null) {
				sb.append("<display>").append(display).append("</display>");
			}
			sb.append("</").append(ELEMENT).append(">");
			return sb.toString();
		}
	}
}
