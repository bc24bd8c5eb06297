package standin.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Xmpp.Element;

/**
 * v1's social web APIs (com.velremex.web IMFriendlyWebApi, SystemApi.ideaPut, the message part of
 * android.im.MessageApi): people as v1 sees them (GET /user with queryType A search, B friends,
 * D recommended; GET /user/{numberid}; the caller's own fields with PUT /user), the roster calls
 * (/roster/add, agree, refuse, delete, nickname), system messages ("v1messages": GET /message,
 * /message/{id}), the dynamics of one's friends (GET /message/dynamic), the bound phone and
 * e-mail (GET /binding) and feedback ("feedback"). A friend request is a system message; a user
 * online gets it at once as a presence subscribe whose id is the message's, with the sendtime and
 * description properties v1's SubscriptionRequestsHandler reads, one offline gets it from GET
 * /message after its next login (v1 listens for presences only once logged in). A friendship is
 * the XMPP roster: both items at "both".
 */
final class V1Social {

	static final String PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

	private final Store store;
	private final Xmpp xmpp;

	V1Social(Store store, Xmpp xmpp) {
		this.store = store;
		this.xmpp = xmpp;
	}

	/** The answer for one of these modules, or null when the path is not one of them. */
	Http.Answer route(Http.Request r) {
		String m = r.module;
		if (!r.v1 || !m.matches("/feedback|/binding|/user|/user/\\d+|/roster/(add|agree|refuse|delete|nickname)|/message(/\\d+|/dynamic)?")) {
			return null;
		}
		if (m.equals("/feedback")) {
			return feedback(r);
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		String me = (String) r.user.get("username");
		if (m.equals("/binding")) {
			Map<String, Object> bound = new LinkedHashMap<String, Object>();
			for (String field : new String[] { "phone", "email" }) {
				if (r.user.get(field) != null) {
					bound.put(field, r.user.get(field));
				}
			}
			return Http.ok(bound);
		} else if (m.equals("/user") && "put".equals(r.p("_method"))) {
			return saveProperty(r);
		} else if (m.equals("/user")) {
			String type = r.p("queryType");
			if ("A".equals(type)) {
				return search(r.p("keyword"), (int) number(r.p("page"), 1), (int) number(r.p("rows"), 10), me);
			} else if ("B".equals(type)) {
				return Http.ok(friends(me));
			} else if ("D".equals(type)) {
				return Http.ok(recommended(me));
			}
			return Http.error(Http.VALIDATION, "queryType is needed");
		} else if (m.startsWith("/user/")) {
			Map<String, Object> user = store.account(m.substring("/user/".length()));
			return user == null ? Http.error(Http.USER_NOT_EXISTS, "没有这个用户") : Http.ok(person(user, true));
		} else if (m.startsWith("/message")) {
			if (m.equals("/message/dynamic")) {
				return Http.ok(dynamics(me, (int) number(r.p("page"), 1), (int) number(r.p("rows"), 10)));
			}
			return m.equals("/message") ? Http.ok(offline(me)) : message(m.substring("/message/".length()), me);
		}
		String action = m.substring("/roster/".length());
		Map<String, Object> other = store.account(r.p("numberid"));
		if (other == null) {
			return Http.error(Http.USER_NOT_EXISTS, "没有这个用户");
		}
		String them = (String) other.get("username");
		if (them.equals(me)) {
			return Http.error(Http.VALIDATION, "不能加自己为好友");
		}
		if (action.equals("add")) {
			return request(r.user, other, r.params.containsKey("message ") ? r.p("message ") : r.p("message"));
		} else if (action.equals("agree") || action.equals("refuse")) {
			return answer(r.user, other, action.equals("agree"));
		} else if (action.equals("delete")) {
			if (!xmpp.friends(me, them)) {
				return Http.error(Http.PERMISSIONS, "不是好友");
			}
			xmpp.befriend(me, them, false);
			return Http.ok("");
		}
		if (!xmpp.friends(me, them)) {
			return Http.error(Http.PERMISSIONS, "不是好友");
		}
		String nickname = r.p("nickname");
		if (nickname == null || nickname.trim().isEmpty()) {
			return Http.error(Http.VALIDATION, "nickname is needed");
		}
		xmpp.rename(me, them, nickname);
		return Http.ok("");
	}

	// ---- feedback ----

	private Http.Answer feedback(Http.Request r) {
		String content = r.p("content");
		if (content == null || content.trim().isEmpty()) {
			return Http.error(Http.VALIDATION, "content is needed");
		}
		Map<String, Object> row = store.row("feedback", String.valueOf(store.next()));
		row.put("content", content);
		row.put("from", r.user != null ? r.user.get("username") : r.p("visitor"));
		row.put("created", System.currentTimeMillis());
		return Http.ok("");
	}

	// ---- people ----

	/** VelremexUserParser's fields; the detail adds birthday and the album. */
	Map<String, Object> person(Map<String, Object> user, boolean detail) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("numberid", number(String.valueOf(user.get("id")), 0));
		p.put("username", user.get("username"));
		p.put("nickname", user.get("nickname") != null ? user.get("nickname") : user.get("username"));
		p.put("icon", number(user.get("icon") == null ? null : String.valueOf(user.get("icon")), 0));
		p.put("age", user.get("age") != null ? number(String.valueOf(user.get("age")), 0) : 0L);
		// v1's sexes are M and W; an account that never said is shown as M
		p.put("sex", "W".equals(user.get("sex")) ? "W" : "M");
		p.put("signature", user.get("signature"));
		p.put("initPasswd", Store.ownPassword(user));
		if (detail) {
			p.put("birthday", user.get("birthday"));
			List<Object> photos = new ArrayList<Object>();
			for (Map.Entry<String, Map<String, Object>> file : store.table("files").entrySet()) {
				if ("/user/photo/uploads".equals(file.getValue().get("kind")) && user.get("username").equals(file.getValue().get("owner"))) {
					photos.add(number(file.getKey(), 0));
				}
			}
			p.put("photos", photos);
		}
		return p;
	}

	/**
	 * One of the caller's own fields (UserComponent.saveProperty puts one at a time): nickname
	 * (1 to 12 characters), signature, sex (M or W) or birthday (yyyy-MM-dd HH:mm:ss, which also
	 * gives the age).
	 */
	private Http.Answer saveProperty(Http.Request r) {
		if (r.params.containsKey("nickname")) {
			String nickname = r.p("nickname").trim();
			if (nickname.isEmpty() || nickname.length() > 12) {
				return Http.error(Http.VALIDATION, "昵称为1到12个字");
			}
			r.user.put("nickname", nickname);
		} else if (r.params.containsKey("signature")) {
			r.user.put("signature", r.p("signature"));
		} else if (r.params.containsKey("sex")) {
			if (!r.p("sex").matches("[MW]")) {
				return Http.error(Http.VALIDATION, "sex is M or W");
			}
			r.user.put("sex", r.p("sex"));
		} else if (r.params.containsKey("birthday")) {
			String birthday = r.p("birthday");
			if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
				return Http.error(Http.VALIDATION, "birthday is yyyy-MM-dd HH:mm:ss");
			}
			r.user.put("birthday", birthday);
			Calendar now = Calendar.getInstance();
			r.user.put("age", (long) (now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))));
		} else {
			return Http.error(Http.VALIDATION, "nothing to save");
		}
		return Http.ok("");
	}

	/** Accounts other than the caller whose number or nickname holds the keyword, a page at a time. */
	private Http.Answer search(String keyword, int page, int rows, String me) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return Http.error(Http.VALIDATION, "keyword is needed");
		}
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> user : store.table("users").values()) {
			String nickname = (String) user.get("nickname");
			if (!me.equals(user.get("username")) && Long.valueOf(Store.NORMAL).equals(user.get("type"))
					&& (((String) user.get("username")).contains(keyword) || nickname != null && nickname.contains(keyword))) {
				found.add(person(user, false));
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total", (long) found.size());
		int from = Math.min(Math.max(page - 1, 0) * rows, found.size());
		answer.put("rows", found.subList(from, Math.min(from + rows, found.size())));
		return Http.ok(answer);
	}

	private List<Object> friends(String me) {
		List<Object> list = new ArrayList<Object>();
		for (String them : xmpp.friendsOf(me)) {
			Map<String, Object> user = store.account(them);
			if (user != null) {
				Map<String, Object> p = person(user, false);
				String name = xmpp.nameOf(me, them);
				if (name != null) {
					p.put("nickname", name);
				}
				list.add(p);
			}
		}
		return list;
	}

	/** Registered accounts that are neither the caller nor its friends, newest first, ten at most. */
	private List<Object> recommended(String me) {
		List<Object> list = new ArrayList<Object>();
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>(store.table("users").values());
		for (int i = users.size() - 1; i >= 0 && list.size() < 10; i--) {
			Map<String, Object> user = users.get(i);
			String name = (String) user.get("username");
			if (!me.equals(name) && Long.valueOf(Store.NORMAL).equals(user.get("type")) && !xmpp.friends(me, name)) {
				list.add(person(user, false));
			}
		}
		return list;
	}

	// ---- friend requests as system messages ----

	private Http.Answer request(Map<String, Object> from, Map<String, Object> to, String text) {
		String me = (String) from.get("username");
		String them = (String) to.get("username");
		if (xmpp.friends(me, them)) {
			return Http.error(Http.VALIDATION, "已经是好友");
		}
		String nickname = from.get("nickname") != null ? (String) from.get("nickname") : me;
		String paper = text != null && !text.trim().isEmpty() ? text : nickname + "请求加你为好友";
		send(newMessage("2", me, them, paper), "subscribe");
		return Http.ok("");
	}

	/** Answers the newest open request from other to the caller; agreeing makes them friends. */
	private Http.Answer answer(Map<String, Object> user, Map<String, Object> other, boolean agree) {
		String me = (String) user.get("username");
		String them = (String) other.get("username");
		Map<String, Object> open = null;
		for (Map<String, Object> msg : store.table("v1messages").values()) {
			if ("2".equals(msg.get("type")) && them.equals(msg.get("from")) && me.equals(msg.get("to")) && "0".equals(msg.get("state"))) {
				open = msg;
			}
		}
		if (open == null) {
			return Http.error(Http.PERMISSIONS, "没有这个好友申请");
		}
		open.put("state", agree ? "3" : "4");
		String nickname = user.get("nickname") != null ? (String) user.get("nickname") : me;
		Map<String, Object> reply = newMessage(agree ? "21" : "22", me, them, nickname + (agree ? "同意了你的好友申请" : "拒绝了你的好友申请"));
		if (agree) {
			xmpp.befriend(me, them, true);
		}
		send(reply, agree ? "subscribed" : "unsubscribed");
		return Http.ok("");
	}

	/**
	 * A system message to its user now, or later from GET /message: a friend request or answer as
	 * a presence of the type, any other (presenceType null) as a message from the server's domain
	 * whose body is the message's JSON, which v1 reads as a system message.
	 */
	void send(Map<String, Object> msg, String presenceType) {
		String from = (String) msg.get("from"), to = (String) msg.get("to");
		Element stanza = presenceType != null ? presence(presenceType, from, to, msg)
				: new Element("message", Xmpp.CLIENT).set("type", "chat").set("id", String.valueOf(msg.get("id")))
						.set("from", Xmpp.DOMAIN).set("to", to + "@" + Xmpp.DOMAIN)
						.add(new Element("body", Xmpp.CLIENT).add(Store.json(messageJson(msg))));
		msg.put("delivered", xmpp.deliverNow(to, stanza));
	}

	Map<String, Object> newMessage(String type, String from, String to, String paper) {
		String id = String.valueOf(store.next());
		Map<String, Object> msg = store.row("v1messages", id);
		msg.put("id", Long.valueOf(id));
		msg.put("type", type);
		msg.put("from", from);
		msg.put("to", to);
		msg.put("paper", paper);
		msg.put("state", "0");
		msg.put("sendTime", System.currentTimeMillis());
		return msg;
	}

	/** A presence with Smack's properties sendtime (long) and description (string). */
	private static Element presence(String type, String from, String to, Map<String, Object> msg) {
		Element properties = new Element("properties", PROPERTIES)
				.add(property("sendtime", "long", String.valueOf(msg.get("sendTime"))))
				.add(property("description", "string", (String) msg.get("paper")));
		return new Element("presence", Xmpp.CLIENT).set("type", type).set("id", String.valueOf(msg.get("id")))
				.set("from", from + "@" + Xmpp.DOMAIN).set("to", to + "@" + Xmpp.DOMAIN).add(properties);
	}

	private static Element property(String name, String type, String value) {
		return new Element("property", PROPERTIES).add(new Element("name", PROPERTIES).add(name))
				.add(new Element("value", PROPERTIES).set("type", type).add(value));
	}

	/** MessageProcessor's form of a stored system message. */
	private Map<String, Object> messageJson(Map<String, Object> msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", msg.get("id"));
		m.put("type", msg.get("type"));
		m.put("paper", msg.get("paper"));
		m.put("state", msg.get("state"));
		m.put("sendTime", msg.get("sendTime"));
		// the sender is a user, or the group itself for a group's own news (sender "group")
		Map<String, Object> sender = new LinkedHashMap<String, Object>();
		if (msg.get("group") != null) {
			m.put("groupid", number((String) msg.get("group"), 0));
		}
		// a journey's group: its journey
		if (msg.get("journey") != null) {
			m.put("jnyid", msg.get("journey"));
			m.put("groupType", "J");
		}
		if ("group".equals(msg.get("senderType"))) {
			Map<String, Object> g = store.table("groups").get(msg.get("group"));
			sender.put("type", "group");
			sender.put("id", number((String) msg.get("group"), 0));
			sender.put("nickname", g == null ? msg.get("subject") : g.get("naturalname"));
		} else {
			Map<String, Object> from = store.account((String) msg.get("from"));
			sender.put("type", "user");
			if (from != null) {
				sender.put("id", number(String.valueOf(from.get("id")), 0));
				sender.put("nickname", from.get("nickname"));
				sender.put("icon", number(from.get("icon") == null ? null : String.valueOf(from.get("icon")), 0));
			}
		}
		m.put("sender", sender);
		return m;
	}

	/**
	 * What waited for the caller while offline (MessageProcessor.parserOfflineMessage): the system
	 * messages not handed over yet, now counted as handed over, and the chat messages kept for it
	 * (parserChat: the sender's number and the stanza), now handed over.
	 */
	private Map<String, Object> offline(String me) {
		List<Object> system = new ArrayList<Object>();
		for (Map<String, Object> msg : store.table("v1messages").values()) {
			if (me.equals(msg.get("to")) && !Boolean.TRUE.equals(msg.get("delivered"))) {
				system.add(messageJson(msg));
				msg.put("delivered", true);
			}
		}
		List<Object> chat = new ArrayList<Object>();
		for (Iterator<Map<String, Object>> it = store.table("offline").values().iterator(); it.hasNext();) {
			Map<String, Object> row = it.next();
			if (me.equals(row.get("to")) && Xmpp.chat(row)) {
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("from", Xmpp.node(Element.parse((String) row.get("xml")).attr("from")));
				c.put("content", row.get("xml"));
				chat.add(c);
				it.remove();
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("system", system);
		m.put("chat", chat);
		return m;
	}

	private Http.Answer message(String id, String me) {
		Map<String, Object> msg = store.table("v1messages").get(id);
		if (msg == null || !me.equals(msg.get("to"))) {
			return Http.error(Http.PERMISSIONS, "没有这条消息");
		}
		return Http.ok(messageJson(msg));
	}

	/**
	 * The caller's dynamics (MessageProcessor.parserDynamicBean), worked out from what its friends
	 * did: each journey a friend published (v1's journeys, table "v1journeys") is a 1100, newest
	 * first, a page at a time.
	 */
	private Map<String, Object> dynamics(String me, int page, int rows) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String friend : xmpp.friendsOf(me)) {
			Map<String, Object> user = store.account(friend);
			for (Map<String, Object> j : store.table("v1journeys").values()) {
				if (user != null && "1".equals(j.get("status")) && String.valueOf(user.get("id")).equals(String.valueOf(j.get("author")))) {
					found.add(journeyDynamic(user, j));
				}
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return String.valueOf(b.get("sendTime")).compareTo(String.valueOf(a.get("sendTime")));
			}
		});
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("total", (long) found.size());
		int from = Math.min(Math.max(page - 1, 0) * rows, found.size());
		answer.put("rows", new ArrayList<Object>(found.subList(from, Math.min(from + rows, found.size()))));
		return answer;
	}

	private Map<String, Object> journeyDynamic(Map<String, Object> author, Map<String, Object> j) {
		Map<String, Object> journey = new LinkedHashMap<String, Object>();
		journey.put("id", j.get("id"));
		journey.put("itinerary", j.get("subject"));
		journey.put("goOff", j.get("goOff"));
		journey.put("depCityName", j.get("depCityName"));
		journey.put("depName", j.get("depName"));
		journey.put("description", j.get("description"));
		journey.put("themes", new ArrayList<Object>());
		Map<String, Object> sender = new LinkedHashMap<String, Object>();
		sender.put("type", "user");
		sender.put("id", number(String.valueOf(author.get("id")), 0));
		sender.put("nickname", author.get("nickname"));
		sender.put("icon", number(author.get("icon") == null ? null : String.valueOf(author.get("icon")), 0));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("type", 1100L);
		d.put("read", false);
		d.put("paper", author.get("nickname") + "发布了行程");
		d.put("sendTime", j.get("pubdate"));
		d.put("sender", sender);
		d.put("journey", journey);
		d.put("forumId", 1L);
		d.put("postId", j.get("id"));
		return d;
	}

	static long number(String text, long otherwise) {
		try {
			return text == null ? otherwise : Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
