/*
 * Builds and splits XMPP address strings for a fixed server domain. gen adds the domain and a
 * default resource, genBareJID removes the resource, and getName keeps the part before '@'. The
 * group helpers build or recognise addresses on the conference subdomain. Null input, and shapes a
 * method does not handle (such as two '@'), give null.
 */
package com.velremex.android.api.xmpp.util;

public class JIDUtils {
	public static String gen(String userid) {
		if (userid == null) {
			return null;
		}
		String[] jids = userid.split("@");
		if (jids.length == 1) {
			userid += "@";
			userid += "im.example";
			userid += "/";
			userid += "Smack";
		} // 有用户名及@
		else if (jids.length == 2) {
			String[] jids_3 = jids[1].split("/");
			if (jids_3.length == 1) {
				userid += "/";
				userid += "Smack";
			} else if (jids_3.length != 2) {
				userid = null;
			}
		} else {
			userid = null;
		}
		return userid;
	}

	public static String gen(long loginid) {
		return gen(String.valueOf(loginid));
	}

	public static String genBareJID(String jid) {
		String ret = null;
		if (jid == null) {
			return null;
		}
		String[] arr = jid.split("/");
		if (arr.length == 1) // 传入不带资源的jid
		{
			String[] arr_ = arr[0].split("@");
			// 只有username@domain
			if (arr_.length == 2) {
				ret = arr[0];
			} // 只有username
			else if (arr_.length == 1) {
				ret = arr_[0];
				ret += "@";
				ret += "im.example";
			}
		} else if (arr.length == 2) {
			if (arr[0].contains("@")) {
				ret = arr[0];
			}
		}

		return ret;
	}

	/**
	 * Unlike the other methods, this one needs an instance; a null domain falls back to the static
	 * one-argument form.
	 */
	public String genBareJID(String userid, String domain) {
		String jid = null;
		if (userid == null) {
			return jid;
		}
		if (domain == null) {
			return genBareJID(userid);
		}
		jid = userid + "@" + domain;

		return jid;
	}

	public static String getSource(String jid) {
		String reource = null;
		if (jid == null) {
			return null;
		}
		if (jid != null && JIDUtils.isGroup(jid)) {
			int index = jid.lastIndexOf('/');
			if (index >= 0) {
				reource = jid.substring(index + 1, jid.length());
			}

		}
		return reource;

	}

	public static String getName(String jid_or_name) {
		String name = null;
		if (jid_or_name == null || jid_or_name.trim().length() == 0) {
			return null;
		}
		String[] arr = jid_or_name.split("@");
		if (arr.length == 1) {
			name = jid_or_name;
		} else if (arr.length == 2) {
			name = arr[0];
		}
		return name;
	}

	public static String genGroupId(Long groupid) {
		return groupid == null ? null : JIDUtils.genGroupId(groupid.toString());
	}

	public static String genGroupId(String groupId) {
		String group = null;
		if (groupId == null) {
			return null;
		}
		String[] arr = groupId.split("@");
		if (arr.length == 1) {
			group = groupId;
			group += "@";
			group += "conference";
			group += ".";
			group += "im.example";
		} else if (arr.length == 2) {
			group = arr[0];
			group += "@";
			group += "conference";
			group += ".";
			group += "im.example";
		}
		return group;
	}

	/**
	 * Only the domain between '@' and the first '/' is compared, so the resource does not affect
	 * the result.
	 */
	public static boolean isGroup(String jid) {
		boolean isGroup = false;
		if (jid == null || jid.trim().length() == 0) {
			return isGroup;
		}
		String[] arr = jid.split("/");
		String[] arr1 = arr[0].split("@");
		if (arr1.length == 2) {

			String group = "conference.im.example";
			isGroup = arr1[1].equals(group);
		}
		return isGroup;
	}
}
