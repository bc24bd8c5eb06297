package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * v2's journey web APIs (api.v2.web JourneyApiImpl, ScheduleApiImpl, ExpensesApiImpl, TeamApiImpl,
 * JourneyUserApiImpl): journeys with their members, schedule days, activities and expenses, in the
 * store's tables "journeys", "schedules", "activities" and "expenses". A journey's members map
 * usernames to roles as the app numbers them: 15 captain, 1 finance, 0 member. Dates travel as the
 * app sends them, "yyyy-MM-dd HH:mm:ss", which also sort as text.
 */
final class Journeys {

	static final long CAPTAIN = 15, FINANCE = 1, MEMBER = 0;
	/** Journeys per page of a list or a search. */
	static final int PAGE_SIZE = 10;

	private final Store store;

	Journeys(Store store) {
		this.store = store;
	}

	/**
	 * The journey IQs: GroupDestoryIQ with a jnyid (IMGroupApiImpl.destoryJourney) dissolves the
	 * captain's journey, or takes any other member out of it.
	 */
	static void install(Xmpp xmpp, final Store store) {
		xmpp.iq("groupdestory", Xmpp.VELREMEX + "group/groupdestory", (s, q) -> {
			Xmpp.Element jnyid = q.child("jnyid");
			synchronized (store) {
				Journeys journeys = new Journeys(store);
				Map<String, Object> j = jnyid == null ? null : journeys.journey(jnyid.text());
				if (j == null || role(j, s.username()) < 0) {
					return null;
				}
				if (role(j, s.username()) == CAPTAIN) {
					journeys.delete(jnyid.text());
				} else {
					membersOf(j).remove(s.username());
				}
				store.save();
			}
			return new Xmpp.Element("groupdestory", q.ns);
		});
	}

	/** The answer for a v2 journey module, or null when the path is not one of them. */
	Http.Answer route(Http.Request r) throws IOException {
		String m = r.module;
		if (r.v1 || !m.matches("/journey/(save|search|userlist|get/\\d+|group/get/.+|delete/\\d+|praise/\\d+|user/.+)"
				+ "|/schedule/(list|save|delete/\\d+)|/activity/(put|delete/\\d+)|/expenses/(list|save|delete/\\d+)"
				+ "|/member/(list|total)")) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		String user = (String) r.user.get("username");
		String last = m.substring(m.lastIndexOf('/') + 1);
		if (m.equals("/journey/save")) {
			return saveJourney(r, user);
		} else if (m.equals("/journey/search")) {
			return search(r, user);
		} else if (m.equals("/journey/userlist")) {
			return userList(r.p("username") != null ? r.p("username") : user, number(r.p("page")), number(r.p("type")), user);
		} else if (m.startsWith("/journey/get/")) {
			Map<String, Object> j = journey(last);
			return j == null ? Http.error(Http.VALIDATION, "没有这个行程") : Http.ok(detail(j, user));
		} else if (m.startsWith("/journey/group/get/")) {
			for (Map<String, Object> j : store.table("journeys").values()) {
				if (m.substring("/journey/group/get/".length()).equals(j.get("groupname"))) {
					return Http.ok(detail(j, user));
				}
			}
			return Http.error(Http.VALIDATION, "没有这个行程");
		} else if (m.startsWith("/journey/delete/")) {
			Map<String, Object> j = journey(last);
			if (j == null) {
				return Http.error(Http.VALIDATION, "没有这个行程");
			}
			if (role(j, user) != CAPTAIN) {
				return Http.error(Http.PERMISSIONS, "只有领队可以解散行程");
			}
			delete(last);
			return Http.ok("");
		} else if (m.startsWith("/journey/praise/")) {
			return praise(journey(last), user);
		} else if (m.startsWith("/journey/user/")) {
			return m.equals("/journey/user/save") ? saveUserInfo(r, user) : userInfo(journey(r.p("jnyid")), last);
		} else if (m.equals("/schedule/list")) {
			Map<String, Object> j = journey(r.p("jnyid"));
			return j == null ? Http.error(Http.VALIDATION, "没有这个行程") : Http.ok(schedules(r.p("jnyid")));
		} else if (m.equals("/schedule/save")) {
			return saveSchedule(r, user);
		} else if (m.startsWith("/schedule/delete/")) {
			return deleteSchedule(last, user);
		} else if (m.equals("/activity/put")) {
			return saveActivity(r, user);
		} else if (m.startsWith("/activity/delete/")) {
			return deleteActivity(last, user);
		} else if (m.equals("/expenses/list")) {
			return expenses(journey(r.p("jnyid")), user);
		} else if (m.equals("/expenses/save")) {
			return saveExpenses(r, user);
		} else if (m.startsWith("/expenses/delete/")) {
			return deleteExpenses(last, user);
		} else if (m.equals("/member/list")) {
			Map<String, Object> j = journey(r.p("jnyid"));
			return j == null ? Http.error(Http.VALIDATION, "没有这个行程") : Http.ok(members(j));
		}
		return total(journey(r.p("jnyid")));
	}

	// ---- journeys ----

	Map<String, Object> journey(String id) {
		return id == null ? null : store.table("journeys").get(id);
	}

	/** The user's role in the journey, or -1 when not a member. */
	@SuppressWarnings("unchecked")
	static long role(Map<String, Object> journey, String username) {
		Object role = ((Map<String, Object>) journey.get("members")).get(username);
		return role == null ? -1 : (Long) role;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> membersOf(Map<String, Object> journey) {
		return (Map<String, Object>) journey.get("members");
	}

	private Http.Answer saveJourney(Http.Request r, String user) throws IOException {
		Map<String, Object> j;
		if (r.p("id") == null) {
			if (empty(r.p("title"))) {
				return Http.error(Http.VALIDATION, "行程名称不能为空");
			}
			long id = store.next();
			j = store.row("journeys", String.valueOf(id));
			j.put("id", id);
			j.put("organizer", user);
			j.put("groupname", "jny" + id);
			j.put("heat", 0L);
			j.put("praise", 0L);
			j.put("praisers", new ArrayList<Object>());
			Map<String, Object> members = new LinkedHashMap<String, Object>();
			members.put(user, CAPTAIN);
			j.put("members", members);
		} else {
			j = journey(r.p("id"));
			if (j == null) {
				return Http.error(Http.VALIDATION, "没有这个行程");
			}
			if (role(j, user) != CAPTAIN) {
				return Http.error(Http.PERMISSIONS, "只有领队可以修改行程");
			}
			if (r.params.containsKey("title") && empty(r.p("title"))) {
				return Http.error(Http.VALIDATION, "行程名称不能为空");
			}
		}
		for (String field : new String[] { "title", "gooff", "itinerary", "remark", "state" }) {
			if (r.params.containsKey(field)) {
				j.put(field, r.p(field));
			}
		}
		for (String field : new String[] { "type", "days", "isopen", "mileage", "expenses", "duration" }) {
			if (r.params.containsKey(field)) {
				j.put(field, number(r.p(field)));
			}
		}
		Map<String, Object> departure = position(r, "departurePosition");
		if (departure != null) {
			j.put("departurePosition", departure);
		}
		if (r.files.containsKey("desvoice")) {
			j.put("voice", store.saveFile(r.files.get("desvoice"), r.fileNames.get("desvoice"), user, "/journey/save"));
		}
		return Http.ok(j.get("id"));
	}

	/** A position the app sends flattened ("name.name", "name.lat", ...), or null when none came. */
	private static Map<String, Object> position(Http.Request r, String name) {
		Map<String, Object> position = null;
		for (String field : new String[] { "id", "name", "fullname", "lot", "lat" }) {
			String value = r.p(name + "." + field);
			if (value != null) {
				if (position == null) {
					position = new LinkedHashMap<String, Object>();
				}
				position.put(field, field.equals("name") || field.equals("fullname") ? value
						: field.equals("id") ? (Object) number(value) : (Object) Double.valueOf(value));
			}
		}
		return position;
	}

	/** A journey as a list shows it (JourneyConveter's flat fields). */
	private static Map<String, Object> summary(Map<String, Object> j) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : j.entrySet()) {
			if (!e.getKey().equals("members") && !e.getKey().equals("praisers") && !e.getKey().equals("userinfo")) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}

	/** A journey as its page shows it: with the organizer's profile and the caller's role and praise. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> detail(Map<String, Object> j, String user) {
		Map<String, Object> out = summary(j);
		long role = role(j, user);
		if (role >= 0) {
			out.put("role", role);
		}
		out.put("ispraise", ((List<Object>) j.get("praisers")).contains(user) ? 1L : 0L);
		Map<String, Object> organizer = store.account((String) j.get("organizer"));
		if (organizer != null) {
			out.put("organizerData", Http.profile(organizer, null));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private Http.Answer praise(Map<String, Object> j, String user) {
		if (j == null) {
			return Http.error(Http.VALIDATION, "没有这个行程");
		}
		List<Object> praisers = (List<Object>) j.get("praisers");
		if (praisers.contains(user)) {
			return Http.error(Http.VALIDATION, "你已经赞过");
		}
		praisers.add(user);
		j.put("praise", (Long) j.get("praise") + 1);
		j.put("heat", (Long) j.get("heat") + 1);
		return Http.ok("");
	}

	/** Removes a journey with its days, activities and expenses. */
	void delete(String id) {
		store.table("journeys").remove(id);
		for (Iterator<Map<String, Object>> it = store.table("schedules").values().iterator(); it.hasNext();) {
			Map<String, Object> s = it.next();
			if (id.equals(String.valueOf(s.get("jnyid")))) {
				removeActivities(String.valueOf(s.get("id")));
				it.remove();
			}
		}
		for (Iterator<Map<String, Object>> it = store.table("expenses").values().iterator(); it.hasNext();) {
			if (id.equals(String.valueOf(it.next().get("jnyid")))) {
				it.remove();
			}
		}
	}

	/** The journeys a user created (type 1), joined (2) or both (0), newest first, one page. */
	private Http.Answer userList(String username, Long page, Long type, String caller) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : store.table("journeys").values()) {
			long role = role(j, username);
			boolean created = username.equals(j.get("organizer"));
			boolean visible = username.equals(caller) || !Long.valueOf(0).equals(j.get("isopen"));
			if (role >= 0 && visible && (type == null || type == 0 || (type == 1) == created)) {
				list.add(j);
			}
		}
		Collections.reverse(list);
		return Http.ok(page(list, page == null ? 0 : page.intValue()));
	}

	/**
	 * A search (JourneySearchCondition): open journeys, or the caller's own, whose title or route
	 * holds the keyword, whose departure holds the departure, whose route or days pass the point,
	 * of so many days, in a state, going off in a time span; by heat or by going-off date.
	 */
	private Http.Answer search(Http.Request r, String user) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> j : store.table("journeys").values()) {
			if (Long.valueOf(0).equals(j.get("isopen")) && role(j, user) < 0) {
				continue;
			}
			String keyword = r.p("keyword");
			if (!empty(keyword) && !contains(j.get("title"), keyword) && !contains(j.get("itinerary"), keyword)) {
				continue;
			}
			Object departure = j.get("departurePosition") == null ? null : ((Map<?, ?>) j.get("departurePosition")).get("name");
			if (!empty(r.p("departure")) && !contains(departure, r.p("departure"))) {
				continue;
			}
			if (!empty(r.p("point")) && !contains(j.get("itinerary"), r.p("point")) && !passes(j, r.p("point"))) {
				continue;
			}
			Long days = (Long) j.get("days");
			if (r.p("begincycle") != null && (days == null || days < number(r.p("begincycle")))) {
				continue;
			}
			if (r.p("endcycle") != null && (days == null || days > number(r.p("endcycle")))) {
				continue;
			}
			if (r.p("state") != null && !r.p("state").equals(j.get("state"))) {
				continue;
			}
			String gooff = (String) j.get("gooff");
			if (r.p("begintime") != null && (gooff == null || gooff.compareTo(r.p("begintime")) < 0)) {
				continue;
			}
			if (r.p("endtime") != null && (gooff == null || gooff.compareTo(r.p("endtime")) > 0)) {
				continue;
			}
			list.add(j);
		}
		final boolean byDate = "date".equals(r.p("orderby"));
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if (byDate) {
					return String.valueOf(b.get("gooff")).compareTo(String.valueOf(a.get("gooff")));
				}
				return ((Long) b.get("heat")).compareTo((Long) a.get("heat"));
			}
		});
		return Http.ok(page(list, r.p("page") == null ? 0 : number(r.p("page")).intValue()));
	}

	/** Whether a day of the journey starts or ends at the place. */
	private boolean passes(Map<String, Object> j, String place) {
		for (Map<String, Object> s : store.table("schedules").values()) {
			if (j.get("id").equals(s.get("jnyid")) && (contains(s.get("departure"), place) || contains(s.get("destination"), place))) {
				return true;
			}
		}
		return false;
	}

	/** JourneyPageListConveter's page: totalPage, currentPage, datas. */
	private static Map<String, Object> page(List<Map<String, Object>> list, int page) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalPage", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		out.put("currentPage", page);
		List<Object> datas = new ArrayList<Object>();
		for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
			datas.add(summary(list.get(i)));
		}
		out.put("datas", datas);
		return out;
	}

	// ---- schedule days and their activities ----

	/** A journey's days in the order they were added, each with its activities by start time. */
	private List<Object> schedules(String jnyid) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> s : store.table("schedules").values()) {
			if (jnyid.equals(String.valueOf(s.get("jnyid")))) {
				Map<String, Object> day = new LinkedHashMap<String, Object>(s);
				List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : store.table("activities").values()) {
					if (s.get("id").equals(a.get("shdid"))) {
						activities.add(a);
					}
				}
				Collections.sort(activities, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return String.valueOf(a.get("begintime")).compareTo(String.valueOf(b.get("begintime")));
					}
				});
				day.put("activities", activities);
				list.add(day);
			}
		}
		return list;
	}

	/** The journey a day belongs to, checked to be the captain's; an error answer otherwise. */
	private Object captainsJourney(Object jnyid, String user) {
		Map<String, Object> j = journey(jnyid == null ? null : String.valueOf(jnyid));
		if (j == null) {
			return Http.error(Http.VALIDATION, "没有这个行程");
		}
		return role(j, user) == CAPTAIN ? j : Http.error(Http.PERMISSIONS, "只有领队可以安排日程");
	}

	private Http.Answer saveSchedule(Http.Request r, String user) {
		Map<String, Object> s = r.p("id") == null ? null : store.table("schedules").get(r.p("id"));
		if (r.p("id") != null && s == null) {
			return Http.error(Http.VALIDATION, "没有这个日程");
		}
		Object j = captainsJourney(s != null ? s.get("jnyid") : r.p("jnyid"), user);
		if (j instanceof Http.Answer) {
			return (Http.Answer) j;
		}
		if (empty(r.p("departure")) || empty(r.p("destination"))) {
			return Http.error(Http.VALIDATION, "出发地和目的地不能为空");
		}
		if (s == null) {
			long id = store.next();
			s = store.row("schedules", String.valueOf(id));
			s.put("id", id);
			s.put("jnyid", ((Map<?, ?>) j).get("id"));
		}
		s.put("departure", r.p("departure"));
		s.put("destination", r.p("destination"));
		return Http.ok(s.get("id"));
	}

	private Http.Answer deleteSchedule(String id, String user) {
		Map<String, Object> s = store.table("schedules").get(id);
		if (s == null) {
			return Http.error(Http.VALIDATION, "没有这个日程");
		}
		Object j = captainsJourney(s.get("jnyid"), user);
		if (j instanceof Http.Answer) {
			return (Http.Answer) j;
		}
		removeActivities(id);
		store.table("schedules").remove(id);
		return Http.ok("");
	}

	private void removeActivities(String shdid) {
		for (Iterator<Map<String, Object>> it = store.table("activities").values().iterator(); it.hasNext();) {
			if (shdid.equals(String.valueOf(it.next().get("shdid")))) {
				it.remove();
			}
		}
	}

	private Http.Answer saveActivity(Http.Request r, String user) throws IOException {
		Map<String, Object> a = r.p("id") == null ? null : store.table("activities").get(r.p("id"));
		if (r.p("id") != null && a == null) {
			return Http.error(Http.VALIDATION, "没有这个活动");
		}
		Map<String, Object> s = store.table("schedules").get(a != null ? String.valueOf(a.get("shdid")) : r.p("shdid"));
		if (s == null) {
			return Http.error(Http.VALIDATION, "没有这个日程");
		}
		Object j = captainsJourney(s.get("jnyid"), user);
		if (j instanceof Http.Answer) {
			return (Http.Answer) j;
		}
		if (empty(r.p("contents"))) {
			return Http.error(Http.VALIDATION, "活动内容不能为空");
		}
		if (r.p("begintime") != null && r.p("endtime") != null && r.p("endtime").compareTo(r.p("begintime")) < 0) {
			return Http.error(Http.VALIDATION, "结束时间不能早于开始时间");
		}
		if (a == null) {
			long id = store.next();
			a = store.row("activities", String.valueOf(id));
			a.put("id", id);
			a.put("shdid", s.get("id"));
		}
		for (String field : new String[] { "contents", "begintime", "endtime", "remindtime", "vendorname", "remark" }) {
			if (r.params.containsKey(field)) {
				a.put(field, r.p(field));
			}
		}
		for (String field : new String[] { "activitytype", "advance", "activityplace", "regionid", "duration" }) {
			if (r.params.containsKey(field)) {
				a.put(field, number(r.p(field)));
			}
		}
		Map<String, Object> place = position(r, "activityposition");
		if (place != null) {
			a.put("activityposition", place);
		}
		if (r.files.containsKey("desvoice")) {
			a.put("voice", store.saveFile(r.files.get("desvoice"), r.fileNames.get("desvoice"), user, "/activity/put"));
		}
		return Http.ok(a);
	}

	private Http.Answer deleteActivity(String id, String user) {
		Map<String, Object> a = store.table("activities").get(id);
		if (a == null) {
			return Http.error(Http.VALIDATION, "没有这个活动");
		}
		Object j = captainsJourney(store.table("schedules").get(String.valueOf(a.get("shdid"))).get("jnyid"), user);
		if (j instanceof Http.Answer) {
			return (Http.Answer) j;
		}
		store.table("activities").remove(id);
		return Http.ok("");
	}

	// ---- members ----

	/** GroupUserConveter's members, captain first; counts come from their card in the journey. */
	@SuppressWarnings("unchecked")
	private List<Object> members(Map<String, Object> j) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : membersOf(j).entrySet()) {
			Map<String, Object> account = store.account(e.getKey());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("groupname", j.get("groupname"));
			m.put("username", e.getKey());
			m.put("nickname", account == null ? null : account.get("nickname"));
			m.put("role", e.getValue());
			Map<String, Object> card = card(j, e.getKey());
			m.put("carcount", (long) active((List<Object>) card.get("cars")).size());
			m.put("equcount", (long) active((List<Object>) card.get("equipments")).size());
			m.put("prtcount", (long) active((List<Object>) card.get("parties")).size());
			if (e.getValue().equals(CAPTAIN)) {
				list.add(0, m);
			} else {
				list.add(m);
			}
		}
		return list;
	}

	/** JourneyTeamTotalConveter's totals: members, their party, cars, free seats, men and women. */
	@SuppressWarnings("unchecked")
	private Http.Answer total(Map<String, Object> j) {
		if (j == null) {
			return Http.error(Http.VALIDATION, "没有这个行程");
		}
		long passby = 0, cars = 0, seats = 0, men = 0, women = 0;
		for (String username : membersOf(j).keySet()) {
			Map<String, Object> account = store.account(username);
			if (account != null && "0".equals(String.valueOf(account.get("sex")))) {
				women++;
			} else {
				men++;
			}
			Map<String, Object> card = card(j, username);
			passby += active((List<Object>) card.get("parties")).size();
			for (Map<String, Object> car : active((List<Object>) card.get("cars"))) {
				cars++;
				seats += car.get("emptyseats") == null ? 0 : (Long) car.get("emptyseats");
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("memberCount", (long) membersOf(j).size());
		out.put("passbyCount", passby);
		out.put("carCount", cars);
		out.put("emptyseatCount", seats);
		out.put("manCount", men);
		out.put("womanCount", women);
		out.put("members", members(j));
		return Http.ok(out);
	}

	// ---- a member's card: the cars, equipment and party they bring ----

	/** A member's card in a journey: {cars, equipments, parties}, each item with its activation. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> card(Map<String, Object> j, String username) {
		Map<String, Object> cards = (Map<String, Object>) j.get("userinfo");
		if (cards == null) {
			cards = new LinkedHashMap<String, Object>();
			j.put("userinfo", cards);
		}
		Map<String, Object> card = (Map<String, Object>) cards.get(username);
		if (card == null) {
			card = new LinkedHashMap<String, Object>();
			for (String list : new String[] { "cars", "equipments", "parties" }) {
				card.put(list, new ArrayList<Object>());
			}
			cards.put(username, card);
		}
		return card;
	}

	private static List<Map<String, Object>> active(List<Object> items) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object item : items) {
			if (Boolean.TRUE.equals(((Map<?, ?>) item).get("activation"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) item;
				list.add(map);
			}
		}
		return list;
	}

	private Http.Answer userInfo(Map<String, Object> j, String username) {
		if (j == null) {
			return Http.error(Http.VALIDATION, "没有这个行程");
		}
		if (role(j, username) < 0) {
			return Http.error(Http.VALIDATION, "不是行程的成员");
		}
		return Http.ok(card(j, username));
	}

	/**
	 * Keeps the caller's card (JourneyUserApiImpl sends cars[i].*, equipments[i].*, parties[i].*,
	 * each naming its journey) in the journeys the items name.
	 */
	private Http.Answer saveUserInfo(Http.Request r, String user) {
		Map<String, Map<String, List<Object>>> byJourney = new LinkedHashMap<String, Map<String, List<Object>>>();
		for (String list : new String[] { "cars", "equipments", "parties" }) {
			for (int i = 0; r.p(list + "[" + i + "].jnyid") != null; i++) {
				String prefix = list + "[" + i + "].";
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, String> e : r.params.entrySet()) {
					if (e.getKey().startsWith(prefix)) {
						String field = e.getKey().substring(prefix.length());
						String v = e.getValue();
						item.put(field, field.equals("activation") ? (Object) Boolean.valueOf(v)
								: v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v);
					}
				}
				item.put("owner", user);
				String jnyid = r.p(prefix + "jnyid");
				if (!byJourney.containsKey(jnyid)) {
					byJourney.put(jnyid, new LinkedHashMap<String, List<Object>>());
				}
				Map<String, List<Object>> lists = byJourney.get(jnyid);
				if (!lists.containsKey(list)) {
					lists.put(list, new ArrayList<Object>());
				}
				lists.get(list).add(item);
			}
		}
		for (Map.Entry<String, Map<String, List<Object>>> e : byJourney.entrySet()) {
			Map<String, Object> j = journey(e.getKey());
			if (j == null || role(j, user) < 0) {
				return Http.error(Http.VALIDATION, "不是行程的成员");
			}
			card(j, user).putAll(e.getValue());
		}
		return Http.ok("");
	}

	// ---- expenses ----

	private Http.Answer expenses(Map<String, Object> j, String user) {
		if (j == null) {
			return Http.error(Http.VALIDATION, "没有这个行程");
		}
		if (role(j, user) < 0) {
			return Http.error(Http.PERMISSIONS, "不是行程的成员");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> e : store.table("expenses").values()) {
			if (j.get("id").equals(e.get("jnyid"))) {
				list.add(e);
			}
		}
		return Http.ok(list);
	}

	/** The journey of an expense, checked to be one the caller keeps the accounts of (captain, finance). */
	private Object financesJourney(Object jnyid, String user) {
		Map<String, Object> j = journey(jnyid == null ? null : String.valueOf(jnyid));
		if (j == null) {
			return Http.error(Http.VALIDATION, "没有这个行程");
		}
		long role = role(j, user);
		return role == CAPTAIN || role == FINANCE ? j : Http.error(Http.PERMISSIONS, "只有领队和财务可以记账");
	}

	/**
	 * An expense with its shares (expensesDetails[i].consumer, .money): the shares go to members
	 * and add up to the amount.
	 */
	@SuppressWarnings("unchecked")
	private Http.Answer saveExpenses(Http.Request r, String user) throws IOException {
		Map<String, Object> e = r.p("id") == null ? null : store.table("expenses").get(r.p("id"));
		if (r.p("id") != null && e == null) {
			return Http.error(Http.VALIDATION, "没有这个账目");
		}
		Object j = financesJourney(e != null ? e.get("jnyid") : r.p("jnyid"), user);
		if (j instanceof Http.Answer) {
			return (Http.Answer) j;
		}
		Map<String, Object> journey = (Map<String, Object>) j;
		double amount = r.p("occurmoney") == null ? 0 : Double.parseDouble(r.p("occurmoney"));
		if (amount <= 0 || r.p("item") == null) {
			return Http.error(Http.VALIDATION, "金额和类型不能为空");
		}
		List<Object> details = new ArrayList<Object>();
		double shared = 0;
		for (int i = 0; r.p("expensesDetails[" + i + "].consumer") != null; i++) {
			String consumer = r.p("expensesDetails[" + i + "].consumer");
			if (role(journey, consumer) < 0) {
				return Http.error(Http.VALIDATION, consumer + "不是行程的成员");
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("id", store.next());
			d.put("consumer", consumer);
			Map<String, Object> account = store.account(consumer);
			d.put("consumerName", account != null && account.get("nickname") != null ? account.get("nickname") : consumer);
			double money = Double.parseDouble(r.p("expensesDetails[" + i + "].money"));
			d.put("money", money);
			d.put("flag", 0L);
			shared += money;
			details.add(d);
		}
		if (details.isEmpty()) {
			return Http.error(Http.VALIDATION, "没有分摊人");
		}
		if (Math.abs(shared - amount) > 0.005) {
			return Http.error(Http.VALIDATION, "分摊金额之和与总金额不符");
		}
		if (e == null) {
			long id = store.next();
			e = store.row("expenses", String.valueOf(id));
			e.put("id", id);
			e.put("jnyid", journey.get("id"));
			e.put("creator", user);
			e.put("createdtimes", r.p("occurtime"));
		}
		for (Object d : details) {
			((Map<String, Object>) d).put("expid", e.get("id"));
		}
		e.put("item", number(r.p("item")));
		e.put("occurmoney", amount);
		e.put("occurtime", r.p("occurtime"));
		e.put("finance", user);
		e.put("modifier", user);
		e.put("remark", r.p("remark"));
		e.put("vendorname", r.p("vendorname"));
		e.put("flag", 0L);
		Map<String, Object> vendor = position(r, "vendorPosition");
		if (vendor != null) {
			e.put("vendorPosition", vendor);
		}
		if (r.files.containsKey("desvoice")) {
			e.put("voice", store.saveFile(r.files.get("desvoice"), r.fileNames.get("desvoice"), user, "/expenses/save"));
		}
		e.put("expensesDetails", details);
		return Http.ok(e);
	}

	private Http.Answer deleteExpenses(String id, String user) {
		Map<String, Object> e = store.table("expenses").get(id);
		if (e == null) {
			return Http.error(Http.VALIDATION, "没有这个账目");
		}
		Object j = financesJourney(e.get("jnyid"), user);
		if (j instanceof Http.Answer) {
			return (Http.Answer) j;
		}
		store.table("expenses").remove(id);
		return Http.ok("");
	}

	// ---- helpers ----

	static Long number(String text) {
		return text == null || text.isEmpty() ? null : Long.valueOf(text);
	}

	static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static boolean contains(Object text, String part) {
		return text != null && text.toString().contains(part);
	}
}
