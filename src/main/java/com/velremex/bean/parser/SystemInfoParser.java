/*
 * Turns server JSON text into app beans: ads, home-page sections, journeys, convoke items, system
 * settings, visitor and account-binding data, and hot regions. Each entry point starts from the
 * inherited createJSONObject or createJSONArray helper. The shared parse method fills an
 * AdvertiseBean and is reused by every ad path. Nested records go to JourneyParser, ForumParser,
 * JourneyParamParser and ImageBeanParser. Depending on the method, a failure is printed and then
 * either drops the whole result or keeps what was built so far.
 */
package com.velremex.bean.parser;

import com.velremex.bean.AdvertiseBean;
import com.velremex.bean.BindAccountData;
import com.velremex.bean.ConvokeBean;
import com.velremex.bean.HomeInfo;
import com.velremex.bean.ImageBean;
import com.velremex.bean.Journey;
import com.velremex.bean.RegionHot;
import com.velremex.bean.SystemInfo;
import com.velremex.bean.Visitor;
import com.velremex.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoParser extends IParser<SystemInfo> {

	@Override
	public SystemInfo parserObject(String json) {
		return null;
	}

	/**
	 * Appends one AdvertiseBean per array element to the caller's list. Nothing is added when the
	 * text isn't an array. If an element fails, the beans added before it stay in the list and the
	 * rest are skipped.
	 */
	public static void parserAds(String json, List<AdvertiseBean> ads) {
		try {
			JSONArray jallAd = createJSONArray(json);
			if (jallAd != null) {
				int count = jallAd.length();
				for (int i = 0; i < count; i++) {
					JSONObject type = jallAd.getJSONObject(i);
					AdvertiseBean adBean = new AdvertiseBean();
					parse(type, adBean);
					ads.add(adBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a HomeInfo from four optional arrays plus a journeyParams string. Each array that is
	 * present is parsed into beans and also kept as raw text through its set...Json setter. Any
	 * exception in any section discards the whole HomeInfo and returns null, unlike the list
	 * parsers below, which keep partial results.
	 */
	public static HomeInfo parserHomeInfo(String json) {
		JSONObject jo = createJSONObject(json);
		if (jo == null)
			return null;
		HomeInfo homeInfo = new HomeInfo();
		try {
			JSONArray adsarray = getArrray(jo, "ads");
			if (adsarray != null) {
				for (int i = 0, j = adsarray.length(); i < j; i++) {
					JSONObject jsonObject = adsarray.getJSONObject(i);
					AdvertiseBean bean = new AdvertiseBean();
					parse(jsonObject, bean);
					homeInfo.addAdvertise(bean);
				}
				homeInfo.setAdJson(adsarray.toString());
			}

			adsarray = getArrray(jo, "convoke");
			if (adsarray != null) {
				for (int i = 0, j = adsarray.length(); i < j; i++) {
					// Convoke entries are read as strings, not objects, and each string gets its
					// own parse in ForumParser.
					String convoke = adsarray.getString(i);
					ConvokeBean bean = ForumParser.parserConvokeBean(convoke);
					homeInfo.addConvokeBean(bean);
				}
				homeInfo.setConvokeJson(adsarray.toString());
			}

			adsarray = getArrray(jo, "journey");
			if (adsarray != null) {
				for (int i = 0, j = adsarray.length(); i < j; i++) {
					JSONObject jsonObject = adsarray.getJSONObject(i);
					Journey bean = JourneyParser.parser(jsonObject);
					homeInfo.addJourney(bean);
				}
				homeInfo.setJourneyJson(adsarray.toString());
			}

			// Roadbook elements share the journey format and JourneyParser but go into the
			// separate road-book list.
			adsarray = getArrray(jo, "roadbook");
			if (adsarray != null) {
				for (int i = 0, j = adsarray.length(); i < j; i++) {
					JSONObject jsonObject = adsarray.getJSONObject(i);
					Journey bean = JourneyParser.parser(jsonObject);
					homeInfo.addRoadBook(bean);
				}
				homeInfo.setRbJson(adsarray.toString());
			}

			homeInfo.setParam(JourneyParamParser.parser(getString(jo, "journeyParams")));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return homeInfo;
	}

	/**
	 * Returns an empty list when the text isn't an array, and null when any element fails.
	 */
	public static List<Journey> parserJourney(String json) {
		try {
			JSONArray adsarray = createJSONArray(json);
			List<Journey> ret = new ArrayList<>();
			if (adsarray != null) {
				for (int i = 0, j = adsarray.length(); i < j; i++) {
					JSONObject jsonObject = adsarray.getJSONObject(i);
					Journey bean = JourneyParser.parser(jsonObject);
					ret.add(bean);
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}

	/**
	 * Same rules as parserJourney, but elements are strings handed to ForumParser.
	 */
	public static List<ConvokeBean> parserConvokeBeans(String json) {
		try {
			JSONArray adsarray = createJSONArray(json);
			List<ConvokeBean> ret = new ArrayList<>();
			if (adsarray != null) {
				for (int i = 0, j = adsarray.length(); i < j; i++) {
					String convoke = adsarray.getString(i);
					ConvokeBean bean = ForumParser.parserConvokeBean(convoke);
					ret.add(bean);
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}

	public static SystemInfo parser(String json) {
		JSONObject jo = createJSONObject(json);
		if (jo == null)
			return null;
		SystemInfo info = new SystemInfo();
		info.setVersion(getString(jo, "version"));
		info.setOpenapiURL(getString(jo, "openapiURL"));
		info.setImHost(getString(jo, "imHost"));
		info.setImPort(getString(jo, "imPort"));
		JSONArray logos = getArrray(jo, "logos");
		if (logos != null) {
			for (int i = 0, n = logos.length(); i < n; i++) {
				// The try sits inside the loop, so one malformed logo is skipped without losing
				// the others. Logos that the image parser returns as null are dropped too.
				try {
					JSONObject logoObj = logos.getJSONObject(i);
					ImageBean imageBean = ImageBeanParser.parserLogo(logoObj);
					if (imageBean != null) {
						info.addLogo(imageBean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	public static Visitor parserVisitor(String json) {
		JSONObject jo = createJSONObject(json);
		if (jo != null) {
			try {
				Visitor vis = new Visitor();
				vis.setId(getString(jo, "content"));
				// The display name is a fixed prefix followed by the id read from content; an id
				// of 42 gives the prefix plus 42.
				vis.setName("游客" + vis.getId());
				return vis;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static BindAccountData parseBindAccountData(String json) {
		JSONObject jo = createJSONObject(json);
		if (jo != null) {
			try {
				BindAccountData data = new BindAccountData();
				data.setPhone(getString(jo, "phone"));
				data.setEmail(getString(jo, "email"));
				return data;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Fills the caller's bean and also returns it. When rs is null it returns null and leaves the
	 * bean untouched. The base fields are set first so they survive if the type-specific step
	 * throws.
	 */
	public static final AdvertiseBean parse(JSONObject rs, AdvertiseBean bean) {
		if (rs == null) {
			return null;
		}

		bean.setBeginTime(getString(rs, "beginTime"));
		// Only the client image goes through ImageUtils.formatImageUrl; webImage is stored as
		// received.
		bean.setClientImage(ImageUtils.formatImageUrl(getString(rs, "clientImage")));
		bean.setEndTime(getString(rs, "endTime"));
		bean.setId(getLong(rs, "id"));
		bean.setRemark(getString(rs, "remark"));
		bean.setName(getString(rs, "subject"));
		bean.setType(getString(rs, "type"));
		bean.setWebImage(getString(rs, "webImage"));
		bean.setVaildFlag(getString(rs, "valid"));

		// For the four known type codes, remark holds a nested JSON object. S-01 supplies a link,
		// and S-02, S-03 and S-04 each supply a postId that goes to jnyid, tid or cid. Other types
		// leave these unset. A remark that isn't JSON, or a missing type, is caught here, and only
		// the target field stays empty.
		try {
			if (bean.getType().equals("S-01")) {
				JSONObject jo = new JSONObject(bean.getRemark());
				if (jo != null) {
					bean.setUrl(getString(jo, "link"));
				}
			} else if (bean.getType().equals("S-02")) {
				JSONObject jo = new JSONObject(bean.getRemark());
				if (jo != null) {
					bean.setJnyid(getInt(jo, "postId"));
				}
			} else if (bean.getType().equals("S-03")) {
				JSONObject jo = new JSONObject(bean.getRemark());
				if (jo != null) {
					bean.setTid(getInt(jo, "postId"));
				}
			} else if (bean.getType().equals("S-04")) {
				JSONObject jo = new JSONObject(bean.getRemark());
				if (jo != null) {
					bean.setCid(getInt(jo, "postId"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Never returns null: if the text isn't a JSON object, parse returns early and the caller gets
	 * an empty AdvertiseBean.
	 */
	public static AdvertiseBean convete(String json) {
		JSONObject jsonObject = createJSONObject(json);
		AdvertiseBean adBean = new AdvertiseBean();
		parse(jsonObject, adBean);
		return adBean;
	}

	/**
	 * Returns null only when the text isn't an array. An element failure ends the loop, but the
	 * beans parsed before it are still returned.
	 */
	public static List<AdvertiseBean> parserList(String jsonArrayGroupList) {
		JSONArray jallAd = createJSONArray(jsonArrayGroupList);
		if (jallAd == null)
			return null;
		List<AdvertiseBean> list = new ArrayList<>();
		try {
			int length = jallAd.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jallAd.getJSONObject(i);
				AdvertiseBean adBean = new AdvertiseBean();
				parse(jsonObject, adBean);
				list.add(adBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same partial-result rule as parserList; code, pcode and step are read as ints.
	 */
	public static List<RegionHot> parserHotRegion(String json) {
		JSONArray jsonArray = createJSONArray(json);
		if (jsonArray == null)
			return null;
		List<RegionHot> list = new ArrayList<>();
		try {
			for (int i = 0, j = jsonArray.length(); i < j; i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				RegionHot bean = new RegionHot();
				bean.setCode(getInt(jo, "code"));
				bean.setAddress(getString(jo, "address"));
				bean.setFname(getString(jo, "fullName"));
				bean.setName(getString(jo, "name"));
				bean.setPcode(getInt(jo, "pcode"));
				bean.setSpell(getString(jo, "spell"));
				bean.setStep(getInt(jo, "step"));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
