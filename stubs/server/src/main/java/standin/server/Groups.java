package standin.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Xmpp.Element;
import standin.server.Xmpp.Session;

/**
 * v2's permanent groups (api.v2.web GroupWebApiImpl, api.xmpp.chat.room): the group profile over
 * HTTP (/group/save makes or changes one, /group/get/{name} reads it), and each group's room
 * {name}@conference.im.example over XMPP: the rooms a user is in (RoomDiscoveryIQ), entering them
 * all at login (GroupJoinIQ) or one (a MUC join presence), and group chat to the members present,
 * stamped like chat messages; a member asks for the members (GroupMemberIQ) and sets a nickname in
 * the group (UserInfoIQ). Groups live in the store's table "groups": name, naturalname,
 * description, subject, bgimage, voice, duration, type ("0" permanent), creationdate, roomid,
 * members (username -> role, "owner" or "member") and remarks (username -> nickname in the group).
 * A group's activities are journeys whose "group" names it.
 */
final class Groups {

	static final String SERVICE = "conference." + Xmpp.DOMAIN;
	static final String MUC_USER = "http://jabber.org/protocol/muc#user";

	private final Store store;
	/** Per room, the sessions in it; a session stays until it leaves or goes offline. */
	private final Map<String, Set<Session>> occupants = new HashMap<String, Set<Session>>();

	private Groups(Store store) {
		this.store = store;
	}

	static void install(Xmpp xmpp, Store store) {
		final Groups groups = new Groups(store);
		xmpp.route((s, stanza) -> groups.take(xmpp, s, stanza));
		// RoomDiscoveryIQ: the user's rooms and their types
		xmpp.iq("totoolegroupinfo", "www.velremex.cn/groupinfo", (s, q) -> {
			Element answer = new Element("totoolegroupinfo", q.ns);
			List<Map<String, Object>> mine = groups.of(s.username());
			for (Map<String, Object> g : mine) {
				answer.add(new Element("roomname", q.ns).add(String.valueOf(g.get("name"))));
			}
			for (Map<String, Object> g : mine) {
				answer.add(new Element("roomtype", q.ns).add(String.valueOf(g.get("type"))));
			}
			return answer;
		});
		// GroupJoinIQ: the session enters all the user's rooms
		xmpp.iq("roomjoin", Xmpp.VELREMEX + "group/join", (s, q) -> {
			for (Map<String, Object> g : groups.of(s.username())) {
				groups.enter((String) g.get("name"), s);
			}
			return new Element("roomjoin", q.ns);
		});
		// GroupMemberIQ: a member asks for the room's members, in parallel lists
		xmpp.iq("groupmembers", Xmpp.VELREMEX + "members", (s, q) -> {
			Element id = q.child("groupid");
			Map<String, Object> g = id == null ? null : store.table("groups").get(Xmpp.node(id.text()));
			return g == null || !members(g).containsKey(s.username()) ? null : groups.memberList(g, q.ns);
		});
		// UserInfoIQ: a member's nickname in the group, the member's own or, by the owner, another's
		xmpp.iq("userinfo", Xmpp.VELREMEX + "userinfo", (s, q) -> {
			Element id = q.child("groupid"), remark = q.child("remark"), member = q.child("member");
			Map<String, Object> g = id == null ? null : store.table("groups").get(Xmpp.node(id.text()));
			if (g == null) {
				return null;
			}
			String who = member == null ? s.username() : Xmpp.node(member.text());
			boolean may = members(g).containsKey(who) && remark != null
					&& (who.equals(s.username()) || "owner".equals(members(g).get(s.username())));
			if (may) {
				remarks(g).put(who, remark.text());
			}
			return new Element("userinfo", q.ns).add(new Element("state", q.ns).add(may ? "success" : "failed"));
		});
	}

	/** The members of a group as GroupMemberDiscovery reads them: each field a list, one entry a member. */
	private Element memberList(Map<String, Object> g, String ns) {
		Element answer = new Element("groupmembers", ns).add(new Element("groupid", ns).add(String.valueOf(g.get("name"))));
		Map<String, String[]> fields = new LinkedHashMap<String, String[]>();
		for (String field : new String[] { "member", "nick", "role", "presence", "passby", "remark" }) {
			fields.put(field, new String[members(g).size()]);
		}
		Set<String> online = new LinkedHashSet<String>();
		if (occupants.get(g.get("name")) != null) {
			for (Session o : occupants.get(g.get("name"))) {
				if (o.presence != null) {
					online.add(o.username());
				}
			}
		}
		int i = 0;
		for (Map.Entry<String, Object> m : members(g).entrySet()) {
			Map<String, Object> u = store.table("users").get(m.getKey());
			fields.get("member")[i] = m.getKey() + "@" + Xmpp.DOMAIN;
			fields.get("nick")[i] = u == null || u.get("nickname") == null ? m.getKey() : String.valueOf(u.get("nickname"));
			fields.get("role")[i] = String.valueOf(m.getValue());
			fields.get("presence")[i] = online.contains(m.getKey()) ? "available" : "unavailable";
			fields.get("passby")[i] = u != null && Long.valueOf(Store.VISITOR).equals(u.get("type")) ? "1" : "0";
			Object remark = remarks(g).get(m.getKey());
			fields.get("remark")[i++] = remark == null ? "" : String.valueOf(remark);
		}
		for (Map.Entry<String, String[]> field : fields.entrySet()) {
			for (String value : field.getValue()) {
				answer.add(new Element(field.getKey(), ns).add(value));
			}
		}
		return answer;
	}

	// ---- HTTP ----

	/** The answer for a group module, or null when the path is not one of them. */
	static Http.Answer route(Store store, Http.Request r) throws IOException {
		if (r.v1 || !r.module.matches("/group/(save|get/.+)")) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		Groups groups = new Groups(store);
		String user = (String) r.user.get("username");
		if (r.module.equals("/group/save")) {
			return groups.save(r, user);
		}
		Map<String, Object> g = store.table("groups").get(r.module.substring("/group/get/".length()));
		return g == null ? Http.error(Http.VALIDATION, "没有这个群") : Http.ok(groups.profile(g));
	}

	/**
	 * A group's activities (GroupWebApiImpl): journeys of type 1 kept with the journeys, which serve
	 * their page, praise, change and deletion. /journey/save with a group's name as groupname makes
	 * one for a member of it, /journey/grouplist lists them. Null for other requests.
	 */
	static Http.Answer activity(Store store, Http.Request r) throws IOException {
		boolean list = r.module.equals("/journey/grouplist");
		Map<String, Object> g = r.p("groupname") == null ? null : store.table("groups").get(r.p("groupname"));
		if (r.v1 || !list && (!r.module.equals("/journey/save") || r.p("id") != null || g == null)) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		if (g == null) {
			return Http.error(Http.VALIDATION, "没有这个群");
		}
		if (!members(g).containsKey(r.user.get("username"))) {
			return Http.error(Http.PERMISSIONS, "不是群成员");
		}
		if (!list) {
			Http.Answer saved = new Journeys(store).route(r);
			if (saved.code == 0) {
				store.table("journeys").get(String.valueOf(saved.data)).put("group", g.get("name"));
			}
			return saved;
		}
		List<Object> datas = new ArrayList<Object>();
		for (Map<String, Object> j : store.table("journeys").values()) {
			if (g.get("name").equals(j.get("group"))) {
				Map<String, Object> a = new LinkedHashMap<String, Object>(j);
				a.remove("members");
				a.remove("praisers");
				Map<String, Object> organizer = store.account((String) j.get("organizer"));
				if (organizer != null) {
					a.put("organizerData", Http.profile(organizer, null));
				}
				datas.add(0, a);
			}
		}
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("totalPage", 1);
		page.put("currentPage", 0);
		page.put("datas", datas);
		return Http.ok(page);
	}

	/** Makes a group owned by the user, or changes the named one the user owns. */
	private Http.Answer save(Http.Request r, String user) throws IOException {
		Map<String, Object> g;
		String name = r.p("name");
		if (name == null || name.isEmpty()) {
			if (r.p("naturalname") == null || r.p("naturalname").trim().isEmpty()) {
				return Http.error(Http.VALIDATION, "群名称不能为空");
			}
			name = String.valueOf(store.next());
			g = store.row("groups", name);
			g.put("name", name);
			g.put("type", "0");
			g.put("roomid", store.next());
			g.put("creationdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Map<String, Object> members = new LinkedHashMap<String, Object>();
			members.put(user, "owner");
			g.put("members", members);
		} else {
			g = store.table("groups").get(name);
			if (g == null) {
				return Http.error(Http.VALIDATION, "没有这个群");
			}
			if (!"owner".equals(members(g).get(user))) {
				return Http.error(Http.PERMISSIONS, "只有群主能修改群资料");
			}
		}
		for (String field : new String[] { "naturalname", "description", "subject" }) {
			if (r.p(field) != null) {
				g.put(field, r.p(field));
			}
		}
		if (r.files.get("bgimg") != null) {
			g.put("bgimage", store.saveFile(r.files.get("bgimg"), r.fileNames.get("bgimg"), user, "group"));
		}
		if (r.files.get("desvoice") != null) {
			g.put("voice", store.saveFile(r.files.get("desvoice"), r.fileNames.get("desvoice"), user, "voice"));
			g.put("duration", r.p("duration") == null ? 0L : Long.parseLong(r.p("duration")));
		}
		return Http.ok(profile(g));
	}

	/** A group as GroupProfileConveter reads it. */
	Map<String, Object> profile(Map<String, Object> g) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		for (String field : new String[] { "name", "naturalname", "description", "subject", "roomid", "creationdate",
				"bgimage", "voice", "duration", "type" }) {
			if (g.get(field) != null) {
				p.put(field, g.get(field));
			}
		}
		p.put("icon", g.get("bgimage"));
		p.put("glevel", 1);
		p.put("publicroom", 1);
		Map<String, Object> admin = new LinkedHashMap<String, Object>();
		int women = 0, men = 0;
		for (Map.Entry<String, Object> m : members(g).entrySet()) {
			if ("owner".equals(m.getValue())) {
				admin.put("jid", m.getKey() + "@" + Xmpp.DOMAIN);
			}
			Map<String, Object> u = store.table("users").get(m.getKey());
			if (u != null && "0".equals(u.get("sex"))) {
				women++;
			} else {
				men++;
			}
		}
		p.put("groupAdmin", admin);
		p.put("womanCount", women);
		p.put("manCount", men);
		return p;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> members(Map<String, Object> g) {
		return (Map<String, Object>) g.get("members");
	}

	/** The members' nicknames in the group (UserInfoIQ), made empty on first use. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> remarks(Map<String, Object> g) {
		if (g.get("remarks") == null) {
			g.put("remarks", new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) g.get("remarks");
	}

	/** The groups a user is a member of. */
	private List<Map<String, Object>> of(String username) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : store.table("groups").values()) {
			if (members(g) != null && members(g).containsKey(username)) {
				list.add(g);
			}
		}
		return list;
	}

	// ---- rooms ----

	private void enter(String room, Session s) {
		Set<Session> in = occupants.get(room);
		if (in == null) {
			in = new LinkedHashSet<Session>();
			occupants.put(room, in);
		}
		in.add(s);
	}

	/** Presences and messages to a room; others are left to the server. */
	private boolean take(Xmpp xmpp, Session s, Element stanza) {
		String to = stanza.attr("to");
		if (to == null || !Xmpp.bare(to).endsWith("@" + SERVICE)) {
			return false;
		}
		String room = Xmpp.node(to);
		// a journey's room (its groupname) has the journey's members
		Map<String, Object> g = Notices.group(store, room);
		boolean member = g != null && members(g).containsKey(s.username());
		if (stanza.name.equals("presence")) {
			if ("unavailable".equals(stanza.attr("type"))) {
				if (occupants.get(room) != null) {
					occupants.get(room).remove(s);
				}
				s.send(new Element("presence", Xmpp.CLIENT).set("type", "unavailable").set("from", to).set("to", s.jid));
			} else if (member) {
				enter(room, s);
				String role = "owner".equals(members(g).get(s.username())) ? "owner" : "member";
				s.send(new Element("presence", Xmpp.CLIENT).set("from", to).set("to", s.jid).add(new Element("x", MUC_USER)
						.add(new Element("item", MUC_USER).set("affiliation", role).set("role", "participant"))));
			} else {
				s.send(new Element("presence", Xmpp.CLIENT).set("type", "error").set("from", to).set("to", s.jid)
						.add(new Element("error", Xmpp.CLIENT).set("type", "auth")
								.add(new Element("registration-required", Xmpp.STANZAS))));
			}
			return true;
		}
		if (stanza.name.equals("message") && "groupchat".equals(stanza.attr("type"))) {
			if (!member) {
				s.send(new Element("message", Xmpp.CLIENT).set("type", "error").set("id", stanza.attr("id"))
						.set("from", room + "@" + SERVICE).set("to", s.jid).add(new Element("error", Xmpp.CLIENT)
								.set("type", "cancel").add(new Element("not-acceptable", Xmpp.STANZAS))));
				return true;
			}
			Element message = Friends.sendtime(stanza.with("from", room + "@" + SERVICE + "/" + s.username()));
			Set<Session> in = occupants.get(room);
			for (Session o : in == null ? new ArrayList<Session>() : new ArrayList<Session>(in)) {
				if (o.presence == null || !members(g).containsKey(o.username())) {
					in.remove(o);
				} else {
					o.send(message.with("to", o.jid));
				}
			}
			// and kept for the v1 members away
			for (String name : members(g).keySet()) {
				xmpp.keepForV1(name, message);
			}
			return true;
		}
		return false;
	}
}
