/*
 * Answers v1 home and journey requests from the store's tables, and gives null for any path
 * outside that set so that other handling can take it. route picks the handler from the path and
 * the "_method" field. The home page, tag and order parameters, lists and a journey's detail need
 * no session. Other paths need a signed-in caller, and the author's role for changes to a journey,
 * its days or its activities. Lists are filtered, ordered and cut into pages of PAGE_SIZE.
 * Deleting a day also removes its activities, and dissolving a group removes the journey's days,
 * activities and replies before the journey itself.
 */
package standin.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * v1's home and journeys (com.velremex.web SystemApi "/", JourneyApi): journeys with their days,
 * activities, contacts and custom texts in the store's tables "v1journeys", "v1schedules",
 * "v1activities", and the account's own address book of contacts and texts in "v1contacts" and
 * "v1customs". v1 sends PUT and DELETE as POST with a "_method" field and dates as
 * "yyyy-MM-dd HH:mm". A journey is listed once published; its road book (the home page's and the
 * boutique list's) once it also has photos.
 */
final class Roadbooks {

	/** Journeys per page, as JourneyParser counts pages. */
	static final int PAGE_SIZE = 10;
	/**
	 * v1's roles in a journey (JourneyDetailActivity): 1 the author, -1 a visitor; an admin or a
	 * member of its group (V1Groups keeps them on the journey) 2 or 3.
	 */
	static final long AUTHOR = 1, VISITOR = -1;

	/** The journey tags (id, name, displayOrder); 9 is the "all journeys" entry. */
	private static final Object[][] CLASSES = { { 1L, "自驾", 1L }, { 2L, "徒步", 2L }, { 3L, "骑行", 3L },
			{ 4L, "摄影", 4L }, { 5L, "全部", 9L } };
	/** The list orders (key shown, value sent back as orderBy). */
	private static final String[][] ORDERS = { { "最新发布", "A1" }, { "最多评论", "A2" } };

	private final Store store;

	Roadbooks(Store store) {
		this.store = store;
	}

	/** The answer for a v1 home or journey module, or null when the path is not one of them. */
	Http.Answer route(Http.Request r) throws IOException {
		String m = r.module;
		if (!r.v1 || !m.matches("/group/destory|/|/journey(/params|/publish|/photo/uploads|/\\d+|/key_info/\\d+|/schedule(/\\d+)?"
				+ "|/schedule/activity(/\\d+)?|/custom(/\\d+)?)?|/user/contact(/\\d+)?")) {
			return null;
		}
		if (r.v1 && m.equals("/group/destory")) {
			return dissolve(r);
		}
		String method = r.p("_method") != null ? r.p("_method") : "";
		String last = m.substring(m.lastIndexOf('/') + 1);
		if (m.equals("/")) {
			return Http.ok(home());
		} else if (m.equals("/journey/params")) {
			return Http.ok(params());
		} else if (m.equals("/journey") && r.p("queryType") != null) {
			return Http.ok(list(r));
		} else if (m.matches("/journey/\\d+")) {
			Map<String, Object> j = journey(last);
			return j == null ? Http.error(Http.VALIDATION, "没有这个行程") : Http.ok(detail(j, r.user));
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		long user = (Long) r.user.get("id");
		if (m.equals("/journey")) {
			return method.equals("put") ? updateJourney(r, user) : createJourney(r, user);
		} else if (m.startsWith("/journey/key_info/")) {
			Map<String, Object> j = journey(last);
			Map<String, Object> role = new LinkedHashMap<String, Object>();
			role.put("role", j == null ? VISITOR : role(j, user));
			return Http.ok(role);
		} else if (m.equals("/journey/publish")) {
			Map<String, Object> j = own(r.p("id"), user);
			if (j == null) {
				return Http.error(Http.PERMISSIONS, "只有作者可以发布行程");
			}
			j.put("status", "1");
			j.put("pubdate", now());
			return Http.ok("");
		} else if (m.equals("/journey/photo/uploads")) {
			return photos(r, user);
		} else if (m.startsWith("/journey/schedule/activity")) {
			return method.equals("delete") ? deleteActivity(last, user) : saveActivity(r, user);
		} else if (m.startsWith("/journey/schedule")) {
			if (method.equals("delete")) {
				return deleteSchedule(last, user);
			}
			if (method.isEmpty() && r.p("jnyid") != null && !r.params.containsKey("ofDate")) {
				return Http.ok(schedules(r.p("jnyid")));
			}
			return saveSchedule(r, user, method.equals("put"));
		} else if (m.startsWith("/journey/custom")) {
			return book("v1customs", r, user, method, last, "name", "template");
		}
		return book("v1contacts", r, user, method, last, "name", "phone");
	}

	// ---- home and lists ----

	private Map<String, Object> home() {
		Map<String, Object> home = new LinkedHashMap<String, Object>();
		home.put("ads", new ArrayList<Object>(store.table("v1ads").values()));
		List<Object> convokes = new ArrayList<Object>();
		for (Map<String, Object> c : Posts.newest(store.table("v1convokes").values(), "pubTime")) {
			if (convokes.size() < 4) {
				convokes.add(new Posts(store).convoke(c));
			}
		}
		home.put("convoke", convokes);
		home.put("journey", summaries(published(false), 4));
		home.put("roadbook", summaries(published(true), 4));
		home.put("journeyParams", params());
		return home;
	}

	private static Map<String, Object> params() {
		List<Object> classes = new ArrayList<Object>();
		for (Object[] c : CLASSES) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", c[0]);
			row.put("name", c[1]);
			row.put("valid", "Y");
			row.put("displayOrder", c[2]);
			classes.add(row);
		}
		List<Object> orders = new ArrayList<Object>();
		for (String[] o : ORDERS) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("key", o[0]);
			row.put("value", o[1]);
			orders.add(row);
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("classes", classes);
		params.put("order", orders);
		return params;
	}

	/** Published journeys, newest first; road books only: those with photos. */
	private List<Map<String, Object>> published(boolean roadbooks) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : Posts.newest(store.table("v1journeys").values(), "pubdate")) {
			if ("1".equals(j.get("status")) && (!roadbooks || !photos(j).isEmpty())) {
				list.add(j);
			}
		}
		return list;
	}

	/**
	 * queryType A: a tag's journeys (tag 5 is all of them) in orderBy's order, B: those whose
	 * subject or places hold the keyword, C: an owner's own (with "history", those that have set
	 * off), D: road books.
	 */
	private Map<String, Object> list(Http.Request r) {
		String type = r.p("queryType");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (type.equals("C")) {
			boolean history = "true".equals(r.p("history"));
			String today = now();
			for (Map<String, Object> j : Posts.newest(store.table("v1journeys").values(), "created")) {
				if (String.valueOf(j.get("author")).equals(r.p("owner"))
						&& history == (String.valueOf(j.get("goOff")).compareTo(today) < 0)) {
					list.add(j);
				}
			}
		} else {
			for (Map<String, Object> j : published(type.equals("D"))) {
				if (type.equals("B")) {
					String key = r.p("keyword") == null ? "" : r.p("keyword");
					if (!(j.get("subject") + " " + j.get("depName") + " " + j.get("depCityName")).contains(key)) {
						continue;
					}
				} else if (type.equals("A") && !"5".equals(r.p("classes")) && !themes(j).contains(Journeys.number(r.p("classes")))) {
					continue;
				}
				list.add(j);
			}
			if ("A2".equals(r.p("orderBy"))) {
				Collections.sort(list, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Long.compare((Long) b.get("replys"), (Long) a.get("replys"));
					}
				});
			}
		}
		int page = Math.max(1, Journeys.number(r.p("page")).intValue());
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("total", (long) list.size());
		out.put("rows", summaries(list.subList(Math.min(list.size(), (page - 1) * PAGE_SIZE), list.size()), PAGE_SIZE));
		return out;
	}

	private List<Object> summaries(List<Map<String, Object>> list, int max) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> j : list) {
			if (out.size() < max) {
				out.add(summary(j));
			}
		}
		return out;
	}

	/** A journey as JourneyParser.parser reads a list row. */
	private Map<String, Object> summary(Map<String, Object> j) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		for (String field : new String[] { "id", "groupid", "subject", "expenses", "mileage", "status" }) {
			s.put(field, j.get(field));
		}
		s.put("gooff", j.get("goOff"));
		s.put("days", (long) schedules(String.valueOf(j.get("id"))).size());
		s.put("replies", j.get("replys"));
		List<Object> photos = photos(j);
		s.put("icon", photos.isEmpty() ? 0L : photos.get(0));
		s.put("themes", themeRows(j));
		Map<String, Object> author = store.table("users").get(username(j.get("author")));
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("numberid", j.get("author"));
		a.put("nickname", author == null ? null : author.get("nickname"));
		s.put("authorInfo", a);
		return s;
	}

	/** A journey as JourneyParser.parserJourneyDetail reads it, with the caller's role. */
	private Map<String, Object> detail(Map<String, Object> j, Map<String, Object> caller) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : j.entrySet()) {
			if (!e.getKey().equals("theme")) {
				d.put(e.getKey(), e.getValue());
			}
		}
		d.put("themes", themeRows(j));
		d.put("role", caller == null ? VISITOR : role(j, (Long) caller.get("id")));
		Map<String, Object> author = store.table("users").get(username(j.get("author")));
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("numberid", j.get("author"));
		if (author != null) {
			for (String field : new String[] { "nickname", "sex", "signature" }) {
				a.put(field, author.get(field));
			}
		}
		d.put("authorInfo", a);
		List<Object> days = schedules(String.valueOf(j.get("id")));
		d.put("schedules", days);
		d.put("days", (long) days.size());
		return d;
	}

	// ---- journeys ----

	Map<String, Object> journey(String id) {
		return id == null ? null : store.table("v1journeys").get(id);
	}

	@SuppressWarnings("unchecked")
	static long role(Map<String, Object> j, long user) {
		Object member = j.get("members") == null ? null : ((Map<String, Object>) j.get("members")).get(String.valueOf(user));
		return j.get("author").equals(user) ? AUTHOR : "admin".equals(member) ? 2 : "member".equals(member) ? 3 : VISITOR;
	}

	/** The caller's own journey, or null. */
	private Map<String, Object> own(String id, long user) {
		Map<String, Object> j = journey(id);
		return j != null && role(j, user) == AUTHOR ? j : null;
	}

	private String username(Object id) {
		for (Map<String, Object> u : store.table("users").values()) {
			if (u.get("id").equals(id)) {
				return (String) u.get("username");
			}
		}
		return null;
	}

	/** A new journey with its first day, which sets off where and when the journey does. */
	private Http.Answer createJourney(Http.Request r, long user) {
		String problem = check(r);
		if (problem != null) {
			return Http.error(Http.VALIDATION, problem);
		}
		long id = store.next();
		Map<String, Object> j = store.row("v1journeys", String.valueOf(id));
		j.put("id", id);
		j.put("author", user);
		j.put("groupid", id);
		j.put("status", "0");
		j.put("replys", 0L);
		j.put("photos", new ArrayList<Object>());
		j.put("created", now());
		fill(j, r);
		long sid = store.next();
		Map<String, Object> day = store.row("v1schedules", String.valueOf(sid));
		day.put("id", sid);
		day.put("jnyid", id);
		day.put("ofDate", j.get("goOff"));
		day.put("depCityName", j.get("depCityName"));
		day.put("depName", j.get("depName"));
		return Http.ok(id);
	}

	/** saveJourney's full update, or saveProperty's of only the fields sent. */
	private Http.Answer updateJourney(Http.Request r, long user) {
		Map<String, Object> j = own(r.p("id"), user);
		if (j == null) {
			return Http.error(Http.PERMISSIONS, "只有作者可以修改行程");
		}
		if (r.params.containsKey("subject")) {
			String problem = check(r);
			if (problem != null) {
				return Http.error(Http.VALIDATION, problem);
			}
		}
		fill(j, r);
		return Http.ok(j.get("id"));
	}

	private static String check(Http.Request r) {
		if (Journeys.empty(r.p("subject"))) {
			return "行程名称不能为空";
		}
		if (Journeys.empty(r.p("goOff")) || r.p("goOff").equals("null")) {
			return "出发时间不能为空";
		}
		return null;
	}

	/** Copies the fields Journey.toMap sends; contacts[i] and customs[i] replace the lists. */
	private static void fill(Map<String, Object> j, Http.Request r) {
		for (String field : new String[] { "subject", "depCityName", "depDistrictName", "depName", "goOff", "contact",
				"phone", "address", "ismember", "theme", "openOn", "description" }) {
			if (r.params.containsKey(field)) {
				j.put(field, r.p(field));
			}
		}
		for (String field : new String[] { "expenses", "mileage" }) {
			if (r.params.containsKey(field)) {
				j.put(field, Journeys.number(r.p(field)));
			}
		}
		for (String[] list : new String[][] { { "contacts", "phone" }, { "customs", "template" } }) {
			if (r.params.containsKey("clear" + Character.toUpperCase(list[0].charAt(0)) + list[0].substring(1))
					|| r.params.containsKey(list[0] + "[0].name")) {
				List<Object> rows = new ArrayList<Object>();
				for (int i = 0; r.params.containsKey(list[0] + "[" + i + "].name"); i++) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("name", r.p(list[0] + "[" + i + "].name"));
					row.put(list[1], r.p(list[0] + "[" + i + "]." + list[1]));
					rows.add(row);
				}
				j.put(list[0], rows);
			}
		}
	}

	/**
	 * FileApi.updateUserPhotosWall for a journey: the wall becomes the images[i] sent, in index order:
	 * a stored photo kept (id), an uploaded file added; one sent with "delete" is dropped. Answers
	 * the wall's photo ids.
	 */
	private Http.Answer photos(Http.Request r, long user) throws IOException {
		Map<String, Object> j = own(r.p("id"), user);
		if (j == null) {
			return Http.error(Http.PERMISSIONS, "只有作者可以修改照片墙");
		}
		List<Object> wall = new ArrayList<Object>();
		for (int i = 0; i < 9; i++) {
			String prefix = "images[" + i + "].";
			if (r.files.containsKey(prefix + "file")) {
				wall.add(Long.valueOf(store.saveFile(r.files.get(prefix + "file"), r.fileNames.get(prefix + "file"), user,
						r.module)));
			} else if (r.p(prefix + "id") != null && r.p(prefix + "delete") == null) {
				wall.add(Journeys.number(r.p(prefix + "id")));
			}
		}
		j.put("photos", wall);
		return Http.ok(wall);
	}

	@SuppressWarnings("unchecked")
	static List<Object> photos(Map<String, Object> j) {
		return j.get("photos") == null ? new ArrayList<Object>() : (List<Object>) j.get("photos");
	}

	/** The tag ids of a journey's "theme" ("3,7"). */
	private static List<Long> themes(Map<String, Object> j) {
		List<Long> ids = new ArrayList<Long>();
		for (String id : String.valueOf(j.get("theme")).split(",")) {
			if (id.trim().matches("\\d+")) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}

	private static List<Object> themeRows(Map<String, Object> j) {
		List<Object> rows = new ArrayList<Object>();
		for (Long id : themes(j)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", id);
			row.put("name", "其他");
			for (Object[] c : CLASSES) {
				if (c[0].equals(id)) {
					row.put("name", c[1]);
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * A journey's group dissolved by its author (IMGroupWebApi.dissolveGroup): the journey goes
	 * with its days, activities and replies. Null for a group that is no journey's.
	 */
	private Http.Answer dissolve(Http.Request r) {
		Map<String, Object> j = null;
		for (Map<String, Object> row : store.table("v1journeys").values()) {
			if (String.valueOf(row.get("groupid")).equals(r.p("groupid"))) {
				j = row;
			}
		}
		if (j == null) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		if (role(j, (Long) r.user.get("id")) != AUTHOR) {
			return Http.error(Http.PERMISSIONS, "只有作者可以解散行程");
		}
		String id = String.valueOf(j.get("id"));
		for (Object day : schedules(id)) {
			deleteSchedule(String.valueOf(((Map<?, ?>) day).get("id")), (Long) r.user.get("id"));
		}
		for (Map<String, Object> reply : new ArrayList<Map<String, Object>>(store.table("v1replys").values())) {
			if (j.get("id").equals(reply.get("pid"))) {
				store.table("v1replys").remove(String.valueOf(reply.get("id")));
			}
		}
		store.table("v1journeys").remove(id);
		return Http.ok("");
	}

	// ---- days and activities ----

	/** A journey's days in date order, each with its activities in time order. */
	private List<Object> schedules(String jnyid) {
		List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : store.table("v1schedules").values()) {
			if (String.valueOf(s.get("jnyid")).equals(jnyid)) {
				days.add(s);
			}
		}
		sort(days, "ofDate");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : days) {
			Map<String, Object> day = new LinkedHashMap<String, Object>(s);
			List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : store.table("v1activities").values()) {
				if (a.get("sid").equals(s.get("id"))) {
					acts.add(a);
				}
			}
			sort(acts, "beginTime");
			day.put("activities", acts);
			out.add(day);
		}
		return out;
	}

	private Http.Answer saveSchedule(Http.Request r, long user, boolean update) {
		Map<String, Object> s = update ? store.table("v1schedules").get(r.p("id")) : null;
		Map<String, Object> j = journey(update ? (s == null ? null : String.valueOf(s.get("jnyid"))) : r.p("jnyid"));
		if (j == null || role(j, user) != AUTHOR) {
			return Http.error(Http.PERMISSIONS, "只有作者可以安排日程");
		}
		if (!update) {
			long id = store.next();
			s = store.row("v1schedules", String.valueOf(id));
			s.put("id", id);
			s.put("jnyid", j.get("id"));
		}
		for (String field : new String[] { "ofDate", "depCityName", "depDistrictName", "depName", "desCityName",
				"desDistrictName", "desName" }) {
			if (r.params.containsKey(field)) {
				s.put(field, r.p(field));
			}
		}
		return Http.ok(s.get("id"));
	}

	private Http.Answer deleteSchedule(String id, long user) {
		Map<String, Object> s = store.table("v1schedules").get(id);
		if (s == null || own(String.valueOf(s.get("jnyid")), user) == null) {
			return Http.error(Http.PERMISSIONS, "只有作者可以删除日程");
		}
		store.table("v1schedules").remove(id);
		for (Map<String, Object> a : new ArrayList<Map<String, Object>>(store.table("v1activities").values())) {
			if (a.get("sid").equals(s.get("id"))) {
				store.table("v1activities").remove(String.valueOf(a.get("id")));
			}
		}
		return Http.ok("");
	}

	private Http.Answer saveActivity(Http.Request r, long user) {
		boolean update = "put".equals(r.p("_method"));
		Map<String, Object> a = update ? store.table("v1activities").get(r.p("id")) : null;
		Map<String, Object> s = store.table("v1schedules").get(update ? (a == null ? null : String.valueOf(a.get("sid"))) : r.p("sid"));
		if (s == null || own(String.valueOf(s.get("jnyid")), user) == null) {
			return Http.error(Http.PERMISSIONS, "只有作者可以安排活动");
		}
		if (r.params.containsKey("subject") && Journeys.empty(r.p("subject"))) {
			return Http.error(Http.VALIDATION, "活动名称不能为空");
		}
		if (!update) {
			long id = store.next();
			a = store.row("v1activities", String.valueOf(id));
			a.put("id", id);
			a.put("sid", s.get("id"));
		}
		for (String field : new String[] { "subject", "describe", "beginTime", "endTime" }) {
			if (r.params.containsKey(field)) {
				a.put(field, r.p(field));
			}
		}
		if (r.params.containsKey("atype")) {
			a.put("atype", Journeys.number(r.p("atype")));
		}
		return Http.ok(a.get("id"));
	}

	private Http.Answer deleteActivity(String id, long user) {
		Map<String, Object> a = store.table("v1activities").get(id);
		Map<String, Object> s = a == null ? null : store.table("v1schedules").get(String.valueOf(a.get("sid")));
		if (s == null || own(String.valueOf(s.get("jnyid")), user) == null) {
			return Http.error(Http.PERMISSIONS, "只有作者可以删除活动");
		}
		store.table("v1activities").remove(id);
		return Http.ok("");
	}

	// ---- the account's contacts and custom texts ----

	/** List (GET), add (POST), modify (put) or delete one of the caller's rows of a book table. */
	private Http.Answer book(String table, Http.Request r, long user, String method, String last, String name,
			String value) {
		if (method.equals("delete")) {
			Map<String, Object> row = store.table(table).get(last);
			if (row == null || !row.get("owner").equals(user)) {
				return Http.error(Http.PERMISSIONS, "not yours");
			}
			store.table(table).remove(last);
			return Http.ok("");
		}
		if (!r.params.containsKey(name)) {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> row : store.table(table).values()) {
				if (row.get("owner").equals(user)) {
					rows.add(row);
				}
			}
			return Http.ok(rows);
		}
		if (Journeys.empty(r.p(name)) || Journeys.empty(r.p(value))) {
			return Http.error(Http.VALIDATION, "内容不能为空");
		}
		Map<String, Object> row;
		if (method.equals("put")) {
			row = store.table(table).get(r.p("id"));
			if (row == null || !row.get("owner").equals(user)) {
				return Http.error(Http.PERMISSIONS, "not yours");
			}
		} else {
			long id = store.next();
			row = store.row(table, String.valueOf(id));
			row.put("id", id);
			row.put("owner", user);
		}
		row.put(name, r.p(name));
		row.put(value, r.p(value));
		return Http.ok(row.get("id"));
	}

	// ---- helpers ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Sorts rows by a text field ("yyyy-MM-dd HH:mm" sorts as text), missing ones first. */
	static void sort(List<Map<String, Object>> rows, final String field) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return String.valueOf(a.get(field)).compareTo(String.valueOf(b.get(field)));
			}
		});
	}
}
