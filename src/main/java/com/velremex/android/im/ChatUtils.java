/*
 * Caches group, group-member and friend records in process-wide synchronized maps keyed by id
 * strings. A miss is filled from the local stores, and if none knows the id a placeholder whose
 * nickname is the id is cached and returned. A background web request then overwrites that entry
 * and saves the result through SystemDao. Callers may therefore get the placeholder first and the
 * fuller record on a later call.
 */
package com.velremex.android.im;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.bean.Friendly;
import com.velremex.bean.Journey;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.bean.VelremexUser;
import com.velremex.db.FriendlyDao;
import com.velremex.db.GroupDao;
import com.velremex.db.JourneyDao;
import com.velremex.db.SystemDao;
import com.velremex.db.UserDao;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.web.IMFriendlyWebApi;
import com.velremex.web.IMGroupWebApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ChatUtils {

	private static Map<String, VelremexGroup> groups = Collections.synchronizedMap(new HashMap<String, VelremexGroup>());
	/**
	 * Outer key is the group id string; each inner map is keyed by user id string, is created on
	 * first use and is synchronized itself.
	 */
	private static Map<String, Map<String, VelremexGroupMember>> groupMember = Collections.synchronizedMap(new HashMap<String, Map<String, VelremexGroupMember>>());

	private static Map<String, Friendly> friendlys = Collections.synchronizedMap(new HashMap<String, Friendly>());

	/**
	 * Empties all three caches so the next lookups go back to the stores; a request still running
	 * can put its result back afterwards.
	 */
	public static void reset(){
		groups.clear();
		groupMember.clear();
		friendlys.clear();
	}

	public static VelremexGroup getVelremexGroup(String groupid) {
		VelremexGroup info = groups.get(groupid);
		if (info == null) {
			// With create false a null here means no store knew the group, which is the case that
			// needs a placeholder and a network fetch.
			info = queryVelremexGroupByDb(groupid, false);
			if (info == null) {
				info = new VelremexGroup();
				info.setGroupname(NumberUtils.toInt(groupid));
				info.setNickname(groupid);
				int grouname = NumberUtils.toInt(groupid);
				// The placeholder is cached before the fetch starts, so repeat calls return it
				// instead of starting more requests while one is pending.
				groups.put(groupid, info);
				// The fetched group is stored under String.valueOf of this int, so it replaces the
				// placeholder only when that string equals groupid.
				queryGroupDetail(grouname);
			} else {
				groups.put(groupid, info);
			}
		}
		return info;
	}

	public static VelremexGroupMember getVelremexGroupMember(String groupid, String userid) {
		Map<String, VelremexGroupMember> members = groupMember.get(groupid);
		if (members == null) {
			// The group's member map is created before the lookup so that later calls and the
			// background fetch share one map.
			members = Collections.synchronizedMap(new HashMap<String, VelremexGroupMember>());
			groupMember.put(groupid, members);
		}
		VelremexGroupMember member = members.get(userid);
		if (member == null) {
			member = GroupDao.defaultDao().queryGroupMember(groupid, NumberUtils.toInt(userid));
			if (member == null) {
				// SystemDao holds members saved by earlier network fetches, so a member fetched
				// once is found here on later runs.
				member = SystemDao.defaultDao().queryVelremexGroupMember(groupid, userid);
			}
			if (member == null) {
				member = new VelremexGroupMember();
				member.setGroupid(NumberUtils.toInt(groupid));
				member.setUserid(NumberUtils.toInt(userid));
				member.setNickname(userid);
				queryGroupMember(NumberUtils.toInt(groupid), userid);
			}
			// The placeholder and any found record are both cached under userid, the same key the
			// background fetch writes to.
			members.put(userid, member);
		}
		return member;
	}

	private static void queryGroupDetail(final int grouname) {
		// The request runs on a new thread; when it returns null nothing changes and the
		// placeholder stays cached.
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncNetworkTask(null) {
			@Override
			public void dispose(ResultObject result) {
				VelremexGroup info = IMGroupWebApi.defaultApi().queryGroupDetail(grouname, result);
				if (info != null) {
					groups.put(String.valueOf(grouname), info);
					SystemDao.defaultDao().insertGroupInfo(info);
				}
			}
		});
	}

	private static void queryGroupMember(final int grouname, final String userid) {
		AsyncTaskExecutor.executeTaskInNewThread(new AsyncNetworkTask(null) {
			@Override
			public void dispose(ResultObject result) {
				VelremexGroupMember member = IMGroupWebApi.defaultApi().queryGroupMember(String.valueOf(grouname), String.valueOf(userid), result);
				if (member != null) {
					member.setGroupid(grouname);
					// The map may be gone after reset, so it is recreated here before the fetched
					// member is stored.
					Map<String, VelremexGroupMember> members = groupMember.get(String.valueOf(grouname));
					if (members == null) {
						members = Collections.synchronizedMap(new HashMap<String, VelremexGroupMember>());
						groupMember.put(String.valueOf(grouname), members);
					}
					members.put(userid, member);
					SystemDao.defaultDao().insertVelremexGroupMember(member);
				}
			}
		});
	}

	/**
	 * 根据numberid查询好友的信息。
	 * */
	public static Friendly queryFriendly(final int numberid) {
		Friendly info = friendlys.get(String.valueOf(numberid));
		if (info == null) {
			info = queryFriendlyByDb(numberid, false);
			if (info == null) {
				info = new Friendly();
				info.setNumberid(numberid);
				info.setNickname(String.valueOf(numberid));
				friendlys.put(String.valueOf(numberid), info);
				// Same placeholder-then-fetch flow as for groups, but started through executeTask
				// instead of executeTaskInNewThread.
				AsyncTaskExecutor.executeTask(new AsyncNetworkTask(null) {
					@Override
					public void dispose(ResultObject result) {
						Friendly friendly = IMFriendlyWebApi.defaultApi().queryFriendlyInfo(numberid, result);
						if (friendly != null) {
							friendlys.put(String.valueOf(numberid), friendly);
							SystemDao.defaultDao().insertFriendlyInfo(friendly);
						}
					}
				});
			} else {
				friendlys.put(String.valueOf(numberid), info);
			}
		}
		return info;
	}

	/**
	 * 根据numberid在数据库中查找Friendly对象，只做实时查询不做其他操作
	 * */
	public static Friendly queryFriendlyByDb(int numberid, boolean create) {
		// Lookup order is the friend table, then the user table converted into a Friendly, then
		// SystemDao's saved network results; for example a user 1001 with no nickname gets the
		// nickname "1001".
		Friendly info = FriendlyDao.defaultDao().queryFriendly(numberid);
		if (info == null) {
			VelremexUser user = UserDao.defaultDao().queryUser(numberid);
			if (user != null) {
				info = new Friendly();
				info.setNumberid(numberid);
				info.setUsername(user.getUsername());
				info.setNickname(user.getNickname() != null ? user.getNickname() : String.valueOf(numberid));
				info.setIcon(user.getIcon());
			}
		}

		if (info == null) {
			info = SystemDao.defaultDao().queryFriendlyInfo(numberid);
		}

		if (info == null && create) {
			info = new Friendly();
			info.setNumberid(numberid);
			info.setNickname(String.valueOf(numberid));
		}
		return info;
	}

	public static VelremexGroup queryVelremexGroupByDb(String groupid, boolean create) {
		// Lookup order is the group table, then the journey bound to this group, whose subject
		// becomes the nickname and whose icon key becomes an icon URL, then SystemDao.
		VelremexGroup info = GroupDao.defaultDao().queryGroupInfo(NumberUtils.toInt(groupid));
		if (info == null) {
			Journey jny = JourneyDao.defaultDao().queryJourneyByGroupid(NumberUtils.toInt(groupid));
			if (jny != null) {
				info = new VelremexGroup();
				info.setGroupname(NumberUtils.toInt(groupid));
				info.setNickname(jny.getSubject());
				info.setIcon(ImageUtils.getURLByIconKey(jny.getIcon()));
			}
		}

		if (info == null) {
			info = SystemDao.defaultDao().queryVelremexGroup(groupid);
		}

		// A placeholder is built only on request, so callers passing false can tell that no store
		// had the group.
		if (info == null && create) {
			info = new VelremexGroup();
			info.setGroupname(NumberUtils.toInt(groupid));
			info.setNickname(groupid);
		}
		return info;
	}
}
