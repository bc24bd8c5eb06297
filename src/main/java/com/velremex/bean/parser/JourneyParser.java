/*
 * Builds Journey beans from server JSON at three levels of detail. parser maps one list-item
 * object, with its themes and a brief author record; parserPageInfo and parserJourneyList run it
 * over each element of a paged "rows" array or a bare array. parserJourneyDetail refills an
 * existing Journey in place from the full detail payload, passing day schedules to
 * JourneyScheduleParser and themes to JourneyParamParser.parserClassify. parserRole pulls only the
 * numeric role out of a response.
 */
package com.velremex.bean.parser;

import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.PageInfo;
import com.velremex.bean.Schedule;
import com.velremex.bean.VelremexUser;
import com.velremex.utils.ImageUtils;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JourneyParser extends IParser<Journey> {
	@Override
	public Journey parserObject(String json) {
		return null;
	}

	public static Journey parser(JSONObject json) {
		if (json == null) {
			return null;
		}
		Journey j = new Journey();
		j.setId(getInt(json, "id"));// 游记id
		j.setGroupId(getInt(json, "groupid"));// 游记的群id
		j.setSubject(getString(json, "subject"));// 标题
		j.setReplies(getInt(json, "replies"));// 回复数
		j.setGooff(getDate(json, "gooff"));
		j.setDay(getInt(json, "days"));// 天数
		j.setIcon(getInt(json, "icon"));// 封面
		j.setIconLink(getString(json, "iconLink"));// 游记简图
		j.setExpenses(getInt(json, "expenses"));// 费用
		j.setMileage(getInt(json, "mileage"));// 公里
		j.setDistance(getDouble(json, "distance")); // 距离
		
		// Themes sit in their own try, so a bad theme element only stops the theme list and the
		// author block below is still read.
		try {
			JSONArray themes = getArrray(json, "themes");
			if (themes != null) {
				for (int i = 0, size = themes.length(); i < size; i++) {
					JSONObject so = themes.getJSONObject(i);
					JourneyParam.Classify clas = JourneyParamParser.parserClassify(so);
					if (clas != null) {
						j.addClassify(clas);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An absent or empty status is stored as "-1", so the publish status never ends up empty.
		String status = getString(json, "status");
		if (!StringUtils.isEmpty(status)) {
			j.setPublishStatus(status);
		} else {
			j.setPublishStatus("-1");
		}
		
		try {
			// The list payload gives the author icon as a ready link in iconLink, unlike the
			// detail payload, which passes a numeric icon key through ImageUtils.
			JSONObject uo = getObject(json, "authorInfo");// 发布游记的人
			if (uo != null) {
				VelremexUser user = new VelremexUser();
				user.setNumberid(getInt(uo, "numberid"));
				user.setIcon(getString(uo,"iconLink"));
				user.setNickname(getString(uo, "nickname"));
				j.setAuthorInfo(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return j;
	}

	/**
	 * Returns null when the text does not parse or anything inside throws, including a missing
	 * "rows" key, since org.json getJSONArray throws rather than returning null; pageIndex is
	 * copied through unchanged.
	 */
	public static PageInfo<Journey> parserPageInfo(String json, int pageIndex) {
		JSONObject jo = createJSONObject(json);
		try {
			if (jo != null) {
				int total = getInt(jo, "total");
				int pageCount = 0;

				PageInfo<Journey> info = new PageInfo<Journey>();
				info.setTotal(total);
				info.setPageIndex(pageIndex);

				// Page size is fixed at 10 and the count is rounded up: total 25 gives 25 / 10 + 1
				// = 3 pages, total 20 gives 2, total 0 gives 0.
				if (total % 10 > 0) {
					pageCount = total / 10 + 1;
				} else {
					pageCount = total / 10;
				}
				info.setPageCount(pageCount);
				JSONArray array = jo.getJSONArray("rows");
				if (array != null) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						// Elements for which parser returns null are left out of the page.
						Journey bean = parser(array.getJSONObject(i));
						if (bean != null) {
							info.addObject(bean);
						}
					}
					return info;
				}

				return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike parserPageInfo, every parsed element is added exactly as returned; any exception
	 * discards the whole list and null is returned.
	 */
	public static List<Journey> parserJourneyList(String json) {
		JSONArray array = createJSONArray(json);
		if (array == null) {
			return null;
		}
		try {
			List<Journey> list = new ArrayList<Journey>();
			int size = array.length();
			for (int i = 0; i < size; i++) {
				Journey bean = parser(array.getJSONObject(i));
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only when the whole payload was read; it returns false for a null j,
	 * unparseable text, or an exception midway, and in that last case the fields already set on j
	 * stay set.
	 */
	public static boolean parserJourneyDetail(String json, Journey j) {

		if (j == null) {
			return false;
		}
		JSONObject jo = createJSONObject(json);
		if (jo == null) {
			return false;
		}
		try {
			// reset and setJson run before any field is read, so the same Journey can be refilled
			// from a new detail response, and the raw text is kept on the bean.
			j.reset();
			j.setJson(json);
			/***
			 * { journey:journey, authorInfo:authorInfo, photosLinks:photosLinks,
			 * contacts:contacts, customs:customs }
			 * 
			 */
			j.setAddress(getString(jo, "journey"));
			j.setAuthor(getInt(jo, "author"));
			j.setApplyStatus(getString(jo, "applyStatus"));
			JSONObject info = getObject(jo, "authorInfo");
			if (info != null) {
				VelremexUser user = new VelremexUser();
				user.setNumberid(getInt(info, "numberid"));
				user.setSex(getString(info, "sex"));
				user.setSignature(getString(info, "signature"));
				user.setAge(getInt(info, "age"));
				user.setNickname(getString(info, "nickname"));
				// Here the author icon arrives as a numeric key and ImageUtils turns it into a
				// URL, unlike the iconLink string used in parser.
				user.setIcon(ImageUtils.getURLByIconKey(getInt(info, "icon")));
				j.setAuthorInfo(user);
			}
			//图片链接
			JSONArray photos2 = getArrray(jo, "photosLinks");
			if(photos2 != null){
				for (int i = 0, size = photos2.length(); i < size; i++) {
					String url = photos2.getString(i);
					ImageBean item = new ImageBean();
					item.setFilePath(url);
					item.setFileIconPath(url);
					item.setFileMediumPath(url);
					j.addPhotoLink(item);
				}
			}
			
			JSONArray photos = getArrray(jo, "photos");
			if (photos != null) {
				// Photos are numeric file keys; each yields a full URL, a 72 icon URL and a square
				// medium URL whose side is the medium icon width, read once before the loop.
				int width = ImageUtils.getMediumIconWidth();
				for (int i = 0, size = photos.length(); i < size; i++) {
					int fid = photos.getInt(i);
					ImageBean item = new ImageBean();
					item.setId(photos.getInt(i));
					item.setFilePath(ImageUtils.getURLByIconKey(fid));
					item.setFileIconPath(ImageUtils.getURLBy72IconKey(fid));
					item.setFileMediumPath(ImageUtils.getURLBySizeIconKey(fid,
							width, width));
					item.setFileId(fid);
					j.addImageBean(item);
				}
			}

			j.setContact(getString(jo, "contact"));
			//联系人
			JSONArray array = getArrray(jo, "contacts");
			if (array != null) {
				for (int i = 0, size = array.length(); i < size; i++) {
					JSONObject o = array.getJSONObject(i);
					CustomContact bean = new CustomContact();
					bean.setUsername(getString(o, "name"));
					bean.setUserPhone(getString(o, "phone"));
					j.addContacts(bean);
				}
			}
			
			//自定义提醒
			JSONArray customs = getArrray(jo, "customs");
			if (customs != null) {
				for (int i = 0, size = customs.length(); i < size; i++) {
					JSONObject o = customs.getJSONObject(i);
					CustomText bean = new CustomText();
					bean.setTitle(getString(o, "name"));
					bean.setContent(getString(o, "template"));
					j.addCustoms(bean);
				}
			}

			j.setDay(getInt(jo, "days"));
			j.setDepCityName(getString(jo, "depCityName"));
			j.setDepDetailAddress(getString(jo, "depName"));
			j.setDesCityName(getString(jo, "desCityName"));
			j.setDesDetailAddress(getString(jo, "desName"));
			j.setDescription(getString(jo, "description"));
			j.setExpenses(getInt(jo, "expenses"));
			j.setGooff(getDate(jo, "goOff"));
			j.setGroupId(getInt(jo, "groupid"));
			j.setIcon(getInt(jo, "icon"));
			j.setId(getInt(jo, "id"));
			j.setIntegrity(getDouble(jo, "integrity"));
			j.setIsmember(getString(jo, "ismember"));
			j.setItinerary(getString(jo, "itinerary"));
			j.setJourneyStatus(getString(jo, "jnyStatus"));
			j.setMileage(getInt(jo, "mileage"));
			j.setRoleValue(getInt(jo, "role"));
			j.setOpenOn(getString(jo, "openon"));
			j.setPhone(getString(jo, "phone"));
			j.setPubDate(getDate(jo, "pubdate"));
			j.setPubStatus(getInt(jo, "pubStatus"));
			j.setJnyRate(getInt(jo, "rate"));
			j.setJnyRateTimes(getInt(jo, "rateTimes"));
			j.setReplies(getInt(jo, "replys"));
			JSONArray schedules = getArrray(jo, "schedules");
			if (schedules != null) {
				for (int i = 0, size = schedules.length(); i < size; i++) {
					JSONObject so = schedules.getJSONObject(i);
					//行程按天展开
					Schedule bean = JourneyScheduleParser.parserObject(so);
					if (bean != null) {
						j.addSchedule(bean);
					}
				}
			}
			j.setSubject(getString(jo, "subject"));

			JSONArray themes = getArrray(jo, "themes");
			if (themes != null) {
				for (int i = 0, size = themes.length(); i < size; i++) {
					JSONObject so = themes.getJSONObject(i);
					JourneyParam.Classify clas = JourneyParamParser.parserClassify(so);
					if (clas != null) {
						j.addClassify(clas);
					}
				}
			}
			
			j.setEndDate(getDate(jo, "toa"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the role as an int only when the value is present and NumberUtils accepts it as a
	 * number; otherwise, or on any exception, returns -1.
	 */
	public static int parserRole(String str){
		JSONObject object = createJSONObject(str);
		try{
			String v = IParser.getString(object, "role");
			if(v != null && NumberUtils.isNumber(v)){
				return NumberUtils.toInt(v);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}
}
