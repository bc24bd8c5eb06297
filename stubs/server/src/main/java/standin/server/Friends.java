package standin.server;

import java.util.Map;

import standin.server.Xmpp.Element;

/**
 * Friends: finding people (v2's api.xmpp User.search, Smack's user search with the paged variant):
 * the search service "search.im.example" hands out its form, then answers a filled-in form with
 * the accounts whose username (the account number) or nickname contains the words, as rows of
 * Username, Name and Email; and another user's profile over HTTP (UserApiImpl /user/get/{name}).
 */
final class Friends {

	static final String SEARCH = "jabber:iq:search", DATA = "jabber:x:data", RSM = "http://jabber.org/protocol/rsm";

	private final Store store;

	private Friends(Store store) {
		this.store = store;
	}

	static void install(Xmpp xmpp, Store store) {
		final Friends friends = new Friends(store);
		xmpp.iq("query", SEARCH, (s, q) -> q.child("x") == null ? form() : friends.results(q));
	}

	static final String PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

	/**
	 * A message as the server passes it on: stamped with the time it was sent, the Smack property
	 * "sendtime" (milliseconds, as text) that the app's listeners read.
	 */
	static Element sendtime(Element message) {
		Element properties = message.child("properties");
		if (properties == null) {
			properties = new Element("properties", PROPERTIES);
			message.add(properties);
		}
		for (Object p : properties.children) {
			if (p instanceof Element && ((Element) p).child("name") != null
					&& "sendtime".equals(((Element) p).child("name").text())) {
				return message;
			}
		}
		properties.add(new Element("property", PROPERTIES).add(new Element("name", PROPERTIES).add("sendtime"))
				.add(new Element("value", PROPERTIES).set("type", "string").add(String.valueOf(System.currentTimeMillis()))));
		return message;
	}

	/** The answer for the HTTP modules of friends, or null when the path is not one of them. */
	static Http.Answer route(Store store, Http.Request r) {
		if (!r.module.startsWith("/user/get/")) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		Map<String, Object> user = store.account(r.module.substring("/user/get/".length()));
		return user == null ? Http.error(Http.USER_NOT_EXISTS, "no such account") : Http.ok(Http.profile(user, null));
	}

	/** The search form: the words, and which fields to look in. */
	private static Element form() {
		Element x = new Element("x", DATA).set("type", "form")
				.add(field("FORM_TYPE", "hidden", SEARCH))
				.add(field("search", "text-single", null))
				.add(field("Username", "boolean", "1"))
				.add(field("Name", "boolean", "1"))
				.add(field("Email", "boolean", "0"));
		return new Element("query", SEARCH).add(new Element("instructions", SEARCH).add("账号或昵称")).add(x);
	}

	private static Element field(String var, String type, String value) {
		Element field = new Element("field", DATA).set("var", var).set("type", type).set("label", var);
		return value == null ? field : field.add(new Element("value", DATA).add(value));
	}

	private static String answer(Element x, String var) {
		for (Object child : x.children) {
			if (child instanceof Element && var.equals(((Element) child).attr("var"))) {
				Element value = ((Element) child).child("value");
				return value == null ? null : value.text();
			}
		}
		return null;
	}

	private static boolean on(String value) {
		return "1".equals(value) || "true".equals(value);
	}

	/** The accounts matching a filled-in form, from the page an RSM set asks for (all without one). */
	private Element results(Element query) {
		Element x = query.child("x");
		String words = answer(x, "search");
		boolean byUsername = on(answer(x, "Username")), byName = on(answer(x, "Name")), byEmail = on(answer(x, "Email"));
		Element set = query.child("set");
		int index = set == null || set.child("index") == null ? 0 : Integer.parseInt(set.child("index").text());
		int max = set == null || set.child("max") == null ? Integer.MAX_VALUE : Integer.parseInt(set.child("max").text());
		Element result = new Element("x", DATA).set("type", "result").add(field("FORM_TYPE", "hidden", SEARCH))
				.add(new Element("reported", DATA).add(column("Username")).add(column("Name")).add(column("Email")));
		int found = 0;
		for (Map<String, Object> user : store.table("users").values()) {
			if (words == null || words.isEmpty() || !(byUsername && contains(user.get("username"), words)
					|| byName && contains(user.get("nickname"), words) || byEmail && contains(user.get("email"), words))) {
				continue;
			}
			if (found >= index && found - index < max) {
				result.add(new Element("item", DATA).add(cell("Username", user.get("username")))
						.add(cell("Name", user.get("nickname"))).add(cell("Email", user.get("email"))));
			}
			found++;
		}
		return new Element("query", SEARCH).add(result);
	}

	private static boolean contains(Object value, String words) {
		return value != null && String.valueOf(value).contains(words);
	}

	private static Element column(String var) {
		return new Element("field", DATA).set("var", var).set("label", var).set("type", "text-single");
	}

	private static Element cell(String var, Object value) {
		return new Element("field", DATA).set("var", var)
				.add(new Element("value", DATA).add(value == null ? "" : String.valueOf(value)));
	}
}
