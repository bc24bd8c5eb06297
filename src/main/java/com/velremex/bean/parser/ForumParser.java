/*
 * Maps server JSON into forum posts (ForumBean), ConvokeBean and TravelNewBean entries, and into
 * PageInfo pages of each. The page methods read total, derive a page count for pages of ten, then
 * parse each object in rows; the single-item methods parse one object. Nested author and master
 * objects go through parserUser or become a Visitor, and each contents array becomes
 * ForumContentBean items via parserContent. Failures are mostly caught and reported as false or
 * null, and PageInfo and TravelNewBean arguments are filled in place.
 */
package com.velremex.bean.parser;

import com.velremex.bean.ConvokeBean;
import com.velremex.bean.ForumBean;
import com.velremex.bean.ForumContentBean;
import com.velremex.bean.PageInfo;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.Visitor;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumParser extends IParser<ForumBean> {
	/**
	 * Returns true once the whole payload is read. It returns false for empty or unparseable text,
	 * or when any step throws; in that case result may already hold the total, page count and some
	 * rows.
	 */
	public static boolean parserForumBeans(String data,
			PageInfo<ForumBean> result) {
		boolean flag = false;
		final JSONObject object = createJSONObject(data);
		if (object != null) {
			try {
				int total = getInt(object, "total");
				result.setTotal(total);

				// Rounds up to whole pages of ten: total 25 gives 25 / 10 + 1 = 3, total 20 gives
				// exactly 2, and total 0 gives 0.
				int page = 0;
				if (total % 10 > 0) {
					page = total / 10 + 1;
				} else {
					page = total / 10;
				}
				result.setPageCount(page);

				JSONArray array = getArrray(object, "rows");
				if (array != null)
					for (int index = 0; index < array.length(); index++) {
						JSONObject obj = array.getJSONObject(index);
						final ForumBean bean = parserForumBean(obj);
						// parserForumBean returns null for a row it cannot read, so such rows are
						// skipped rather than failing the page.
						if (bean != null)
							result.addObject(bean);
					}
				flag = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Uses the same paging as parserForumBeans. Each row is mapped inline with the same fields as
	 * parserConvokeBean, so a change to one mapping must also be made in the other.
	 */
	public static boolean parserConvokeBeans(String data,
			PageInfo<ConvokeBean> result) {
		boolean flag = false;
		final JSONObject object = createJSONObject(data);
		if (object != null) {
			try {
				int total = getInt(object, "total");
				result.setTotal(total);

				int page = 0;
				if (total % 10 > 0) {
					page = total / 10 + 1;
				} else {
					page = total / 10;
				}
				result.setPageCount(page);

				JSONArray array = getArrray(object, "rows");
				if (array != null)
					for (int index = 0; index < array.length(); index++) {
						JSONObject obj = array.getJSONObject(index);
						final ConvokeBean bean = new ConvokeBean();

						bean.setId(getInt(obj, "id"));
						bean.setGoOff(getDate(obj, "goOff"));
						bean.setPubTime(getDate(obj, "pubTime"));
						bean.setReplys(getInt(obj, "replys"));
						bean.setSubject(getString(obj, "subject"));

						bean.setDepCityName(getString(obj, "depCityName"));
						// The depName and desName keys feed the detail address fields, while the
						// city names come from their own keys.
						bean.setDepDetailAddress(getString(obj, "depName"));
						bean.setDesCityName(getString(obj, "desCityName"));
						bean.setDesDetailAddress(getString(obj, "desName"));

						final JSONObject usrObject = getObject(obj, "author");
						if (usrObject != null)
							bean.setAuthor(parserUser(usrObject));

						final JSONArray contents = getArrray(obj, "contents");
						if (contents != null)
							for (int number = 0; number < contents.length(); number++) {
								JSONObject eobj = contents.getJSONObject(number);
								ForumContentBean newbean = parserContent(eobj);
								// Convoke contents go to addPublishContent, not to addContent as
								// in the forum and travel beans.
								bean.addPublishContent(newbean);
							}
						result.addObject(bean);
					}
				flag = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Null or empty text, or text that is not a JSON object, gives null: createJSONObject returns
	 * null and the object overload checks for it.
	 */
	public static ForumBean parserForumBean(String data) {
		return parserForumBean(createJSONObject(data));
	}

	public static ForumBean parserForumBean(JSONObject object) {
		if (object == null)
			return null;
		try {
			ForumBean bean = new ForumBean();
			bean.setId(getInt(object, "id"));
			bean.setFloor(getInt(object, "floor"));
			bean.setPid(getInt(object, "pid"));
			bean.setPubTime(getDate(object, "pubTime"));
			bean.setRfloor(getInt(object, "rfloor"));
			bean.setAnonymous(getString(object, "anonymous"));
			bean.setRanonymous(getString(object, "ranonymous"));
			bean.setPraiseCount(getInt(object, "praise"));
			bean.setCanPraises(getString(object, "mePraise"));

			String rid = getString(object, "rid");
			// rid may be absent or non-numeric, and anything NumberUtils.isNumber rejects is
			// stored as 0.
			bean.setRid(NumberUtils.isNumber(rid) ? NumberUtils.toInt(rid) : 0);
			bean.setRvst(getString(object, "rvst"));
			bean.setVst(getString(object, "vst"));

			// a "Y" visitor flag means the person is a plain visitor, not a registered user
			final JSONObject masterObject = getObject(object, "master");
			if (masterObject != null) {
				// rvst decides how master is read and vst decides how author is read; the two
				// flags are checked independently.
				if (bean.getRvst() != null && bean.getRvst().equals("Y")) {
					Visitor visitor = new Visitor();
					visitor.setId(getString(masterObject, "id"));
					visitor.setName(getString(masterObject, "name"));
					bean.setMaster(visitor);
				} else {
					bean.setMaster(parserUser(masterObject));
				}
			}

			final JSONObject usrObject = getObject(object, "author");
			if (usrObject != null) {
				if (bean.getVst() != null && bean.getVst().equals("Y")) {
					Visitor visitor = new Visitor();
					visitor.setId(getString(usrObject, "id"));
					visitor.setName(getString(usrObject, "name"));
					bean.setAuthor(visitor);
				} else {
					bean.setAuthor(parserUser(usrObject));
				}
			}

			final JSONArray contents = getArrray(object, "contents");
			if (contents != null)
				for (int number = 0; number < contents.length(); number++) {
					JSONObject eobj = contents.getJSONObject(number);
					ForumContentBean newbean = parserContent(eobj);
					bean.addContent(newbean);
				}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * There is no null check here, so callers pass only objects they have already found. The icon
	 * field is an integer key turned into a URL.
	 */
	public static VelremexUser parserUser(JSONObject obj) {
		VelremexUser velremexUser = new VelremexUser();
		velremexUser.setNumberid(getInt(obj, "numberid"));
		velremexUser.setNickname(getString(obj, "nickname"));

		velremexUser.setIcon(ImageUtils.getURLByIconKey(getInt(obj, "icon")));

		velremexUser.setAge(getInt(obj, "age"));
		velremexUser.setSignature(getString(obj, "signature"));
		velremexUser.setSex(getString(obj, "sex"));
		return velremexUser;
	}

	/**
	 * Callers add one result per array element in array order. The order field is stored but not
	 * used for sorting here.
	 */
	public static ForumContentBean parserContent(JSONObject obj) {
		ForumContentBean contentBean = new ForumContentBean();
		contentBean.setTitle(getString(obj, "title"));
		contentBean.setType(getString(obj, "type"));
		contentBean.setSize(getInt(obj, "size"));
		contentBean.setOrder(getInt(obj, "order"));
		contentBean.setContent(getString(obj, "content"));
		return contentBean;
	}

	/**
	 * Single-item form of the row mapping in parserConvokeBeans. Returns null for empty or
	 * unparseable text, or on any exception.
	 */
	public static ConvokeBean parserConvokeBean(String data) {
		final JSONObject object = createJSONObject(data);
		if (object == null)
			return null;
		try {
			ConvokeBean bean = new ConvokeBean();
			bean.setId(getInt(object, "id"));
			bean.setGoOff(getDate(object, "goOff"));
			bean.setPubTime(getDate(object, "pubTime"));
			bean.setReplys(getInt(object, "replys"));
			bean.setSubject(getString(object, "subject"));

			bean.setDepCityName(getString(object, "depCityName"));
			bean.setDepDetailAddress(getString(object, "depName"));
			bean.setDesCityName(getString(object, "desCityName"));
			bean.setDesDetailAddress(getString(object, "desName"));

			final JSONObject usrObject = getObject(object, "author");
			if (usrObject != null)
				bean.setAuthor(parserUser(usrObject));

			final JSONArray contents = getArrray(object, "contents");
			if (contents != null)
				for (int number = 0; number < contents.length(); number++) {
					JSONObject eobj = contents.getJSONObject(number);
					ForumContentBean newbean = parserContent(eobj);
					bean.addPublishContent(newbean);
				}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false when data is not a JSON object or any step throws. In that case beans may
	 * already hold the total, page count and earlier rows.
	 */
	public static boolean parserTravelBeans(String data,
			PageInfo<TravelNewBean> beans) {
		final JSONObject object = createJSONObject(data);
		if (object == null)
			return false;
		try {
			int total = getInt(object, "total");
			beans.setTotal(total);

			int page = 0;
			if (total % 10 > 0) {
				page = total / 10 + 1;
			} else {
				page = total / 10;
			}
			beans.setPageCount(page);

			JSONArray array = getArrray(object, "rows");
			if (array != null)
				for (int index = 0; index < array.length(); index++) {
					JSONObject obj = array.getJSONObject(index);
					final TravelNewBean bean = new TravelNewBean();

					bean.setId(getInt(obj, "id"));
					bean.setExpireTime(getDate(obj, "expire"));
					bean.setSubject(getString(obj, "subject"));
					bean.setLat(getDouble(obj, "lat"));
					bean.setLot(getDouble(obj, "lot"));

					bean.setRange(getInt(obj, "range"));
					bean.setPubTime(getDate(obj, "pubTime"));
					// The keys differ from ForumBean here: replys feeds setReplays, and praises
					// (plural) feeds the praise count.
					bean.setReplays(getInt(obj, "replys"));
					bean.setShareTimes(getInt(obj, "shareTimes"));
					bean.setViews(getInt(obj, "views"));
					bean.setAnonymous(getString(obj, "anonymous"));
					bean.setPraiseCount(getInt(obj, "praises"));
					bean.setCanPraises(getString(obj, "mePraise"));

					// Only the row at index 0 of this call gets true; every later row gets false.
					bean.setShowType(index == 0);

					final JSONObject usrObject = getObject(obj, "author");
					if (usrObject != null)
						bean.setAuthor(parserUser(usrObject));

					final JSONArray contents = getArrray(obj, "contents");
					if (contents != null)
						for (int number = 0; number < contents.length(); number++) {
							JSONObject eobj = contents.getJSONObject(number);
							ForumContentBean newbean = parserContent(eobj);
							bean.addContent(newbean);
						}
					beans.addObject(bean);
				}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes into the caller's bean instead of returning one. The field reads are outside any try,
	 * so only a JSONException in the contents loop gives false, leaving the bean with its fields
	 * and any contents added before the failure.
	 */
	public static boolean parserTravelBean(String data, TravelNewBean bean) {
		final JSONObject object = createJSONObject(data);
		if (object == null)
			return false;

		bean.setId(getInt(object, "id"));
		bean.setSubject(getString(object, "subject"));
		bean.setLat(getDouble(object, "lat"));
		bean.setLot(getDouble(object, "lot"));

		bean.setRange(getInt(object, "range"));
		bean.setPubTime(getDate(object, "pubTime"));
		bean.setExpireTime(getDate(object, "expire"));
		bean.setReplays(getInt(object, "replys"));
		bean.setShareTimes(getInt(object, "shareTimes"));
		bean.setViews(getInt(object, "views"));
		bean.setAnonymous(getString(object, "anonymous"));
		bean.setPraiseCount(getInt(object, "praises"));
		bean.setCanPraises(getString(object, "mePraise"));

		final JSONObject usrObject = getObject(object, "author");
		if (usrObject != null)
			bean.setAuthor(parserUser(usrObject));

		final JSONArray contents = getArrray(object, "contents");
		if (contents != null) {
			try {
				for (int number = 0; number < contents.length(); number++) {
					JSONObject eobj = contents.getJSONObject(number);
					ForumContentBean newbean = parserContent(eobj);
					bean.addContent(newbean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public static boolean parserTravelBeanPraise(String data) {
		final JSONObject object = createJSONObject(data);
		if (object == null)
			return false;
		// True only when the content field reads as 1; empty or unparseable text gives false.
		return getInt(object, "content") == 1;
	}

}
