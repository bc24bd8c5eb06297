package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Xmpp.Element;

/**
 * v2's invitations and join applications (api.v2.im IMGroupApiImpl, custom IQs GroupInviteIQ and
 * GroupApplyIQ of api.xmpp.custom.IQ.muc), for a journey (a jnyid given: its members, role 0 when
 * let in) or a permanent group (its members, "member"), and finding permanent groups
 * (GroupSearchManager). The IQs are pushed to the other side as the app's handlers read them
 * (GroupInviteIQHandler, GroupApplyIQHandler: from the sender, to the receiver, now or at its next
 * login); what waits for an answer is kept in the store's tables "invites" and "applies".
 * <ul>
 * <li>invite: a member invites users; each gets the invite. agree: an invitee accepts one, so is
 * let in; the inviter gets "agree", the invitee "agreed" (which enters the room).</li>
 * <li>apply, state 0: a user applies; the captain or owner gets it. State 1 or 2 from the captain
 * or owner lets the applicant in or not, and the applicant gets that answer.</li>
 * <li>groupsearch: the permanent groups whose number or name holds the keyword.</li>
 * </ul>
 */
final class Invites {

	static final String INVITE = Xmpp.VELREMEX + "group/invite", APPLY = Xmpp.VELREMEX + "group/apply",
			SEARCH = Xmpp.VELREMEX + "groupsearch";

	private final Xmpp xmpp;
	private final Store store;

	private Invites(Xmpp xmpp, Store store) {
		this.xmpp = xmpp;
		this.store = store;
	}

	static void install(Xmpp xmpp, Store store) {
		final Invites invites = new Invites(xmpp, store);
		xmpp.iq("invite", INVITE, (s, q) -> invites.invite(s.username(), q));
		xmpp.iq("apply", APPLY, (s, q) -> invites.apply(s.username(), q));
		xmpp.iq("groupsearch", SEARCH, (s, q) -> invites.search(q));
	}

	/** The journey (a jnyid given) or permanent group an IQ names, or null. */
	private Map<String, Object> target(Element q) {
		String jnyid = q.text("jnyid");
		return jnyid.isEmpty() ? store.table("groups").get(Xmpp.node(q.text("groupid")))
				: store.table("journeys").get(jnyid);
	}


	private static boolean journey(Map<String, Object> target) {
		return target.containsKey("groupname");
	}

	/** What the app shows as the group's name: the journey's title or the group's name. */
	private static String name(Map<String, Object> target) {
		Object name = target.get(journey(target) ? "title" : "naturalname");
		return name == null ? "" : String.valueOf(name);
	}

	/** The room's name and the journey's id ("" for a permanent group). */
	private static String[] ids(Map<String, Object> target) {
		return journey(target) ? new String[] { (String) target.get("groupname"), String.valueOf(target.get("id")) }
				: new String[] { (String) target.get("name"), "" };
	}

	/** The captain of a journey or the owner of a group. */
	private static String head(Map<String, Object> target) {
		for (Map.Entry<String, Object> m : Groups.members(target).entrySet()) {
			if (journey(target) ? Long.valueOf(Journeys.CAPTAIN).equals(m.getValue()) : "owner".equals(m.getValue())) {
				return m.getKey();
			}
		}
		return null;
	}

	private void letIn(Map<String, Object> target, String username) {
		Groups.members(target).put(username, journey(target) ? (Object) Journeys.MEMBER : "member");
	}

	private static String key(String username, Map<String, Object> target) {
		return username + " " + String.join("/", ids(target));
	}

	private Element invite(String user, Element q) {
		Map<String, Object> target = target(q);
		if (target == null) {
			return null;
		}
		String[] ids = ids(target);
		String state = q.text("state");
		if (state.equals("invite")) {
			if (!Groups.members(target).containsKey(user)) {
				return null;
			}
			for (Object child : q.children) {
				String invitee = child instanceof Element && ((Element) child).name.equals("invitees")
						? Xmpp.node(((Element) child).text()) : null;
				if (invitee != null && store.table("users").containsKey(invitee) && !Groups.members(target).containsKey(invitee)) {
					Map<String, Object> row = store.row("invites", key(invitee, target));
					row.put("inviter", user);
					xmpp.pushIq(invitee, user, inviteIq(ids, name(target), user, "invite").add(element("invitees", invitee)));
				}
			}
		} else if (state.equals("agree")) {
			Map<String, Object> row = store.table("invites").remove(key(user, target));
			if (row == null) {
				return null;
			}
			String inviter = (String) row.get("inviter");
			letIn(target, user);
			xmpp.pushIq(inviter, user, inviteIq(ids, name(target), inviter, "agree"));
			xmpp.pushIq(user, inviter, inviteIq(ids, name(target), inviter, "agreed"));
		} else {
			return null;
		}
		return new Element("invite", INVITE);
	}

	private static Element inviteIq(String[] ids, String name, String inviter, String state) {
		return new Element("invite", INVITE).add(element("groupid", ids[0])).add(element("groupname", name))
				.add(element("inviter", inviter)).add(element("state", state)).add(element("jnyid", ids[1]))
				.add(element("sendtime", String.valueOf(System.currentTimeMillis())));
	}

	private Element apply(String user, Element q) {
		Map<String, Object> target = target(q);
		String state = q.text("state");
		if (target == null) {
			return null;
		}
		String head = head(target);
		if (state.equals("0")) {
			if (Groups.members(target).containsKey(user) || head == null) {
				return null;
			}
			store.row("applies", key(user, target)).put("applytime", q.text("applytime"));
			xmpp.pushIq(head, user, applyIq(target, user, "0"));
		} else if (state.equals("1") || state.equals("2")) {
			String applicant = Xmpp.node(q.text("applicant"));
			if (!user.equals(head) || store.table("applies").remove(key(applicant, target)) == null) {
				return null;
			}
			if (state.equals("1")) {
				letIn(target, applicant);
			}
			xmpp.pushIq(applicant, user, applyIq(target, applicant, state));
		} else {
			return null;
		}
		return new Element("apply", APPLY);
	}

	private static Element applyIq(Map<String, Object> target, String applicant, String state) {
		String[] ids = ids(target);
		Element apply = new Element("apply", APPLY).add(element("groupid", ids[0]))
				.add(element("applytime", String.valueOf(System.currentTimeMillis()))).add(element("applicant", applicant))
				.add(element("state", state)).add(element("groupname", name(target)));
		return ids[1].isEmpty() ? apply : apply.add(element("jnyid", ids[1]));
	}

	/** The permanent groups whose number or name holds the keyword, as parallel lists. */
	private Element search(Element q) {
		String keyword = q.text("keyword");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : store.table("groups").values()) {
			if ("0".equals(g.get("type")) && !keyword.isEmpty() && (String.valueOf(g.get("name")).contains(keyword)
					|| g.get("naturalname") != null && String.valueOf(g.get("naturalname")).contains(keyword))) {
				found.add(g);
			}
		}
		Element answer = new Element("groupsearch", SEARCH);
		for (String field : new String[] { "name", "naturalName", "subject", "icon", "boys", "girls" }) {
			for (Map<String, Object> g : found) {
				int girls = 0;
				for (String member : Groups.members(g).keySet()) {
					Map<String, Object> u = store.table("users").get(member);
					girls += u != null && "0".equals(u.get("sex")) ? 1 : 0;
				}
				Object value = field.equals("naturalName") ? g.get("naturalname") : field.equals("icon") ? g.get("bgimage")
						: field.equals("boys") ? Groups.members(g).size() - girls : field.equals("girls") ? girls : g.get(field);
				answer.add(element(field, value == null ? "" : String.valueOf(value)));
			}
		}
		return answer;
	}

	private static Element element(String name, String text) {
		return new Element(name, null).add(text);
	}
}
