package standin.server;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * v1's posts (com.velremex.web ForumApi): convokes in "v1convokes", travel notes ("seenheard")
 * in "v1notes", and the replies to any post, a journey included, in "v1replys". A post's contents
 * are v1's contents[i] (title, type, content) with each uploaded files[i] added as an "image"
 * entry holding the file's key. Replies count as floors from 1 and raise their post's "replys".
 */
final class Posts {

	/** Posts per page, as ForumParser counts pages. */
	static final int PAGE_SIZE = 10;

	private final Store store;

	Posts(Store store) {
		this.store = store;
	}

	/** The answer for a v1 post module, or null when the path is not one of them. */
	Http.Answer route(Http.Request r) throws IOException {
		String m = r.module;
		if (!r.v1 || !m.matches("/convoke(/\\d+)?|/seenheard(/\\d+)?|/replys(/praise)?|/post/praise")) {
			return null;
		}
		String last = m.substring(m.lastIndexOf('/') + 1);
		boolean write = r.p("_method") != null || !r.files.isEmpty() || r.params.containsKey("contents[0].content")
				|| r.params.containsKey("goOff") || m.endsWith("praise");
		if (!write) {
			if (m.equals("/convoke")) {
				return Http.ok(page(list("v1convokes", r), r, "convoke", null));
			} else if (m.startsWith("/convoke/")) {
				Map<String, Object> c = store.table("v1convokes").get(last);
				return c == null ? Http.error(Http.VALIDATION, "没有这个召集") : Http.ok(convoke(c));
			} else if (m.equals("/seenheard")) {
				return Http.ok(page(list("v1notes", r), r, "note", r.user));
			} else if (m.startsWith("/seenheard/")) {
				Map<String, Object> n = store.table("v1notes").get(last);
				if (n == null) {
					return Http.error(Http.VALIDATION, "没有这个游记");
				}
				n.put("views", (Long) n.get("views") + 1);
				return Http.ok(note(n, r.user));
			}
			return Http.ok(page(replies(r), r, "reply", r.user));
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		long user = (Long) r.user.get("id");
		if (m.endsWith("praise")) {
			Map<String, Object> post = store.table(m.startsWith("/replys") ? "v1replys" : "v1notes").get(r.p("id"));
			return post == null ? Http.error(Http.VALIDATION, "没有这个帖子") : Http.ok(praise(post, user, "true".equals(r.p("praise"))));
		}
		List<Object> contents = contents(r, user);
		// a convoke's description may be left out
		if (contents.isEmpty() && !m.equals("/convoke")) {
			return Http.error(Http.VALIDATION, "内容不能为空");
		}
		if (m.equals("/convoke") && (Journeys.empty(r.p("depName")) || Journeys.empty(r.p("desName")))) {
			return Http.error(Http.VALIDATION, "出发地和目的地不能为空");
		}
		if (m.equals("/replys")) {
			return reply(r, user, contents);
		}
		String table = m.equals("/convoke") ? "v1convokes" : "v1notes";
		Map<String, Object> post;
		if ("put".equals(r.p("_method"))) {
			post = store.table(table).get(r.p("id"));
			if (post == null || !post.get("author").equals(user)) {
				return Http.error(Http.PERMISSIONS, "not yours");
			}
		} else {
			long id = store.next();
			post = store.row(table, String.valueOf(id));
			post.put("id", id);
			post.put("author", user);
			post.put("pubTime", Roadbooks.now());
			post.put("replys", 0L);
			post.put("views", 0L);
			post.put("shareTimes", 0L);
			post.put("praisers", new ArrayList<Object>());
		}
		for (String field : new String[] { "subject", "goOff", "depCityName", "depDistrictName", "depName", "desCityName",
				"desDistrictName", "desName", "anonymous" }) {
			if (r.params.containsKey(field)) {
				post.put(field, r.p(field));
			}
		}
		for (String field : new String[] { "range", "expireMinute" }) {
			if (r.params.containsKey(field)) {
				post.put(field, Journeys.number(r.p(field)));
			}
		}
		post.put("contents", contents);
		return Http.ok(post.get("id"));
	}

	/** contents[i] as sent, then each uploaded files[i] as an image entry. */
	private List<Object> contents(Http.Request r, long user) throws IOException {
		List<Object> contents = new ArrayList<Object>();
		for (int i = 0; r.params.containsKey("contents[" + i + "].content"); i++) {
			String text = r.p("contents[" + i + "].content");
			if (!Journeys.empty(text) && !text.trim().isEmpty()) {
				contents.add(content(r.p("contents[" + i + "].type"), text, contents.size()));
			}
		}
		for (int i = 0; r.files.containsKey("files[" + i + "]"); i++) {
			String name = "files[" + i + "]";
			contents.add(content("image", store.saveFile(r.files.get(name), r.fileNames.get(name), user, r.module),
					contents.size()));
		}
		return contents;
	}

	private static Map<String, Object> content(String type, String text, int order) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("title", "");
		c.put("type", type == null ? "text" : type);
		c.put("size", (long) text.length());
		c.put("order", (long) order);
		c.put("content", text);
		return c;
	}

	private Http.Answer reply(Http.Request r, long user, List<Object> contents) {
		Map<String, Object> post = post(r.p("pid"));
		if (post == null) {
			return Http.error(Http.VALIDATION, "没有这个帖子");
		}
		long floor = 1;
		for (Map<String, Object> reply : store.table("v1replys").values()) {
			if (reply.get("pid").equals(post.get("id"))) {
				floor++;
			}
		}
		long id = store.next();
		Map<String, Object> reply = store.row("v1replys", String.valueOf(id));
		reply.put("id", id);
		reply.put("pid", post.get("id"));
		reply.put("floor", floor);
		reply.put("author", user);
		reply.put("pubTime", Roadbooks.now());
		reply.put("anonymous", r.p("anonymous"));
		reply.put("praisers", new ArrayList<Object>());
		Map<String, Object> to = r.p("rid") == null ? null : store.table("v1replys").get(r.p("rid"));
		if (to != null) {
			reply.put("rid", to.get("id"));
			reply.put("rfloor", to.get("floor"));
			reply.put("master", to.get("author"));
		}
		reply.put("contents", contents);
		post.put("replys", (Long) post.get("replys") + 1);
		return Http.ok(id);
	}

	/** A journey, convoke or travel note by id: the posts replies go to. */
	private Map<String, Object> post(String id) {
		for (String table : new String[] { "v1journeys", "v1convokes", "v1notes" }) {
			if (id != null && store.table(table).containsKey(id)) {
				return store.table(table).get(id);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static long praise(Map<String, Object> post, long user, boolean praise) {
		List<Object> praisers = (List<Object>) post.get("praisers");
		if (praise && !praisers.contains(user)) {
			praisers.add(user);
		} else if (!praise) {
			praisers.remove(user);
		}
		return praisers.size();
	}

	// ---- lists ----

	/** queryType A: all, newest first (orderBy "hot": most praised first); B: an owner's. */
	private List<Map<String, Object>> list(String table, Http.Request r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : newest(store.table(table).values(), "pubTime")) {
			if ("B".equals(r.p("queryType")) && !String.valueOf(post.get("author")).equals(r.p("owner"))) {
				continue;
			}
			String key = r.p("keyword");
			if (!Journeys.empty(key) && !"null".equals(key) && !String.valueOf(text(post)).contains(key)) {
				continue;
			}
			list.add(post);
		}
		if ("hot".equals(r.p("orderBy"))) {
			Collections.sort(list, (a, b) -> Integer.compare(((List<?>) b.get("praisers")).size(), ((List<?>) a.get("praisers")).size()));
		}
		return list;
	}

	/** A post's replies by floor: "desc" newest first; "master" only its author's. */
	private List<Map<String, Object>> replies(Http.Request r) {
		Map<String, Object> post = post(r.p("pid"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reply : store.table("v1replys").values()) {
			if (post != null && reply.get("pid").equals(post.get("id"))
					&& (!"y".equals(r.p("master")) || reply.get("author").equals(post.get("author")))) {
				list.add(reply);
			}
		}
		if ("desc".equals(r.p("sort"))) {
			Collections.reverse(list);
		}
		return list;
	}

	private Map<String, Object> page(List<Map<String, Object>> list, Http.Request r, String kind, Map<String, Object> caller) {
		int page = Math.max(1, Journeys.number(r.p("page")).intValue());
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> post : list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), list.size())) {
			if (rows.size() < PAGE_SIZE) {
				rows.add(kind.equals("convoke") ? convoke(post) : kind.equals("note") ? note(post, caller) : reply(post, caller));
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("total", (long) list.size());
		out.put("rows", rows);
		return out;
	}

	/** A convoke as ForumParser.parserConvokeBean reads it. */
	Map<String, Object> convoke(Map<String, Object> c) {
		Map<String, Object> out = copy(c);
		out.put("author", author(c.get("author")));
		return out;
	}

	private Map<String, Object> note(Map<String, Object> n, Map<String, Object> caller) {
		Map<String, Object> out = copy(n);
		out.put("author", author(n.get("author")));
		out.put("expire", expire(n));
		out.put("praises", (long) ((List<?>) n.get("praisers")).size());
		out.put("mePraise", caller != null && ((List<?>) n.get("praisers")).contains(caller.get("id")) ? "Y" : "N");
		return out;
	}

	/** When a note with a burn time ("expireMinute" after publishing) expires, or null. */
	private static String expire(Map<String, Object> n) {
		Object minutes = n.get("expireMinute");
		if (!(minutes instanceof Long) || (Long) minutes <= 0) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format.format(new Date(format.parse((String) n.get("pubTime")).getTime() + (Long) minutes * 60000L));
		} catch (ParseException e) {
			return null;
		}
	}

	private Map<String, Object> reply(Map<String, Object> reply, Map<String, Object> caller) {
		Map<String, Object> out = copy(reply);
		out.put("author", author(reply.get("author")));
		if (reply.get("master") != null) {
			out.put("master", author(reply.get("master")));
		}
		out.put("praise", (long) ((List<?>) reply.get("praisers")).size());
		out.put("mePraise", caller != null && ((List<?>) reply.get("praisers")).contains(caller.get("id")) ? "Y" : "N");
		return out;
	}

	private static Map<String, Object> copy(Map<String, Object> post) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(post);
		out.remove("praisers");
		return out;
	}

	/** The profile fields ForumParser.parserUser reads. */
	private Map<String, Object> author(Object id) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("numberid", id);
		for (Map<String, Object> u : store.table("users").values()) {
			if (u.get("id").equals(id)) {
				for (String field : new String[] { "nickname", "sex", "signature" }) {
					a.put(field, u.get(field));
				}
			}
		}
		return a;
	}

	@SuppressWarnings("unchecked")
	private static String text(Map<String, Object> post) {
		StringBuilder sb = new StringBuilder(String.valueOf(post.get("subject")));
		for (Object c : (List<Object>) post.get("contents")) {
			sb.append(' ').append(((Map<String, Object>) c).get("content"));
		}
		sb.append(' ').append(post.get("depName")).append(' ').append(post.get("desName"));
		return sb.toString();
	}

	/** Rows newest first by a "yyyy-MM-dd HH:mm:ss" field, the later stored first among equals. */
	static List<Map<String, Object>> newest(Collection<Map<String, Object>> rows, String field) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(list);
		Collections.sort(list, (a, b) -> String.valueOf(b.get(field)).compareTo(String.valueOf(a.get(field))));
		return list;
	}
}
