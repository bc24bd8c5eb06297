/*
 * Searches for groups by keyword through a custom IQ, blocking the caller until a reply arrives or
 * the reply timeout passes. search sends the request and polls a static ready flag every 300 ms.
 * setResult, given the reply IQ, turns its six parallel lists into GroupSearchResult objects in a
 * shared static list and raises the flag. search then returns a copy of that list and clears it.
 * search is static and synchronized, so only one search waits at a time.
 */
package com.velremex.android.api.xmpp.chat.room;

import com.velremex.android.api.xmpp.chat.room.bean.GroupSearchResult;
import com.velremex.android.api.xmpp.custom.IQ.VelremexIQ;
import com.velremex.android.api.xmpp.handler.VelremexHandler;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

public class GroupSearchManager implements VelremexHandler {

	/**
	 * Results handed from setResult to the waiting search; stays null when a reply fails
	 * validation.
	 */
	private static ArrayList<GroupSearchResult> groups = null;

	/**
	 * Set true by setResult for valid and invalid replies alike, so search stops waiting in both
	 * cases.
	 */
	private static volatile boolean sign = false;// 标记

	/**
	 * Returns null, without sending anything, for a null, empty or all-whitespace keyword, and
	 * also on timeout or interrupt. Otherwise it returns a copy of the results, which is empty
	 * when the reply failed validation. The timeout is Smack's packet reply timeout in
	 * milliseconds, checked every 300 ms.
	 */
	public static synchronized List<GroupSearchResult> search(XMPPConnection connection,
			String keyword) throws XMPPException {
		if ((keyword == null) || (keyword.length() == 0)
				|| (keyword.trim().length() == 0)) {
			return null;
		}
		// Cleared before sending so leftovers from an earlier reply cannot end this wait early.
		resetFlag();
		GroupSearchIQ searchIQ = new GroupSearchIQ();
		searchIQ.setKeyword(keyword);
		connection.sendPacket(searchIQ);
		long start = System.currentTimeMillis();
		int timeout = SmackConfiguration.getPacketReplyTimeout();
		while (!sign) {
			if ((System.currentTimeMillis() - start) > timeout) {
				resetFlag();
				return null;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller before clearing state and giving up.
				Thread.currentThread().interrupt();
				resetFlag();
				return null;
			}
		}
		// groups is still null here when setResult took its invalid branch, for example three
		// names but two icons, so an empty list is returned rather than null.
		@SuppressWarnings("unchecked")
		ArrayList<GroupSearchResult> result = (groups == null) ? new ArrayList<GroupSearchResult>()
				: (ArrayList<GroupSearchResult>) groups.clone();
		groups = null;
		return result;
	}

	private static void resetFlag() {
		sign = false;
		groups = null;
	}

	/**
	 * Builds one result per index across the six lists, so index 0 takes name 0, naturalName 0 and
	 * so on; validate has already required every list to be as long as the name list, so no get(i)
	 * runs past its end.
	 */
	public static void setResult(GroupSearchIQ searchIQ) {
		if (searchIQ.validate()) {
			groups = new ArrayList<GroupSearchResult>();
			for (int i = 0; i < searchIQ.getName().size(); i++) {
				GroupSearchResult searchResult = new GroupSearchResult();
				searchResult.name = searchIQ.getName().get(i);
				searchResult.naturalName = searchIQ.getNaturalName()
						.get(i);
				searchResult.subject = searchIQ.getSubject().get(i);
				searchResult.icon = searchIQ.getIcon().get(i);
				searchResult.boys = searchIQ.getBoys().get(i);
				searchResult.girls = searchIQ.getGirls().get(i);
				groups.add(searchResult);
			}
			// Set after groups is filled, so the volatile write publishes the completed list to
			// the polling thread.
			sign = true;
		} else {
			System.out.println("No results");
			sign = true;
		}
	}

	/**
	 * Request and reply form of the search: a request carries only the keyword, while a reply
	 * carries six parallel lists that setResult reads by index.
	 */
	public static class GroupSearchIQ extends VelremexIQ {
		public static final String ELEMENT = "groupsearch";
		public static final String NAMESPACE = "http://www.velremex.cn/groupsearch";
		private String keyword;// 关键词
		private ArrayList<String> name;
		private ArrayList<String> naturalName;
		private ArrayList<String> subject;
		private ArrayList<String> icon;
		private ArrayList<String> boys;// 男生数
		private ArrayList<String> girls;// 女生数

		public String getKeyword() {
			return keyword;
		}

		public void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		public ArrayList<String> getName() {
			return name;
		}

		public void setName(ArrayList<String> name) {
			this.name = name;
		}

		public ArrayList<String> getNaturalName() {
			return naturalName;
		}

		public void setNaturalName(ArrayList<String> naturalName) {
			this.naturalName = naturalName;
		}

		public ArrayList<String> getSubject() {
			return subject;
		}

		public void setSubject(ArrayList<String> subject) {
			this.subject = subject;
		}

		public ArrayList<String> getIcon() {
			return icon;
		}

		public void setIcon(ArrayList<String> icon) {
			this.icon = icon;
		}

		public ArrayList<String> getBoys() {
			return boys;
		}

		public void setBoys(ArrayList<String> boys) {
			this.boys = boys;
		}

		public ArrayList<String> getGirls() {
			return girls;
		}

		public void setGirls(ArrayList<String> girls) {
			this.girls = girls;
		}

		@Override
		public String getElement() {
			return ELEMENT;
		}

		/**
		 * Writes the keyword escaped for XML, then each non-null list's items as repeated elements
		 * in list order, then display when it is set.
		 */
		@Override
		public String getChildElementXML() {
			StringBuffer sb = new StringBuffer();

			sb.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE)
					.append("\">");
			if (keyword != null) {
				sb.append("<keyword>").append(StringUtils.escapeForXML(keyword)).append("</keyword>");
			}

			if (name != null) {
				for (int i = 0; i < name.size(); i++) {
					sb.append("<name>").append(name.get(i)).append("</name>");
				}
			}

			if (naturalName != null) {
				for (int i = 0; i < naturalName.size(); i++) {
					sb.append("<naturalName>").append(naturalName.get(i))
							.append("</naturalName>");
				}
			}

			if (subject != null) {
				for (int i = 0; i < subject.size(); i++) {
					sb.append("<subject>").append(subject.get(i)).append(
							"</subject>");
				}
			}

			if (icon != null) {
				for (int i = 0; i < icon.size(); i++) {
					sb.append("<icon>").append(icon.get(i)).append("</icon>");
				}
			}

			if (boys != null) {
				for (int i = 0; i < boys.size(); i++) {
					sb.append("<boys>").append(boys.get(i)).append("</boys>");
				}
			}

			if (girls != null) {
				for (int i = 0; i < girls.size(); i++) {
					sb.append("<girls>").append(girls.get(i)).append("</girls>");
				}
			}

			if (display != null) {
				sb.append("<display>").append(display).append("</display>");
			}
			sb.append("</").append(ELEMENT).append(">");
			return sb.toString();
		}

		/**
		 * 判断name、naturalName、subject、icon、boys、girls是否都不为null,
		 * 且size相同
		 */
		public boolean validate() {
			return (name != null) && (naturalName != null)
					&& (subject != null) && (icon != null) && (boys != null)
					&& (girls != null)
					&& (name.size() == naturalName.size())
					&& (name.size() == subject.size())
					&& (name.size() == icon.size())
					&& (name.size() == boys.size())
					&& (name.size() == girls.size());
		}
	}

}
