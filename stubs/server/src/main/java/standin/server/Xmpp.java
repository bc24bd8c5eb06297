package standin.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The XMPP part, for Smack 3.2.1 (the app's api.xmpp): streams without TLS, SASL PLAIN with the
 * accounts' login names (username, phone, e-mail), resource binding (a second login of the same
 * JID gets a conflict stream error to the first, which the app reads as "logged in on another
 * device") and sessions; rosters, presence and subscriptions; chat messages to online users or
 * kept for their next login (a v1 user, whose last login asked for session/auth, takes its chat
 * messages from GET /message instead); privacy lists (the app's stealth login); the custom IQs of
 * api.xmpp.custom through a table, where the session IQs are and later work adds the others.
 */
final class Xmpp {

	static final String DOMAIN = "im.example";
	static final String CLIENT = "jabber:client", SASL = "urn:ietf:params:xml:ns:xmpp-sasl",
			BIND = "urn:ietf:params:xml:ns:xmpp-bind", SESSION = "urn:ietf:params:xml:ns:xmpp-session",
			STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas", ROSTER = "jabber:iq:roster", PRIVACY = "jabber:iq:privacy",
			VELREMEX = "http://www.velremex.cn/";

	/** Answers a custom IQ: the child of the result, or null to refuse it (not-acceptable). */
	interface IqHandler {
		Element answer(Session session, Element query);
	}

	private final StandInServer server;
	private final Store store;
	private final ServerSocket socket;
	private final List<Session> sessions = new ArrayList<Session>();
	private final Map<String, IqHandler> iqs = new HashMap<String, IqHandler>();
	/** Services beside the users' own (the group rooms): presences and messages they take. */
	private final List<Route> routes = new ArrayList<Route>();
	private volatile boolean running = true;
	/** Stream ids, resource names and roster push ids. */
	private final AtomicLong ids = new AtomicLong();

	Xmpp(StandInServer server, Store store, String host, int port) throws IOException {
		this.server = server;
		this.store = store;
		socket = new ServerSocket(port, 50, InetAddress.getByName(host));
		// UserOpenidIQ: v2's web session ("_id") for this login; asked after the initial presence, so
		// a user taken for v1 there gets the chat messages held back now
		iq("openid", VELREMEX + "session/openid", (s, q) -> {
			s.user.remove("v1");
			s.handOver();
			return new Element("openid", q.ns).add(new Element("openid", q.ns).add(s.token))
					.add(new Element("state", q.ns).add("1"));
		});
		// AuthDataIQ: v1's openid (the account number) and accesstoken for its HTTP headers; marks
		// the user v1 from its next login on
		iq("authdata", VELREMEX + "session/auth", (s, q) -> {
			s.user.put("v1", true);
			return new Element("authdata", q.ns).add(new Element("openid", q.ns).add(String.valueOf(s.user.get("id"))))
					.add(new Element("accesstoken", q.ns).add(s.token)).add(new Element("state", q.ns).add("1"));
		});
		// Ping (PingUtil): answered with the ping, the type the app's provider reads
		iq("ping", VELREMEX + "session/ping", (s, q) -> new Element("ping", q.ns));
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread t = new Thread(new Session(socket.accept()), "standin-xmpp");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						if (running) {
							Xmpp.this.server.log("XMPP accept failed: " + e);
						}
					}
				}
			}
		}, "standin-xmpp-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** A service that takes the presences and messages addressed to it. */
	interface Route {
		/** Handles the stanza when it is addressed to this service; false to leave it. */
		boolean take(Session session, Element stanza);
	}

	void route(Route route) {
		routes.add(route);
	}

	/**
	 * Adds the answer to a custom IQ (api.xmpp.custom.IQ*), keyed by its element and namespace. When
	 * several parts answer one IQ (a journey's group and a permanent group), the first that does not
	 * refuse it answers.
	 */
	void iq(String element, String namespace, final IqHandler handler) {
		final IqHandler before = iqs.get(element + " " + namespace);
		iqs.put(element + " " + namespace, before == null ? handler : (s, q) -> {
			Element answer = before.answer(s, q);
			return answer != null ? answer : handler.answer(s, q);
		});
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (store) {
			for (Session s : new ArrayList<Session>(sessions)) {
				s.send("</stream:stream>");
				s.close();
			}
		}
	}

	// ---- JIDs ----

	static String bare(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	static String node(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? bare(jid) : jid.substring(0, at);
	}

	private List<Session> available(String username) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions) {
			if (s.presence != null && s.username().equals(username)) {
				list.add(s);
			}
		}
		return list;
	}

	private Session session(String jid) {
		for (Session s : sessions) {
			if (jid.equals(s.jid)) {
				return s;
			}
		}
		return null;
	}

	// ---- rosters: owner -> {contact bare JID -> {name, subscription, ask, groups}} ----

	private Map<String, Object> roster(String username) {
		return store.row("roster", username);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> item(String username, String contact, boolean create) {
		Map<String, Object> item = (Map<String, Object>) roster(username).get(contact);
		if (item == null && create) {
			item = new LinkedHashMap<String, Object>();
			item.put("subscription", "none");
			roster(username).put(contact, item);
		}
		return item;
	}

	private static boolean has(Map<String, Object> item, String direction) {
		Object sub = item == null ? null : item.get("subscription");
		return direction.equals(sub) || "both".equals(sub);
	}

	/** Turns the "to" or "from" half of an item's subscription on or off. */
	private static void subscription(Map<String, Object> item, String direction, boolean on) {
		boolean to = direction.equals("to") ? on : has(item, "to");
		boolean from = direction.equals("from") ? on : has(item, "from");
		item.put("subscription", to && from ? "both" : to ? "to" : from ? "from" : "none");
	}

	@SuppressWarnings("unchecked")
	private static Element itemElement(String jid, Map<String, Object> item) {
		Element e = new Element("item", ROSTER).set("jid", jid);
		if (item == null) {
			return e.set("subscription", "remove");
		}
		e.set("name", (String) item.get("name")).set("subscription", (String) item.get("subscription"))
				.set("ask", (String) item.get("ask"));
		if (item.get("groups") != null) {
			for (Object group : (List<Object>) item.get("groups")) {
				e.add(new Element("group", ROSTER).add(String.valueOf(group)));
			}
		}
		return e;
	}

	/** A roster push of one item (null: removed) to the owner's bound sessions. */
	private void push(String username, String contact, Map<String, Object> item) {
		for (Session s : sessions) {
			if (s.username().equals(username)) {
				s.send(new Element("iq", CLIENT).set("type", "set").set("id", "push" + ids.incrementAndGet()).set("to", s.jid)
						.add(new Element("query", ROSTER).add(itemElement(contact, item))));
			}
		}
	}

	// ---- the roster as v1's web calls see it (V1Social), under the store's lock ----

	/** Whether each has the other at "both". */
	boolean friends(String a, String b) {
		return has(item(a, b + "@" + DOMAIN, false), "both") && has(item(b, a + "@" + DOMAIN, false), "both");
	}

	/** The usernames the user is friends with. */
	List<String> friendsOf(String username) {
		List<String> list = new ArrayList<String>();
		for (String contact : roster(username).keySet()) {
			String other = node(contact);
			if (friends(username, other)) {
				list.add(other);
			}
		}
		return list;
	}

	/** The name the user gave a contact, or null. */
	String nameOf(String username, String contact) {
		Map<String, Object> item = item(username, contact + "@" + DOMAIN, false);
		return item == null ? null : (String) item.get("name");
	}

	/** Makes two users friends (both items "both") or parts them (both items removed), pushed to both. */
	void befriend(String a, String b, boolean on) {
		String ja = a + "@" + DOMAIN, jb = b + "@" + DOMAIN;
		if (on) {
			Map<String, Object> mine = item(a, jb, true), theirs = item(b, ja, true);
			mine.put("subscription", "both");
			mine.remove("ask");
			theirs.put("subscription", "both");
			theirs.remove("ask");
			push(a, jb, mine);
			push(b, ja, theirs);
		} else {
			roster(a).remove(jb);
			roster(b).remove(ja);
			push(a, jb, null);
			push(b, ja, null);
		}
	}

	/** The user's name for a contact, pushed to the user. */
	void rename(String username, String contact, String name) {
		Map<String, Object> item = item(username, contact + "@" + DOMAIN, true);
		item.put("name", name);
		push(username, contact + "@" + DOMAIN, item);
	}

	/** Hands a stanza from the web side to the user's available sessions; false when it has none. */
	boolean deliverNow(String username, Element stanza) {
		List<Session> targets = available(username);
		for (Session s : targets) {
			s.send(stanza);
		}
		return !targets.isEmpty();
	}

	/** An IQ set from one user to another (a custom IQ's push), now or at the receiver's next login. */
	void pushIq(String to, String from, Element child) {
		deliverOrKeep(to, new Element("iq", CLIENT).set("type", "set").set("id", "push" + ids.incrementAndGet())
				.set("from", from + "@" + DOMAIN).set("to", to + "@" + DOMAIN).add(child));
	}

	/** Hands a stanza to the user's available sessions, or keeps it for the next login. */
	private void deliverOrKeep(String username, Element stanza) {
		List<Session> targets = available(username);
		for (Session s : targets) {
			s.send(stanza);
		}
		if (targets.isEmpty()) {
			Map<String, Object> row = store.row("offline", String.valueOf(store.next()));
			row.put("to", username);
			row.put("xml", stanza.xml(""));
		}
	}

	/** A group's message to a member away, kept when it is a v1 user (v2 takes none). */
	void keepForV1(String username, Element message) {
		Map<String, Object> user = store.table("users").get(username);
		if (user != null && user.containsKey("v1") && available(username).isEmpty()) {
			deliverOrKeep(username, message.with("to", username + "@" + DOMAIN));
		}
	}

	/** Whether a kept row is a chat message (one-to-one or a group's), which v1 takes from GET /message. */
	static boolean chat(Map<String, Object> row) {
		Element stanza = Element.parse((String) row.get("xml"));
		return stanza.name.equals("message") && String.valueOf(stanza.attr("type")).matches("chat|groupchat");
	}

	/**
	 * Whether the user's default privacy list hides its presence from everyone: a deny item without
	 * type that blocks presence-out (the list LoginPresenceManagerImpl makes for a stealth login).
	 */
	@SuppressWarnings("unchecked")
	private boolean hidden(String username) {
		Map<String, Object> privacy = store.table("privacy").get(username);
		String name = privacy == null ? null : (String) privacy.get("default");
		String xml = name == null ? null : (String) ((Map<String, Object>) privacy.get("lists")).get(name);
		if (xml != null) {
			for (Object child : Element.parse(xml).children) {
				Element item = child instanceof Element ? (Element) child : null;
				if (item != null && "deny".equals(item.attr("action")) && item.attr("type") == null
						&& (item.child("presence-out") != null || item.children.isEmpty())) {
					return true;
				}
			}
		}
		return false;
	}

	/** One client connection. Stanzas are handled under the store's lock. */
	final class Session implements Runnable {

		final Socket socket;
		final Reader reader;
		final Writer writer;
		XmlPullParser parser;
		Map<String, Object> user;
		String jid;
		/** This login's session token, handed out by the session IQs. */
		String token;
		/** The last available presence broadcast, null while unavailable. */
		Element presence;
		private boolean restart;
		private boolean closed;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
			writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		String username() {
			return user == null ? "" : (String) user.get("username");
		}

		@Override
		public void run() {
			try {
				parser = Element.parser(reader);
				open();
				while (true) {
					int event = parser.next();
					if (event == XmlPullParser.START_TAG) {
						Element stanza = Element.read(parser);
						synchronized (store) {
							handle(stanza);
							store.save();
						}
						if (restart) {
							// after SASL success the client opens a new stream on the same socket
							restart = false;
							parser = Element.parser(reader);
							open();
						}
					} else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				synchronized (store) {
					close();
				}
			}
		}

		private void open() throws Exception {
			while (parser.next() != XmlPullParser.START_TAG) {
				// up to the client's stream header
			}
			String features = user == null
					? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns='" + BIND + "'/><session xmlns='" + SESSION + "'/>";
			send("<?xml version='1.0'?><stream:stream xmlns='" + CLIENT + "' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " from='" + DOMAIN + "' id='" + ids.incrementAndGet() + "' version='1.0'><stream:features>" + features
					+ "</stream:features>");
		}

		void send(Element stanza) {
			send(stanza.xml(CLIENT));
		}

		synchronized void send(String xml) {
			try {
				writer.write(xml);
				writer.flush();
			} catch (IOException e) {
				// a closed connection; its reader ends the session
			}
		}

		/** Ends the session; an available one is shown unavailable to its contacts. */
		void close() {
			if (closed) {
				return;
			}
			closed = true;
			sessions.remove(this);
			if (presence != null) {
				presence = null;
				broadcast();
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}

		private void handle(Element stanza) {
			if (user == null) {
				if (stanza.name.equals("auth") && SASL.equals(stanza.ns)) {
					auth(stanza);
				}
			} else if (stanza.name.equals("iq")) {
				iq(stanza);
			} else if (jid == null || routed(stanza)) {
				return;
			} else if (stanza.name.equals("presence")) {
				presence(stanza);
			} else if (stanza.name.equals("message")) {
				message(stanza);
			}
		}

		/** Whether a service beside the users' own took the presence or message. */
		private boolean routed(Element stanza) {
			for (Route route : routes) {
				if (route.take(this, stanza)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * SASL PLAIN: [authzid] NUL login name NUL password. A special (third-party) login also
		 * carries the app's VelremexLogin data in a login child; when name and password name no
		 * account, that login's platform account is used, made on its first login.
		 */
		private void auth(Element auth) {
			String[] parts = new String(Base64.getMimeDecoder().decode(auth.text().trim()), StandardCharsets.UTF_8)
					.split("\0", -1);
			Map<String, Object> account = parts.length == 3 ? store.account(parts[1]) : null;
			if (account == null || !Store.passwordMatches(account, parts[2])) {
				account = special(auth.child("login"));
			}
			if ("PLAIN".equals(auth.attr("mechanism")) && account != null) {
				user = account;
				restart = true;
				send("<success xmlns='" + SASL + "'/>");
			} else {
				server.log("XMPP login refused: " + (parts.length == 3 ? parts[1] : "?"));
				send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
			}
		}

		/**
		 * The account of a special login: its text is Base64 of the app's key NUL, then one "name
		 * TAB value NUL" field each (type: the platform, openid, and v1's nick and sex).
		 */
		private Map<String, Object> special(Element login) {
			if (login == null || !"true".equals(login.attr("isspecial"))) {
				return null;
			}
			Map<String, String> tag = new HashMap<String, String>();
			for (String field : new String(Base64.getMimeDecoder().decode(login.text().trim()), StandardCharsets.UTF_8)
					.split("\0")) {
				int tab = field.indexOf('\t');
				if (tab > 0) {
					tag.put(field.substring(0, tab), field.substring(tab + 1));
				}
			}
			if (tag.get("type") == null || tag.get("openid") == null) {
				return null;
			}
			Map<String, Object> account = store.authorizedAccount(tag.get("type"), tag.get("openid"), tag.get("nick"));
			if (account.get("sex") == null && tag.get("sex") != null) {
				account.put("sex", "f".equals(tag.get("sex")) ? "F" : "M");
			}
			return account;
		}

		private void iq(Element iq) {
			String type = iq.attr("type");
			String to = iq.attr("to");
			Element query = iq.firstChild();
			if (jid == null) {
				if (query != null && query.name.equals("bind") && BIND.equals(query.ns)) {
					bind(iq, query);
				} else {
					error(iq, "not-authorized");
				}
				return;
			}
			// addressed to another user's resource: passed on
			if (to != null && to.indexOf('/') > 0 && !to.equals(jid)) {
				Session target = session(to);
				if (target != null) {
					target.send(iq.with("from", jid));
				} else if ("get".equals(type) || "set".equals(type)) {
					error(iq, "service-unavailable");
				}
				return;
			}
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			if (query == null) {
				error(iq, "bad-request");
			} else if (SESSION.equals(query.ns)) {
				result(iq, null);
			} else if (ROSTER.equals(query.ns)) {
				rosterIq(iq, query);
			} else if (PRIVACY.equals(query.ns)) {
				privacy(iq, query);
			} else {
				IqHandler handler = iqs.get(query.name + " " + query.ns);
				Element answer = handler == null ? null : handler.answer(this, query);
				if (answer != null) {
					result(iq, answer);
				} else {
					error(iq, handler == null ? "service-unavailable" : "not-acceptable");
				}
			}
		}

		private void result(Element iq, Element child) {
			Element result = new Element("iq", CLIENT).set("type", "result").set("id", iq.attr("id")).set("to", jid);
			send(child == null ? result : result.add(child));
		}

		/**
		 * An error answer. It holds the request's child, so Smack's managers (privacy lists, vCards)
		 * read it as their packet type, except for the app's custom IQs, whose senders take any
		 * answer of their type as success.
		 */
		private void error(Element iq, String condition) {
			Element error = new Element("iq", CLIENT).set("type", "error").set("id", iq.attr("id")).set("to", jid);
			Element query = iq.firstChild();
			if (query != null && query.ns != null && !query.ns.contains("velremex.cn")) {
				error.add(query);
			}
			send(error.add(new Element("error", CLIENT).set("type", "cancel").add(new Element(condition, STANZAS))));
		}

		private void bind(Element iq, Element query) {
			Element resource = query.child("resource");
			String name = resource == null || resource.text().isEmpty() ? "r" + ids.incrementAndGet() : resource.text();
			jid = username() + "@" + DOMAIN + "/" + name;
			Session old = session(jid);
			if (old != null) {
				old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				old.close();
			}
			token = store.openSession(user);
			sessions.add(this);
			server.log("XMPP login: " + jid);
			result(iq, new Element("bind", BIND).add(new Element("jid", BIND).add(jid)));
		}

		@SuppressWarnings("unchecked")
		private void rosterIq(Element iq, Element query) {
			Element answer = new Element("query", ROSTER);
			if ("get".equals(iq.attr("type"))) {
				for (Map.Entry<String, Object> entry : roster(username()).entrySet()) {
					answer.add(itemElement(entry.getKey(), (Map<String, Object>) entry.getValue()));
				}
				result(iq, answer);
				return;
			}
			for (Object child : query.children) {
				if (!(child instanceof Element)) {
					continue;
				}
				Element e = (Element) child;
				String contact = bare(e.attr("jid"));
				if ("remove".equals(e.attr("subscription"))) {
					Map<String, Object> item = item(username(), contact, false);
					if (has(item, "to")) {
						subscribe(contact, "unsubscribe", new Element("presence", CLIENT).set("type", "unsubscribe"));
					}
					if (has(item, "from")) {
						subscribe(contact, "unsubscribed", new Element("presence", CLIENT).set("type", "unsubscribed"));
					}
					roster(username()).remove(contact);
					push(username(), contact, null);
				} else {
					Map<String, Object> item = item(username(), contact, true);
					item.put("name", e.attr("name"));
					List<Object> groups = new ArrayList<Object>();
					for (Object g : e.children) {
						if (g instanceof Element && ((Element) g).name.equals("group")) {
							groups.add(((Element) g).text());
						}
					}
					item.put("groups", groups);
					push(username(), contact, item);
				}
			}
			result(iq, null);
		}

		@SuppressWarnings("unchecked")
		private void privacy(Element iq, Element query) {
			Map<String, Object> privacy = store.row("privacy", username());
			if (privacy.get("lists") == null) {
				privacy.put("lists", new LinkedHashMap<String, Object>());
			}
			Map<String, Object> lists = (Map<String, Object>) privacy.get("lists");
			Element list = query.child("list");
			if ("get".equals(iq.attr("type"))) {
				Element answer = new Element("query", PRIVACY);
				if (list != null) {
					String xml = (String) lists.get(list.attr("name"));
					if (xml == null) {
						error(iq, "item-not-found");
						return;
					}
					answer.add(Element.parse(xml));
				} else {
					if (privacy.get("default") != null) {
						answer.add(new Element("default", PRIVACY).set("name", (String) privacy.get("default")));
					}
					for (String name : lists.keySet()) {
						answer.add(new Element("list", PRIVACY).set("name", name));
					}
				}
				result(iq, answer);
				return;
			}
			Element byDefault = query.child("default");
			if (list != null) {
				if (list.firstChild() == null) {
					lists.remove(list.attr("name"));
					if (list.attr("name").equals(privacy.get("default"))) {
						privacy.remove("default");
					}
				} else {
					lists.put(list.attr("name"), list.xml(""));
				}
			}
			if (byDefault != null) {
				if (byDefault.attr("name") == null) {
					privacy.remove("default");
				} else if (lists.containsKey(byDefault.attr("name"))) {
					privacy.put("default", byDefault.attr("name"));
				} else {
					error(iq, "item-not-found");
					return;
				}
			}
			result(iq, null);
			// shown or hidden anew to the contacts
			for (Session s : available(username())) {
				s.broadcast();
			}
		}

		/** This session's presence (unavailable when none or hidden) to the contacts and own sessions. */
		@SuppressWarnings("unchecked")
		void broadcast() {
			Element out = presence != null && !hidden(username()) ? presence
					: new Element("presence", CLIENT).set("type", "unavailable");
			for (Map.Entry<String, Object> entry : roster(username()).entrySet()) {
				if (has((Map<String, Object>) entry.getValue(), "from")) {
					for (Session s : available(node(entry.getKey()))) {
						s.send(out.with("from", jid).with("to", s.jid));
					}
				}
			}
			for (Session s : available(username())) {
				if (s != this) {
					s.send(out.with("from", jid).with("to", s.jid));
				}
			}
		}

		/** Hands over what was kept for the user, but a v1 user's chat messages. */
		void handOver() {
			for (Iterator<Map<String, Object>> it = store.table("offline").values().iterator(); it.hasNext();) {
				Map<String, Object> row = it.next();
				if (username().equals(row.get("to")) && !(user.containsKey("v1") && chat(row))) {
					send(Element.parse((String) row.get("xml")));
					it.remove();
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void presence(Element stanza) {
			String type = stanza.attr("type");
			String to = stanza.attr("to");
			if (to == null) {
				if (type == null || type.equals("available")) {
					boolean initial = presence == null;
					presence = stanza.with("id", null);
					broadcast();
					if (initial) {
						// the contacts' presences, then what was kept while offline
						for (Map.Entry<String, Object> entry : roster(username()).entrySet()) {
							String contact = node(entry.getKey());
							if (has((Map<String, Object>) entry.getValue(), "to") && !hidden(contact)) {
								for (Session s : available(contact)) {
									send(s.presence.with("from", s.jid).with("to", jid));
								}
							}
						}
						handOver();
					}
				} else if (type.equals("unavailable") && presence != null) {
					presence = null;
					broadcast();
				}
			} else if (type != null && type.matches("subscribe|subscribed|unsubscribe|unsubscribed")) {
				subscribe(bare(to), type, stanza);
			} else if (type == null || type.equals("unavailable")) {
				Session target = session(to);
				for (Session s : target != null ? Collections.singletonList(target) : available(node(to))) {
					s.send(stanza.with("from", jid));
				}
			}
		}

		/**
		 * A subscription stanza from this user to a contact: both rosters follow it (pushed to their
		 * owners), then the contact gets it, now or at its next login.
		 */
		private void subscribe(String contact, String type, Element stanza) {
			String me = username() + "@" + DOMAIN;
			String other = node(contact);
			if (!store.table("users").containsKey(other)) {
				return;
			}
			Map<String, Object> mine = item(username(), contact, type.equals("subscribe") || type.equals("subscribed"));
			Map<String, Object> theirs = item(other, me, false);
			if (type.equals("subscribe")) {
				if (has(theirs, "from")) {
					// approved before: answered at once in the contact's name
					subscription(mine, "to", true);
					mine.remove("ask");
					push(username(), contact, mine);
					send(new Element("presence", CLIENT).set("type", "subscribed").set("from", contact).set("to", me));
					return;
				}
				mine.put("ask", "subscribe");
				push(username(), contact, mine);
			} else if (type.equals("subscribed")) {
				subscription(mine, "from", true);
				push(username(), contact, mine);
				if (theirs != null && "subscribe".equals(theirs.get("ask"))) {
					theirs.remove("ask");
					subscription(theirs, "to", true);
					push(other, me, theirs);
				}
			} else {
				String mineHalf = type.equals("unsubscribe") ? "to" : "from";
				String theirHalf = type.equals("unsubscribe") ? "from" : "to";
				if (mine != null) {
					subscription(mine, mineHalf, false);
					mine.remove("ask");
					push(username(), contact, mine);
				}
				if (theirs != null) {
					subscription(theirs, theirHalf, false);
					theirs.remove("ask");
					push(other, me, theirs);
				}
			}
			deliverOrKeep(other, stanza.with("from", me).with("to", contact).with("id", null));
			if (type.equals("subscribed") || type.equals("unsubscribed")) {
				for (Session s : available(username())) {
					s.broadcast();
				}
			}
		}

		/** A message to a user: to its session named, else its available sessions, else kept. */
		private void message(Element stanza) {
			String to = stanza.attr("to");
			String type = stanza.attr("type");
			if (to == null || "error".equals(type)) {
				return;
			}
			if (!to.contains("@" + DOMAIN) || !store.table("users").containsKey(node(to))) {
				send(new Element("message", CLIENT).set("type", "error").set("id", stanza.attr("id")).set("from", to)
						.set("to", jid).add(new Element("error", CLIENT).set("type", "cancel")
								.add(new Element("service-unavailable", STANZAS))));
				return;
			}
			Element message = Friends.sendtime(stanza.with("from", jid));
			Session target = session(to);
			if (target != null && target.presence != null) {
				target.send(message);
				return;
			}
			if (available(node(to)).isEmpty()) {
				SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
				stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
				message = message.with("to", bare(to)).add(new Element("x", "jabber:x:delay").set("from", DOMAIN)
						.set("stamp", stamp.format(new Date())));
			}
			deliverOrKeep(node(to), message);
		}
	}

	/** A parsed XML element: name, namespace, attributes, and children (Element or text). */
	static final class Element {

		final String name;
		final String ns;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Object> children = new ArrayList<Object>();

		Element(String name, String ns) {
			this.name = name;
			this.ns = ns;
		}

		static XmlPullParser parser(Reader reader) throws Exception {
			XmlPullParser parser = new MXParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(reader);
			return parser;
		}

		/** Reads the element the parser stands on, with all it holds. */
		static Element read(XmlPullParser p) throws Exception {
			Element e = new Element(p.getName(), p.getNamespace());
			for (int i = 0; i < p.getAttributeCount(); i++) {
				boolean xml = "http://www.w3.org/XML/1998/namespace".equals(p.getAttributeNamespace(i));
				e.attrs.put(xml ? "xml:" + p.getAttributeName(i) : p.getAttributeName(i), p.getAttributeValue(i));
			}
			while (true) {
				int event = p.next();
				if (event == XmlPullParser.START_TAG) {
					e.children.add(read(p));
				} else if (event == XmlPullParser.TEXT) {
					e.children.add(p.getText());
				} else if (event == XmlPullParser.END_TAG) {
					return e;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new IOException("stream ended");
				}
			}
		}

		static Element parse(String xml) {
			try {
				XmlPullParser p = parser(new StringReader(xml));
				p.nextTag();
				return read(p);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		String attr(String key) {
			return attrs.get(key);
		}

		/** Sets an attribute; null removes it. */
		Element set(String key, String value) {
			if (value == null) {
				attrs.remove(key);
			} else {
				attrs.put(key, value);
			}
			return this;
		}

		/** A copy with one attribute changed (children shared). */
		Element with(String key, String value) {
			Element copy = new Element(name, ns);
			copy.attrs.putAll(attrs);
			copy.children.addAll(children);
			return copy.set(key, value);
		}

		Element add(Object child) {
			children.add(child);
			return this;
		}

		Element child(String childName) {
			for (Object c : children) {
				if (c instanceof Element && ((Element) c).name.equals(childName)) {
					return (Element) c;
				}
			}
			return null;
		}

		/** A child's text, trimmed ("" without the child): a custom IQ's field. */
		String text(String childName) {
			Element child = child(childName);
			return child == null ? "" : child.text().trim();
		}

		Element firstChild() {
			for (Object c : children) {
				if (c instanceof Element) {
					return (Element) c;
				}
			}
			return null;
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object c : children) {
				if (c instanceof String) {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		/** The element as XML inside an element of namespace parentNs. */
		String xml(String parentNs) {
			StringBuilder sb = new StringBuilder();
			write(sb, parentNs);
			return sb.toString();
		}

		private void write(StringBuilder sb, String parentNs) {
			sb.append('<').append(name);
			if (ns != null && !ns.equals(parentNs)) {
				sb.append(" xmlns=\"").append(escape(ns)).append('"');
			}
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
			}
			if (children.isEmpty()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Object c : children) {
				if (c instanceof Element) {
					((Element) c).write(sb, ns);
				} else {
					sb.append(escape((String) c));
				}
			}
			sb.append("</").append(name).append('>');
		}

		private static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}
}
