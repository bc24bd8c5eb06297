package standin.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * v1's groups (com.velremex.web IMGroupWebApi): making and changing one (POST/PUT /group), finding
 * them (GET /group with queryType A search, B a user's, D recommended), a group's detail
 * (/group/info), members (/group/members) and one member (/user/simple/{numberid}), asking to join
 * and the answer of its owner or an admin (/group/apply, agreeApply, refuseApply), leaving
 * (/group/quit), dissolving (/group/destory), removing a member (/group/deleteMember), one's
 * card in it (/group/nickname), and a member's invites of people or of other groups' members
 * (/group/invite, inviteGroup) and their answers (agreeInvite, refuseInvite). The groups are the
 * rows of v2's table "groups" (see Groups), so their rooms carry v1's group chat too; v1's roles
 * are kept there as "owner", "admin" and "member" (v1's numbers 1, 2 and 3). A v1 journey's group
 * (Roadbooks: its groupid) is served too: its author the owner, then who joined it. The asking
 * and the answers are v1 system messages (V1Social): 0 asks, 01 and 11 say yes and no, 41 a member
 * was removed, 42 the group is gone, 1 invites.
 */
final class V1Groups {

	private final Store store;
	private final V1Social social;

	V1Groups(Store store, V1Social social) {
		this.store = store;
		this.social = social;
	}

	/** The answer for one of these modules, or null when the path is not one of them. */
	Http.Answer route(Http.Request r) throws IOException {
		String m = r.module;
		if (!r.v1 || !m.matches("/group|/group/(info|members|apply|agreeApply|refuseApply|quit|destory|nickname|deleteMember"
				+ "|invite|inviteGroup|agreeInvite|refuseInvite)"
				+ "|/user/simple/\\d+")) {
			return null;
		}
		if (r.user == null) {
			return Http.error(Http.SESSION_TIMEOUT, "session");
		}
		String me = (String) r.user.get("username");
		if (m.equals("/group")) {
			if (r.p("queryType") == null) {
				return save(r, me);
			}
			return find(r, me);
		}
		String id = r.p(m.equals("/group/members") ? "gid" : "groupid");
		Map<String, Object> g = group(id);
		if (g == null) {
			return Http.error(Http.VALIDATION, "没有这个群");
		}
		String mine = (String) Groups.members(g).get(me);
		if (m.startsWith("/user/simple/")) {
			Map<String, Object> user = store.account(m.substring("/user/simple/".length()));
			String role = user == null ? null : (String) Groups.members(g).get(user.get("username"));
			return role == null ? Http.error(Http.USER_NOT_EXISTS, "不是群成员") : Http.ok(member(g, (String) user.get("username"), role));
		} else if (m.equals("/group/info")) {
			return Http.ok(detail(g, me));
		} else if (m.equals("/group/members")) {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, Object> member : Groups.members(g).entrySet()) {
				list.add(member(g, member.getKey(), (String) member.getValue()));
			}
			return Http.ok(list);
		} else if (m.equals("/group/apply")) {
			if (mine != null) {
				return Http.error(Http.VALIDATION, "已经是群成员");
			}
			String nickname = r.user.get("nickname") != null ? (String) r.user.get("nickname") : me;
			for (String admin : admins(g)) {
				Map<String, Object> msg = social.newMessage("0", me, admin, nickname + "申请加入群" + g.get("naturalname"));
				msg.put("group", id);
				social.send(msg, null);
			}
			return Http.ok("");
		} else if (m.equals("/group/quit")) {
			if (mine == null || "owner".equals(mine)) {
				return Http.error(Http.PERMISSIONS, mine == null ? "不是群成员" : "群主只能解散该群");
			}
			Groups.members(g).remove(me);
			return Http.ok("");
		} else if (m.equals("/group/destory")) {
			if (!"owner".equals(mine)) {
				return Http.error(Http.PERMISSIONS, "只有群主能解散该群");
			}
			store.table("groups").remove(id);
			for (String member : Groups.members(g).keySet()) {
				if (!member.equals(me)) {
					news(g, "42", member, "群" + g.get("naturalname") + "已解散");
				}
			}
			return Http.ok("");
		} else if (m.equals("/group/nickname")) {
			String target = r.p("memberid") != null ? store.account(r.p("memberid")) == null ? null
					: (String) store.account(r.p("memberid")).get("username") : me;
			if (mine == null || target == null || !target.equals(me) && !admins(g).contains(me)) {
				return Http.error(Http.PERMISSIONS, "不能修改这个群名片");
			}
			cards(g).put(target, r.p("nickname"));
			return Http.ok("");
		} else if (m.equals("/group/invite") || m.equals("/group/inviteGroup")) {
			return invite(r, g, me, mine);
		} else if (m.equals("/group/agreeInvite") || m.equals("/group/refuseInvite")) {
			Map<String, Object> msg = store.table("v1messages").get(r.p("invitationId"));
			if (msg == null || !"1".equals(msg.get("type")) || !me.equals(msg.get("to")) || !id.equals(msg.get("group"))
					|| !"0".equals(msg.get("state"))) {
				return Http.error(Http.PERMISSIONS, "没有这个邀请");
			}
			boolean agree = m.equals("/group/agreeInvite");
			msg.put("state", agree ? "3" : "4");
			if (agree && mine == null) {
				Groups.members(g).put(me, "member");
			}
			return Http.ok("");
		}
		// the owner's or an admin's calls on another member
		if (!admins(g).contains(me)) {
			return Http.error(Http.PERMISSIONS, "只有群主和管理员能这样做");
		}
		Map<String, Object> other = store.account(r.p(m.equals("/group/deleteMember") ? "memberid" : "applicant"));
		if (other == null) {
			return Http.error(Http.USER_NOT_EXISTS, "没有这个用户");
		}
		String them = (String) other.get("username");
		if (m.equals("/group/deleteMember")) {
			if (Groups.members(g).get(them) == null || "owner".equals(Groups.members(g).get(them))) {
				return Http.error(Http.PERMISSIONS, "不能移除这个成员");
			}
			Groups.members(g).remove(them);
			news(g, "41", them, "你已被移出群" + g.get("naturalname"));
			return Http.ok("");
		}
		boolean agree = m.equals("/group/agreeApply");
		boolean asked = false;
		for (Map<String, Object> msg : store.table("v1messages").values()) {
			if ("0".equals(msg.get("type")) && them.equals(msg.get("from")) && id.equals(msg.get("group"))
					&& "0".equals(msg.get("state"))) {
				msg.put("state", agree ? "3" : "4");
				asked = true;
			}
		}
		if (!asked) {
			return Http.error(Http.PERMISSIONS, "没有这个入群申请");
		}
		if (agree) {
			Groups.members(g).put(them, "member");
		}
		news(g, agree ? "01" : "11", them, (agree ? "你已加入群" : "加入群的申请被拒绝: ") + g.get("naturalname"));
		return Http.ok("");
	}

	/**
	 * A group by its id: a row of "groups", or a v1 journey's group made of the journey, whose
	 * members (the author first, as owner) and cards are kept on the journey.
	 */
	private Map<String, Object> group(String id) {
		Map<String, Object> g = id == null ? null : store.table("groups").get(id);
		if (g != null || id == null) {
			return g;
		}
		for (Map<String, Object> j : store.table("v1journeys").values()) {
			if (id.equals(String.valueOf(j.get("groupid")))) {
				if (j.get("members") == null) {
					Map<String, Object> members = new LinkedHashMap<String, Object>();
					for (Map<String, Object> u : store.table("users").values()) {
						if (u.get("id").equals(j.get("author"))) {
							members.put((String) u.get("username"), "owner");
						}
					}
					j.put("members", members);
				}
				g = new LinkedHashMap<String, Object>();
				g.put("name", id);
				g.put("naturalname", j.get("subject"));
				g.put("members", j.get("members"));
				g.put("namecards", cards(j));
				g.put("journey", j.get("id"));
				return g;
			}
		}
		return null;
	}

	/**
	 * A member's invites (v1 system messages of type 1, from the group) to the people (invite) or
	 * to the members of the groups (inviteGroup) that the invitees name, but those in it already.
	 */
	private Http.Answer invite(Http.Request r, Map<String, Object> g, String me, String mine) {
		if (mine == null) {
			return Http.error(Http.PERMISSIONS, "不是群成员");
		}
		Set<String> invitees = new LinkedHashSet<String>();
		for (int i = 0; r.p("invitees[" + i + "]") != null; i++) {
			String invitee = r.p("invitees[" + i + "]");
			if (r.module.equals("/group/invite")) {
				Map<String, Object> u = store.account(invitee);
				if (u != null) {
					invitees.add((String) u.get("username"));
				}
			} else if (store.table("groups").get(invitee) != null) {
				invitees.addAll(Groups.members(store.table("groups").get(invitee)).keySet());
			}
		}
		invitees.removeAll(Groups.members(g).keySet());
		if (invitees.isEmpty()) {
			return Http.error(Http.VALIDATION, "没有可邀请的人");
		}
		String nickname = r.user.get("nickname") != null ? (String) r.user.get("nickname") : me;
		for (String invitee : invitees) {
			Map<String, Object> msg = social.newMessage("1", me, invitee,
					nickname + "邀请你加入" + (g.get("journey") != null ? "行程" : "群") + g.get("naturalname"));
			msg.put("group", g.get("name"));
			msg.put("senderType", "group");
			if (g.get("journey") != null) {
				msg.put("journey", g.get("journey"));
				msg.put("subject", g.get("naturalname"));
			}
			social.send(msg, null);
		}
		return Http.ok("");
	}

	/** A new group of the caller's (POST, with its icon as the file), or a change to the caller's (PUT). */
	private Http.Answer save(Http.Request r, String me) throws IOException {
		String nickname = r.p("nickname");
		Map<String, Object> g;
		if ("put".equals(r.p("_method"))) {
			g = r.p("id") == null ? null : store.table("groups").get(r.p("id"));
			if (g == null) {
				return Http.error(Http.VALIDATION, "没有这个群");
			}
			if (!"owner".equals(Groups.members(g).get(me))) {
				return Http.error(Http.PERMISSIONS, "只有群主能修改群资料");
			}
		} else {
			if (nickname == null || nickname.trim().isEmpty()) {
				return Http.error(Http.VALIDATION, "群名称不能为空");
			}
			String name = String.valueOf(store.next());
			g = store.row("groups", name);
			g.put("name", name);
			g.put("type", "0");
			g.put("roomid", store.next());
			g.put("creationdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Map<String, Object> members = new LinkedHashMap<String, Object>();
			members.put(me, "owner");
			g.put("members", members);
		}
		if (nickname != null && !nickname.trim().isEmpty()) {
			g.put("naturalname", nickname.trim());
		}
		if (r.p("description") != null) {
			g.put("description", r.p("description"));
		}
		if (r.files.get("file") != null) {
			g.put("bgimage", store.saveFile(r.files.get("file"), r.fileNames.get("file"), me, "group"));
		}
		return Http.ok(g.get("name"));
	}

	private Http.Answer find(Http.Request r, String me) {
		String type = r.p("queryType");
		List<Object> found = new ArrayList<Object>();
		if ("A".equals(type)) {
			String keyword = r.p("keyword");
			if (keyword == null || keyword.trim().isEmpty()) {
				return Http.error(Http.VALIDATION, "keyword is needed");
			}
			for (Map<String, Object> g : store.table("groups").values()) {
				String name = (String) g.get("naturalname");
				if (((String) g.get("name")).contains(keyword) || name != null && name.contains(keyword)) {
					found.add(summary(g));
				}
			}
			int rows = (int) V1Social.number(r.p("rows"), 10), page = (int) V1Social.number(r.p("page"), 1);
			int from = Math.min(Math.max(page - 1, 0) * rows, found.size());
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put("total", (long) found.size());
			answer.put("rows", found.subList(from, Math.min(from + rows, found.size())));
			return Http.ok(answer);
		}
		String user = me;
		if ("B".equals(type) && r.p("userid") != null && store.account(r.p("userid")) != null) {
			user = (String) store.account(r.p("userid")).get("username");
		}
		for (Map<String, Object> g : store.table("groups").values()) {
			boolean in = Groups.members(g) != null && Groups.members(g).containsKey(user);
			if ("B".equals(type) ? in : !in && found.size() < 10) {
				found.add(summary(g));
			}
		}
		return Http.ok(found);
	}

	/** GroupParser's fields of a group. */
	private Map<String, Object> summary(Map<String, Object> g) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", V1Social.number((String) g.get("name"), 0));
		p.put("roomid", g.get("roomid"));
		p.put("nickname", g.get("naturalname"));
		p.put("description", g.get("description"));
		p.put("icon", V1Social.number(g.get("bgimage") == null ? null : String.valueOf(g.get("bgimage")), 0));
		long women = 0, men = 0;
		for (String member : Groups.members(g).keySet()) {
			Map<String, Object> u = store.table("users").get(member);
			if (u != null && "W".equals(u.get("sex"))) {
				women++;
			} else {
				men++;
			}
		}
		p.put("mans", men);
		p.put("womans", women);
		return p;
	}

	/** The detail adds the owner, the first members' icons, and the caller's card and role. */
	private Map<String, Object> detail(Map<String, Object> g, String me) {
		Map<String, Object> p = summary(g);
		List<Object> icons = new ArrayList<Object>();
		for (String member : Groups.members(g).keySet()) {
			Map<String, Object> u = store.table("users").get(member);
			if ("owner".equals(Groups.members(g).get(member)) && u != null) {
				p.put("owner", social.person(u, true));
			}
			if (icons.size() < 4 && u != null) {
				icons.add(V1Social.number(u.get("icon") == null ? null : String.valueOf(u.get("icon")), 0));
			}
		}
		p.put("displayMemberIcons", icons);
		p.put("photos", new ArrayList<Object>());
		p.put("namecard", cards(g).get(me));
		p.put("role", role((String) Groups.members(g).get(me)));
		p.put("jnyid", g.get("journey") != null ? g.get("journey") : 0L);
		return p;
	}

	private Map<String, Object> member(Map<String, Object> g, String username, String role) {
		Map<String, Object> u = store.table("users").get(username);
		Map<String, Object> p = u == null ? new LinkedHashMap<String, Object>() : social.person(u, false);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("gid", V1Social.number((String) g.get("name"), 0));
		m.put("usid", p.get("numberid"));
		m.put("nickname", cards(g).get(username) != null ? cards(g).get(username) : p.get("nickname"));
		m.put("icon", p.get("icon"));
		m.put("age", p.get("age"));
		m.put("sex", p.get("sex"));
		m.put("signature", p.get("signature"));
		m.put("role", role(role));
		m.put("limits", 0L);
		return m;
	}

	private static long role(String role) {
		return "owner".equals(role) ? 1 : "admin".equals(role) ? 2 : "member".equals(role) ? 3 : 0;
	}

	private static List<String> admins(Map<String, Object> g) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Object> m : Groups.members(g).entrySet()) {
			if ("owner".equals(m.getValue()) || "admin".equals(m.getValue())) {
				list.add(m.getKey());
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cards(Map<String, Object> g) {
		Map<String, Object> cards = (Map<String, Object>) g.get("namecards");
		if (cards == null) {
			cards = new LinkedHashMap<String, Object>();
			g.put("namecards", cards);
		}
		return cards;
	}

	/** A system message of the group's own to one user. */
	private void news(Map<String, Object> g, String type, String to, String paper) {
		Map<String, Object> msg = social.newMessage(type, null, to, paper);
		msg.put("group", g.get("name"));
		msg.put("senderType", "group");
		social.send(msg, null);
	}
}
