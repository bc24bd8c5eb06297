package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.Xmpp.Element;

/**
 * Notices of a journey's group or a permanent group (api.xmpp.custom.IQ.NoticeIQ, which
 * IMMessageApiImp.sendJourneyNotice sends from Friends_Travel_Group_Publish): a member publishes
 * one to its group (groupid: a journey's groupname "jny…" or a permanent group's name). The server
 * keeps it in the table "notices" with the group's display name (naturalname: the journey's title
 * or the group's naturalname) and the time it got it (sendtime, milliseconds), and pushes it as a
 * set from the author to every other member online, or keeps it for their next login. The author
 * is answered with the stored notice's id only: the app takes every NoticeIQ it gets for a notice
 * received (NoticeHandler), and keeps its own copy of what it sent.
 * Also a journey group's profile over HTTP (/group/get/jny…), which the journey's "my group" menu
 * opens the group's screens with (chat and notices).
 */
final class Notices {

	static final String NS = "http://www.velremex.cn/group/notice";
	private static final String[] FIELDS = { "groupid", "naturalname", "author", "content", "priority", "voice",
			"duration", "sendtime" };

	private Notices() {
	}

	static void install(final Xmpp xmpp, final Store store) {
		xmpp.iq("notice", NS, (s, q) -> publish(xmpp, store, s.username(), q));
	}

	private static Element publish(Xmpp xmpp, Store store, String user, Element q) {
		String groupid = q.text("groupid");
		Map<String, Object> row = group(store, groupid);
		if (row == null || !Groups.members(row).containsKey(user)) {
			return null;
		}
		String id = String.valueOf(store.next());
		Map<String, Object> kept = store.row("notices", id);
		for (String f : FIELDS) {
			kept.put(f, q.text(f));
		}
		kept.put("author", user);
		kept.put("naturalname", row.containsKey("groupname") ? row.get("title") : row.get("naturalname"));
		kept.put("sendtime", String.valueOf(System.currentTimeMillis()));
		Element notice = new Element("notice", NS);
		for (String f : FIELDS) {
			notice.add(new Element(f, NS).add(kept.get(f) == null ? "" : String.valueOf(kept.get(f))));
		}
		for (String member : Groups.members(row).keySet()) {
			if (member.equals(user)) {
				continue;
			}
			xmpp.pushIq(member, user, notice);
		}
		return new Element("id", NS).add(id);
	}

	/** A journey (by its groupname) or a permanent group (by its name), or null. */
	static Map<String, Object> group(Store store, String groupid) {
		for (Map<String, Object> j : store.table("journeys").values()) {
			if (groupid.equals(j.get("groupname"))) {
				return j;
			}
		}
		return store.table("groups").get(groupid);
	}

	/** A journey group's profile as GroupProfileConveter reads it, or null when the path is not one. */
	static Http.Answer route(Store store, Http.Request r) {
		if (r.v1 || !r.module.matches("/group/get/jny\\d+")) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		Map<String, Object> j = group(store, r.module.substring("/group/get/".length()));
		if (j == null || !j.containsKey("groupname")) {
			return null;
		}
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("name", j.get("groupname"));
		p.put("naturalname", j.get("title"));
		p.put("description", j.get("remark"));
		p.put("roomid", j.get("id"));
		p.put("type", "1");
		Map<String, Object> admin = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> m : Groups.members(j).entrySet()) {
			if (Long.valueOf(Journeys.CAPTAIN).equals(m.getValue())) {
				admin.put("jid", m.getKey() + "@" + Xmpp.DOMAIN);
			}
		}
		p.put("groupAdmin", admin);
		return Http.ok(p);
	}
}
