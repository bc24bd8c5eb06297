package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * v2's "more" tab web APIs (api.v2.web UserApiImpl, NearbyWebApiImpl, ResourceApiImpl's album):
 * profiles and praise, a user's cars, equipment and companions (tables "cars", "equipment",
 * "parties"), album photos ("photos"), reported locations and what is near them. Regions are rows
 * of the "regions" table (id, name, parentid, lat, lot) that the operator adds to store.json, as
 * with versions; a region with parentid 0 is a province.
 */
final class More {

	/** How far "nearby" reaches, in metres. */
	static final double NEARBY = 50000;

	private final Store store;

	More(Store store) {
		this.store = store;
	}

	/** The answer for one of these modules, or null when the path is not one of them. */
	Http.Answer route(Http.Request r) throws IOException {
		String m = r.module;
		if (!m.matches("/user/(get|praise)/.+|/user/save|/(car|equipment|parties)/(list|save|delete/\\d+)|/file/up"
				+ "|/location/(report|persons|journeys|groups|regions)")) {
			return null;
		}
		if (m.equals("/location/regions")) {
			return Http.ok(regions(r.p("pid")));
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		String user = (String) r.user.get("username");
		String last = m.substring(m.lastIndexOf('/') + 1);
		if (m.startsWith("/user/get/")) {
			Map<String, Object> target = store.account(last);
			return target == null ? Http.error(Http.USER_NOT_EXISTS, "没有这个用户") : Http.ok(profile(target, user));
		} else if (m.startsWith("/user/praise/")) {
			return praise(store.account(last), user);
		} else if (m.equals("/user/save")) {
			return saveProfile(r, user);
		} else if (m.equals("/file/up")) {
			return r.files.isEmpty() ? deletePhoto(r.p("id"), user) : addPhoto(r, user);
		} else if (m.equals("/location/report")) {
			if (r.p("lat") == null || r.p("lot") == null) {
				return Http.error(Http.VALIDATION, "lat and lot are needed");
			}
			r.user.put("lat", Double.valueOf(r.p("lat")));
			r.user.put("lot", Double.valueOf(r.p("lot")));
			return Http.ok("");
		} else if (m.startsWith("/location/")) {
			return nearby(r, last, user);
		}
		String table = m.substring(1, m.indexOf('/', 1));
		if (last.equals("list")) {
			Map<String, Object> owner = r.p("username") == null ? r.user : store.account(r.p("username"));
			return owner == null ? Http.error(Http.USER_NOT_EXISTS, "没有这个用户") : Http.ok(owned(table, (String) owner.get("username")));
		} else if (last.equals("save")) {
			return saveItem(table, r, user);
		}
		Map<String, Object> item = store.table(table).get(last);
		if (item == null || !user.equals(item.get("owner"))) {
			return Http.error(Http.PERMISSIONS, "没有这一项");
		}
		store.table(table).remove(last);
		return Http.ok("");
	}

	// ---- profiles ----

	/** VelremexProfileConveter's full form: the profile, its praise as the caller sees it, its album. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> profile(Map<String, Object> target, String caller) {
		Map<String, Object> p = Http.profile(target, null);
		for (String field : new String[] { "skill", "birthday", "age", "lat", "lot" }) {
			if (target.get(field) != null) {
				p.put(field, target.get(field));
			}
		}
		List<Object> praisers = (List<Object>) target.get("praisers");
		p.put("praise", praisers == null ? 0L : (long) praisers.size());
		p.put("ispraise", praisers != null && praisers.contains(caller) ? 1L : 0L);
		p.put("photos", owned("photos", (String) target.get("username")));
		return p;
	}

	/** The caller's own profile fields (UserApiImpl.saveProfile posts VelremexUser.toMap()). */
	private Http.Answer saveProfile(Http.Request r, String user) {
		if (r.p("username") != null && !user.equals(r.p("username"))) {
			return Http.error(Http.PERMISSIONS, "not your account");
		}
		for (String field : new String[] { "nickname", "sex", "birthday", "signature", "skill" }) {
			if (r.params.containsKey(field)) {
				r.user.put(field, r.p(field));
			}
		}
		if (r.p("age") != null) {
			r.user.put("age", Journeys.number(r.p("age")));
		}
		return Http.ok("");
	}

	@SuppressWarnings("unchecked")
	private Http.Answer praise(Map<String, Object> target, String user) {
		if (target == null) {
			return Http.error(Http.USER_NOT_EXISTS, "没有这个用户");
		}
		List<Object> praisers = (List<Object>) target.get("praisers");
		if (praisers == null) {
			praisers = new ArrayList<Object>();
			target.put("praisers", praisers);
		}
		if (praisers.contains(user)) {
			return Http.error(Http.VALIDATION, "你已经赞过");
		}
		praisers.add(user);
		// a GET, which Http does not save after
		store.save();
		return Http.ok("");
	}

	// ---- album ----

	private Http.Answer addPhoto(Http.Request r, String user) throws IOException {
		String part = r.files.keySet().iterator().next();
		String key = store.saveFile(r.files.get(part), r.fileNames.get(part), user, r.module);
		Map<String, Object> photo = store.row("photos", key);
		photo.put("id", Long.valueOf(key));
		photo.put("owner", user);
		photo.put("indexof", (long) owned("photos", user).size());
		photo.put("icon", key);
		photo.put("photo", key);
		photo.put("original", key);
		return Http.ok(key);
	}

	private Http.Answer deletePhoto(String id, String user) {
		Map<String, Object> photo = id == null ? null : store.table("photos").get(id);
		if (photo == null || !user.equals(photo.get("owner"))) {
			return Http.error(Http.PERMISSIONS, "没有这张照片");
		}
		store.table("photos").remove(id);
		return Http.ok("");
	}

	// ---- cars, equipment, companions ----

	/** The rows of a table an owner has, in the order they were added. */
	private List<Object> owned(String table, String owner) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> row : store.table(table).values()) {
			if (owner.equals(row.get("owner"))) {
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * A new item, or a change to one the caller owns (the id given): the fields of Car, Equipment or
	 * Parties.toMap() as sent, numbers kept as numbers; its picture ("bgimg") and voice ("desvoice").
	 */
	private Http.Answer saveItem(String table, Http.Request r, String user) throws IOException {
		Map<String, Object> item;
		if (r.p("id") == null) {
			if (Journeys.empty(r.p("name"))) {
				return Http.error(Http.VALIDATION, "名称不能为空");
			}
			String id = String.valueOf(store.next());
			item = store.row(table, id);
			item.put("id", Long.valueOf(id));
			item.put("owner", user);
		} else {
			item = store.table(table).get(r.p("id"));
			if (item == null || !user.equals(item.get("owner"))) {
				return Http.error(Http.PERMISSIONS, "没有这一项");
			}
		}
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String field = e.getKey();
			if (!field.equals("id") && !field.equals("owner") && !field.equals("_id")) {
				item.put(field, e.getValue().matches("-?\\d+") ? (Object) Long.valueOf(e.getValue()) : e.getValue());
			}
		}
		if (r.files.containsKey("bgimg")) {
			String key = store.saveFile(r.files.get("bgimg"), r.fileNames.get("bgimg"), user, r.module);
			item.put("icon", key);
			item.put(table.equals("equipment") ? "photot" : "photo", key);
		}
		if (r.files.containsKey("desvoice")) {
			item.put("voice", store.saveFile(r.files.get("desvoice"), r.fileNames.get("desvoice"), user, r.module));
		}
		return Http.ok(item.get("id"));
	}

	// ---- nearby ----

	/** The provinces (pid missing or 0) or the cities of a province. */
	private List<Object> regions(String pid) {
		String parent = pid == null ? "0" : pid;
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> region : store.table("regions").values()) {
			if (parent.equals(String.valueOf(region.get("parentid")))) {
				list.add(region);
			}
		}
		return list;
	}

	/**
	 * People (persons, of a sex when asked, near a city's centre when a region is given), open
	 * journeys setting off nearby (type 1 not yet started, 0 under way; their departure is in
	 * millionths of a degree, as the map picker gives it) or permanent groups (Groups' table
	 * "groups") whose owner last reported a place nearby, nearest first, a page at a time; each
	 * with its distance in metres.
	 */
	@SuppressWarnings("unchecked")
	private Http.Answer nearby(Http.Request r, String kind, String user) {
		if (r.p("lat") == null || r.p("lot") == null) {
			return Http.error(Http.VALIDATION, "lat and lot are needed");
		}
		double lat = Double.parseDouble(r.p("lat"));
		double lot = Double.parseDouble(r.p("lot"));
		if (r.p("regionid") != null) {
			Map<String, Object> city = store.table("regions").get(r.p("regionid"));
			if (city == null) {
				return Http.error(Http.VALIDATION, "没有这个城市");
			}
			lat = ((Number) city.get("lat")).doubleValue();
			lot = ((Number) city.get("lot")).doubleValue();
		}
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (kind.equals("persons")) {
			for (Map<String, Object> u : store.table("users").values()) {
				if (r.p("sex") == null || r.p("sex").equals(u.get("sex"))) {
					Map<String, Object> p = Http.profile(u, null);
					if (u.get("age") != null) {
						p.put("age", u.get("age"));
					}
					add(found, p, u.get("lat"), u.get("lot"), lat, lot);
				}
			}
		} else if (kind.equals("journeys")) {
			String state = "1".equals(r.p("type")) ? "0" : "1";
			for (Map<String, Object> j : store.table("journeys").values()) {
				Map<String, Object> at = (Map<String, Object>) j.get("departurePosition");
				String js = j.get("state") == null ? "0" : String.valueOf(j.get("state"));
				if (at != null && at.get("lat") instanceof Number && state.equals(js) && !Long.valueOf(0).equals(j.get("isopen"))) {
					Map<String, Object> out = new LinkedHashMap<String, Object>(j);
					out.remove("members");
					out.remove("praisers");
					// the map picker hands places over in millionths of a degree
					add(found, out, ((Number) at.get("lat")).doubleValue() / 1e6, ((Number) at.get("lot")).doubleValue() / 1e6, lat, lot);
				}
			}
		} else if (kind.equals("groups")) {
			for (Map<String, Object> g : store.table("groups").values()) {
				for (Map.Entry<String, Object> m : Groups.members(g).entrySet()) {
					Map<String, Object> owner = "owner".equals(m.getValue()) ? store.account(m.getKey()) : null;
					if (owner != null) {
						Map<String, Object> out = new LinkedHashMap<String, Object>(g);
						out.remove("members");
						out.put("icon", g.get("bgimage"));
						add(found, out, owner.get("lat"), owner.get("lot"), lat, lot);
					}
				}
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare((Double) a.get("distance"), (Double) b.get("distance"));
			}
		});
		int size = r.p("pageSize") == null ? 10 : Integer.parseInt(r.p("pageSize"));
		int page = r.p("page") == null ? 0 : Integer.parseInt(r.p("page"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("totalPage", (found.size() + size - 1) / size);
		out.put("currentPage", page);
		out.put("datas", new ArrayList<Object>(found.subList(Math.min(found.size(), page * size),
				Math.min(found.size(), (page + 1) * size))));
		return Http.ok(out);
	}

	/** Adds the row with its distance from (lat, lot) when it has a place within reach. */
	private static void add(List<Map<String, Object>> found, Map<String, Object> row, Object rowLat, Object rowLot,
			double lat, double lot) {
		if (rowLat instanceof Number && rowLot instanceof Number) {
			double d = distance(lat, lot, ((Number) rowLat).doubleValue(), ((Number) rowLot).doubleValue());
			if (d <= NEARBY) {
				row.put("lat", rowLat);
				row.put("lot", rowLot);
				row.put("distance", d);
				found.add(row);
			}
		}
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lot1, double lat2, double lot2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lot2 - lot1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
