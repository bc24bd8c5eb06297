package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Xmpp.Element;

/**
 * v2's member roles over XMPP (api.v2.im.IMGroupApiImpl), for a journey's team (a jnyid: the
 * journey's members, 15 captain, 1 finance, 0 member) and for a permanent group (a groupid: the
 * group's members, "owner" or "member"):
 * <ul>
 * <li>RoleGrantIQ: the captain gives a member a role (0 or 1), or the captain or owner removes one
 * (newrole -1);</li>
 * <li>OwnerExchangeIQ: the captain or owner hands the journey or group over to another member, who
 * becomes captain (15) or owner, and the giver a member;</li>
 * <li>GroupDestoryIQ with a groupid only (a jnyid is Journeys'): the owner dissolves the group, a
 * member quits it.</li>
 * </ul>
 * RoleGrantIQ and OwnerExchangeIQ come back with their state (success or failed), and the other
 * members get a push of the same IQ (type set). A GroupDestoryIQ is answered bare, and its state
 * (success, or quitsuccess from the one who quit: the app reads the sender from it) is pushed to
 * every member, the sender too. Pushes go to members online, or wait for their next login.
 */
final class Roles {

	static final String ROLEGRANT = "http://www.velremex.cn/rolegrant",
			OWNEREXCHANGE = "http://www.velremex.cn/ownerexchange", DESTORY = Xmpp.VELREMEX + "group/groupdestory";

	private final Xmpp xmpp;
	private final Store store;

	private Roles(Xmpp xmpp, Store store) {
		this.xmpp = xmpp;
		this.store = store;
	}

	static void install(Xmpp xmpp, Store store) {
		final Roles roles = new Roles(xmpp, store);
		xmpp.iq("rolegrant", ROLEGRANT, (s, q) -> roles.grant(s.username(), q));
		xmpp.iq("ownerexchange", OWNEREXCHANGE, (s, q) -> roles.exchange(s.username(), q));
		xmpp.iq("groupdestory", DESTORY, (s, q) -> roles.destroy(s.username(), q));
	}

	/** The journey (a jnyid) or the permanent group (a groupid) an IQ names, or null. */
	private Map<String, Object> row(Element q) {
		return !q.text("jnyid").isEmpty() ? store.table("journeys").get(q.text("jnyid"))
				: store.table("groups").get(q.text("groupid"));
	}

	/** A member's role as the IQs number it: a journey's as it is, a group's owner 15, member 1. */
	private static String role(Map<String, Object> row, String username) {
		Object role = Groups.members(row).get(username);
		return role == null ? "-1" : role instanceof Long ? String.valueOf(role) : "owner".equals(role) ? "15" : "1";
	}


	private Element grant(String user, Element q) {
		Map<String, Object> row = row(q);
		if (row == null) {
			return null;
		}
		boolean journey = row.containsKey("groupname");
		String receiver = q.text("receiver"), newrole = q.text("newrole"), oldrole = role(row, receiver);
		boolean ok = role(row, user).equals("15") && !receiver.equals(user) && !oldrole.equals("-1")
				&& (newrole.equals("-1") || journey && newrole.matches("0|1"));
		Element answer = answer(q, "rolegrant", row, "jnyid", "groupid", "groupname", "receiver", "sendtime")
				.add(field(q.ns, "oldrole", oldrole)).add(field(q.ns, "newrole", newrole))
				.add(field(q.ns, "state", ok ? "success" : "failed"));
		if (ok) {
			List<String> told = new ArrayList<String>(Groups.members(row).keySet());
			if (newrole.equals("-1")) {
				Groups.members(row).remove(receiver);
			} else {
				Groups.members(row).put(receiver, Long.valueOf(newrole));
			}
			push(told, user, user, answer);
		}
		return answer;
	}

	private Element exchange(String user, Element q) {
		Map<String, Object> row = row(q);
		if (row == null) {
			return null;
		}
		boolean journey = row.containsKey("groupname");
		String receiver = q.text("receiver");
		boolean ok = role(row, user).equals("15") && !receiver.equals(user) && !role(row, receiver).equals("-1");
		Element answer = answer(q, "ownerexchange", row, "groupid", "jnyid", "groupname", "receiver", "sendtime", "reason")
				.add(field(q.ns, "state", ok ? "success" : "failed"));
		if (ok) {
			Groups.members(row).put(receiver, journey ? (Object) Journeys.CAPTAIN : "owner");
			Groups.members(row).put(user, journey ? (Object) Journeys.MEMBER : "member");
			push(new ArrayList<String>(Groups.members(row).keySet()), user, user, answer);
		}
		return answer;
	}

	/** A permanent group's GroupDestoryIQ (Journeys answers those with a jnyid). */
	private Element destroy(String user, Element q) {
		String groupid = q.text("groupid");
		Map<String, Object> g = q.text("jnyid").isEmpty() ? store.table("groups").get(groupid) : null;
		if (g == null || !Groups.members(g).containsKey(user)) {
			return null;
		}
		List<String> told = new ArrayList<String>(Groups.members(g).keySet());
		boolean owner = role(g, user).equals("15");
		if (owner) {
			store.table("groups").remove(groupid);
		} else {
			Groups.members(g).remove(user);
		}
		Element done = new Element("groupdestory", q.ns).add(field(q.ns, "groupid", groupid))
				.add(field(q.ns, "state", owner ? "success" : "quitsuccess"));
		push(told, null, user, done);
		return new Element("groupdestory", q.ns);
	}

	/** The IQ as it is answered and pushed: the fields asked for, the ids filled in from the row. */
	private static Element answer(Element q, String name, Map<String, Object> row, String... fields) {
		Element answer = new Element(name, q.ns);
		for (String f : fields) {
			String value = q.text(f);
			if (f.equals("groupid")) {
				value = row.containsKey("groupname") ? String.valueOf(row.get("groupname")) : String.valueOf(row.get("name"));
			} else if (f.equals("groupname")) {
				value = (String) (row.containsKey("title") ? row.get("title") : row.get("naturalname"));
			}
			answer.add(field(q.ns, f, value));
		}
		return answer;
	}

	/** The IQ from a user to each member but one (null: to all), now or at the next login. */
	private void push(List<String> members, String skip, String from, Element child) {
		for (String member : members) {
			if (!member.equals(skip)) {
				xmpp.pushIq(member, from, child);
			}
		}
	}

	private static Element field(String ns, String name, String value) {
		return new Element(name, ns).add(value == null ? "" : value);
	}
}
