/*
 * Builds VelremexGroup and VelremexGroupMember objects from server JSON. The list, page and detail
 * entry points all share the private parser, which maps the base group fields, the owner, photo
 * keys and member icon keys; paserGroupDetail then adds per-user fields. Members are mapped
 * separately by parserMembers and paserMember, which copy the same keys and must be kept in step.
 */
package com.velremex.bean.parser;

import com.velremex.bean.ImageBean;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexGroup;
import com.velremex.bean.VelremexGroupMember;
import com.velremex.bean.VelremexUser;
import com.velremex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupParser extends IParser<VelremexGroup> {

	/**
	 * Empty text gives null and malformed JSON throws IllegalArgumentException. Groups that parser
	 * cannot read are left out rather than failing the list.
	 */
	public static List<VelremexGroup> parserGroupList(String data) {
		final JSONArray array = createJSONArray(data);
		if (array == null)
			return null;
		try {
			List<VelremexGroup> result = new ArrayList<VelremexGroup>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				VelremexGroup kf = parser(obj);
				if (kf != null)
					result.add(kf);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean parserPageInfo(String data,
			PageInfo<VelremexGroup> beans) {
		final JSONObject object = createJSONObject(data);
		if (object == null)
			return false;
		try {
			int total = getInt(object, "total");
			beans.setTotal(total);

			// Uses the same round-up into pages of ten as ForumParser, so total 11 gives 11 / 10 +
			// 1 = 2 pages.
			int page = 0;
			if (total % 10 > 0) {
				page = total / 10 + 1;
			} else {
				page = total / 10;
			}
			beans.setPageCount(page);

			JSONArray array = getArrray(object, "rows");
			for (int index = 0; index < array.length(); index++) {
				JSONObject obj = array.getJSONObject(index);

				VelremexGroup kf = parser(obj);
				if (kf != null)
					beans.addObject(kf);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The extra fields come from the same object as the base fields. If reading them fails, the
	 * error is printed and the group is still returned with its base fields; if parser itself
	 * fails, null is returned.
	 */
	public static VelremexGroup paserGroupDetail(String data) {
		final JSONObject object = createJSONObject(data);
		if (object == null)
			return null;
		VelremexGroup kf = parser(object);
		if (kf != null)
			try {
				kf.setVcardName(getString(object, "namecard"));
				kf.setRole(getInt(object, "role"));
				kf.setJnyid(getInt(object, "jnyid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return kf;
	}

	/**
	 * Returns null when anything outside the member-icon loop throws, which the list and page
	 * callers treat as a row to skip.
	 */
	private static VelremexGroup parser(JSONObject obj) {
		try {
			VelremexGroup kf = new VelremexGroup();
			kf.setGroupname(getInt(obj, "id"));
			kf.setRoomid(getInt(obj, "roomid"));
			kf.setMans(getInt(obj, "mans"));
			kf.setWomans(getInt(obj, "womans"));
			kf.setDescription(getString(obj, "description"));
			kf.setNickname(getString(obj, "nickname"));
			kf.setIcon(ImageUtils.getURLByIconKey(getInt(obj, "icon")));
			// The owner object is turned back into text so VelremexUserParser can parse it.
			final JSONObject owner = getObject(obj, "owner");
			if (owner != null) {
				VelremexUser user = VelremexUserParser.parserUserDetail(owner
						.toString());
				kf.setOwner(user);
			}

			JSONArray array = getArrray(obj, "photos");
			if (array != null) {
				// Each photo key yields three URLs: full size, the 72 variant, and a square of the
				// medium icon width. For example, a width of 120 asks for 120 by 120.
				int size = ImageUtils.getMediumIconWidth();
				for (int index = 0; index < array.length(); index++) {
					int number = array.getInt(index);
					ImageBean image = new ImageBean();
					image.setFilePath(ImageUtils.getURLByIconKey(number));
					image.setFileIconPath(ImageUtils.getURLBy72IconKey(number));
					image.setFileMediumPath(ImageUtils.getURLBySizeIconKey(number,
							size, size));
					image.setFileId(number);
					kf.addImageBean(image);
				}
			}

			array = getArrray(obj, "displayMemberIcons");
			if (array != null) {
				for (int index = 0; index < array.length(); index++)
					try {
						int number = array.getInt(index);
						ImageBean image = new ImageBean();
						image.setFilePath(ImageUtils.getURLByIconKey(number));
						kf.addMemberIcon(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			return kf;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * gid feeds the group id and usid the user id. Any bad element makes the whole call return
	 * null.
	 */
	public static List<VelremexGroupMember> parserMembers(String data) {
		final JSONArray array = createJSONArray(data);
		if (array == null)
			return null;
		try {
			List<VelremexGroupMember> result = new ArrayList<VelremexGroupMember>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				VelremexGroupMember member = new VelremexGroupMember();
				member.setAge(getInt(obj, "age"));
				member.setGroupid(getInt(obj, "gid"));
				member.setIcon(ImageUtils.getURLByIconKey(getInt(obj, "icon")));
				member.setLimits(getInt(obj, "limits"));
				member.setNickname(getString(obj, "nickname"));
				member.setSex(getString(obj, "sex"));
				member.setSignature(getString(obj, "signature"));
				member.setUserid(getInt(obj, "usid"));
				member.setRole(getInt(obj, "role"));
				result.add(member);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for empty or unparseable text, or if a field read throws.
	 */
	public static VelremexGroupMember paserMember(String data) {
		final JSONObject obj = createJSONObject(data);
		if (obj == null)
			return null;
		try {
			VelremexGroupMember member = new VelremexGroupMember();
			member.setAge(getInt(obj, "age"));
			member.setGroupid(getInt(obj, "gid"));
			member.setIcon(ImageUtils.getURLByIconKey(getInt(obj, "icon")));
			member.setLimits(getInt(obj, "limits"));
			member.setNickname(getString(obj, "nickname"));
			member.setSex(getString(obj, "sex"));
			member.setSignature(getString(obj, "signature"));
			member.setUserid(getInt(obj, "usid"));
			member.setRole(getInt(obj, "role"));
			return member;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
