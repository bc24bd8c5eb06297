/*
 * Wraps the server's journey, schedule, contact, custom-text, share and role endpoints behind one
 * lazily created singleton. Each method builds a parameter map or a path, sends it through the
 * inherited mHttpExecutor, and only when the executor reports no error parses result.getContent()
 * with a parser class into beans. Otherwise it returns null, false or a sentinel number. The
 * caller's ResultObject carries both the response and any error code, so callers should read it
 * after a null or false return. The save methods choose PUT when the bean's id is above 0 and POST
 * otherwise, then write the id from the response back into the bean.
 */
package com.velremex.web;

import com.velremex.bean.CustomContact;
import com.velremex.bean.CustomText;
import com.velremex.bean.Journey;
import com.velremex.bean.JourneyParam;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Schedule;
import com.velremex.bean.ScheduleActivity;
import com.velremex.bean.parser.CustomContactParser;
import com.velremex.bean.parser.CustomTextParser;
import com.velremex.bean.parser.JourneyParamParser;
import com.velremex.bean.parser.JourneyParser;
import com.velremex.bean.parser.JourneyScheduleParser;
import com.velremex.utils.Logger;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class JourneyApi extends BaseApi {

	/**
	 * Holds the only instance. The constructor is private, so defaultApi is the only way to obtain
	 * it.
	 */
	private static JourneyApi _instance;

	private JourneyApi() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance.
	 */
	public static synchronized JourneyApi defaultApi() {
		if (_instance == null) {
			_instance = new JourneyApi();
		}
		return _instance;
	}

	/**
	 * Sends version as a query parameter. It returns null when the executor reports an error,
	 * leaving the details in result.
	 */
	public JourneyParam initJourneyParam(int version, ResultObject result) {
		Map<String, Object> params = withEmptyParamterMap();
		params.put("version", version);
		String url = buildGetURL("/journey/params", params);

		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? JourneyParamParser.parser(result.getContent()) : null;
	}

	/**
	 * 搜索行程
	 * 
	 * @param key
	 *            关键字
	 * @param pageIndex
	 *            查询的页码
	 * @param result
	 * @return
	 */
	public PageInfo<Journey> searchJourney(String key, int pageIndex, ResultObject result) {
		PageInfo<Journey> info = null;
		// An empty keyword never reaches the server. It sets code ERROR_PARAMTER in result and
		// returns null.
		if (StringUtils.isEmpty(key)) {
			result.setCode(ERROR_PARAMTER);
			result.setError("查询参数错误");
		} else {
			Map<String, Object> params = withEmptyParamterMap();
			// Uses queryType "B" with a fixed orderBy of "A1" and 10 rows per page. pageIndex goes
			// both to the server and to parserPageInfo.
			params.put("queryType", "B");
			params.put("keyword", key);
			params.put("orderBy", "A1");
			params.put("page", pageIndex);
			params.put("rows", 10);
			params.put("debug", true);

			String url = buildGetURL(ApiModel.JOURNEY.getModel(), params);
			boolean noerror = mHttpExecutor.doGet(url, result);
			if (noerror) {
				info = JourneyParser.parserPageInfo(result.getContent(), pageIndex);
			}
		}
		return info;
	}

	/**
	 * 精品行程
	 * 
	 * @param pageIndex
	 * @param result
	 * @return
	 */
	public PageInfo<Journey> boutiqueJourney(int pageIndex, ResultObject result) {
		// Uses queryType "D" with no keyword and no input check, so any pageIndex is sent as
		// given.
		Map<String, Object> params = withEmptyParamterMap();
		params.put("queryType", "D");
		params.put("page", pageIndex);
		params.put("rows", 10);

		String url = buildGetURL(ApiModel.JOURNEY.getModel(), params);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? JourneyParser.parserPageInfo(result.getContent(), pageIndex) : null;
	}

	/**
	 * 按类查询行程
	 * 
	 * @param classify
	 * @param order
	 * @param pageIndex
	 * @param result
	 * @return
	 */
	public PageInfo<Journey> classifyJourney(JourneyParam.Classify classify, JourneyParam.Order order, int pageIndex,
			ResultObject result) {
		PageInfo<Journey> info = null;
		// A null classify is rejected with code ERROR_PARAMTER before any request. order has no
		// such check and must be non-null, because getCode is called on it.
		if (classify == null) {
			result.setCode(ERROR_PARAMTER);
			result.setError("查询参数错误");
		} else {
			Map<String, Object> params = withEmptyParamterMap();
			// Uses queryType "A". It sends the classify id as classes and the order's code as
			// orderBy, 10 rows per page.
			params.put("queryType", "A");
			params.put("classes", classify.getId());
			params.put("orderBy", order.getCode());
			params.put("page", pageIndex);
			params.put("rows", 10);

			String url = buildGetURL(ApiModel.JOURNEY.getModel(), params);
			boolean noerror = mHttpExecutor.doGet(url, result);
			if (noerror) {
				info = JourneyParser.parserPageInfo(result.getContent(), pageIndex);
			}
		}
		return info;
	}

	/**
	 * 保存行程信息
	 * 
	 * @param bean
	 * @param result
	 * @return
	 */
	public boolean saveJourney(Journey bean, ResultObject result) {
		boolean ok = false;
		// A null bean returns false without a request and leaves result untouched.
		if (bean != null) {
			String url = buildPostURL(ApiModel.JOURNEY.getModel());
			Map<String, Object> param = bean.toMap();
			param.put("debug", true);

			boolean noerror;
			// An id above 0 marks an existing journey and is sent as PUT; 0 or negative is sent as
			// POST to the same URL. For example, a new bean with id 0 is POSTed, and if the
			// content is "57" the bean's id becomes 57, so saving the same bean again goes through
			// PUT.
			if (bean.getId() > 0) {
				noerror = mHttpExecutor.doPut(url, param, result);
			} else {
				noerror = mHttpExecutor.doPost(url, param, result);
			}

			if (noerror) {
				bean.setId(NumberUtils.toInt(result.getContent()));
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * 查询行程日程安排信息
	 * 
	 * @param jnyid
	 *            行程标识
	 * @param result
	 * @return
	 */
	public List<Schedule> queryJourneySchedule(int jnyid, ResultObject result) {
		List<Schedule> list = null;
		// jnyid 0 is accepted. A negative id returns null without a request and leaves result
		// untouched.
		if (jnyid >= 0) {
			Map<String, Object> map = withEmptyParamterMap();
			map.put("jnyid", jnyid);
			String url = buildGetURL(ApiModel.JOURNEY_SCHEDULE.getModel(), map);

			boolean noerror = mHttpExecutor.doGet(url, result);
			if (noerror) {
				list = JourneyScheduleParser.parser(result.getContent());
			}
		}
		return list;
	}

	/**
	 * 保存行程安排
	 * 
	 * @param bean
	 * @param result
	 * @return
	 */
	public boolean saveSchedule(Schedule bean, ResultObject result) {
		boolean ok = false;
		// Needs a non-null schedule that has jnyid >= 0. Otherwise it returns false without a
		// request. The PUT/POST choice and id write-back follow saveJourney.
		if (bean != null && bean.getJnyid() >= 0) {
			Map<String, Object> param = bean.toMap();
			String url = buildPostURL(ApiModel.JOURNEY_SCHEDULE.getModel());

			boolean noerror;
			if (bean.getId() > 0) {
				noerror = mHttpExecutor.doPut(url, param, result);
			} else {
				noerror = mHttpExecutor.doPost(url, param, result);
			}

			if (noerror) {
				bean.setId(NumberUtils.toInt(result.getContent()));
				ok = true;
			}
		}
		return ok;
	}

	public boolean saveScheduleActivity(ScheduleActivity bean, ResultObject result) {
		boolean ok = false;
		// The activity is tied to a schedule through sid, which must be >= 0. The same
		// PUT-if-id-above-0 rule decides the method, and the returned content becomes the
		// activity's id.
		if (bean != null && bean.getSid() >= 0) {
			Map<String, Object> param = bean.toMap();
			String url = buildPostURL(ApiModel.JOURNEY_SCHEDULE_ITEM.getModel());

			boolean noerror;
			if (bean.getId() > 0) {
				noerror = mHttpExecutor.doPut(url, param, result);
			} else {
				noerror = mHttpExecutor.doPost(url, param, result);
			}

			if (noerror) {
				bean.setId(NumberUtils.toInt(result.getContent()));
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Returns the executor's flag directly. A negative jnyid yields false with no request. The log
	 * line is written only on success.
	 */
	public boolean publish(int jnyid, ResultObject result) {
		boolean noerror = false;
		if (jnyid >= 0) {
			Map<String, Object> param = withEmptyParamterMap();
			param.put("id", jnyid);
			String url = buildPostURL(ApiModel.JOURNEY_PUBLISH.getModel());

			noerror = mHttpExecutor.doPost(url, param, result);
			if (noerror) {
				Logger.d("BaseApi", "jdoe 行程发布成功 >> " + result.getContent());
			}
		}
		return noerror;
	}

	/**
	 * The id is embedded in the path, so id 12 requests "/journey/12". parserJourneyDetail fills
	 * the passed jny in place. On success the same object is returned, and on a parse failure null
	 * is returned, so a caller holding jny may still see it partly filled.
	 */
	public Journey queryJourneyDetail(Journey jny, ResultObject result) {
		Journey detail = null;
		if (jny != null && jny.getId() >= 0) {
			Map<String, Object> param = withEmptyParamterMap();
			param.put("id", jny.getId());

			String url = buildGetURL("/journey/" + jny.getId(), null);
			boolean noerror = mHttpExecutor.doGet(url, result);
			if (noerror) {
				boolean sucess = JourneyParser.parserJourneyDetail(result.getContent(), jny);
				detail = !sucess ? null : jny;
			}
		}
		return detail;
	}

	/**
	 * 查询账号自己编辑的行程
	 * 
	 * @param account
	 * @param pageIndex
	 * @param history
	 * @param result
	 * @return
	 */
	public PageInfo<Journey> queryAccountJourney(int account, int pageIndex, boolean history, ResultObject result) {
		// Uses queryType "C" with version -1 and the history flag. owner is added only when
		// account > 0, so account 0 or a negative account sends no owner filter.
		Map<String, Object> param = withEmptyParamterMap();
		param.put("queryType", "C");
		param.put("version", -1);
		param.put("page", pageIndex);
		param.put("rows", 10);
		param.put("history", history);
		if (account > 0) {
			param.put("owner", account);
		}

		String url = buildGetURL(ApiModel.JOURNEY.getModel(), param);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? JourneyParser.parserPageInfo(result.getContent(), pageIndex) : null;
	}

	/**
	 * 查询常用联系人列表
	 * 
	 * @param result
	 * @return
	 */
	public List<CustomContact> queryContacts(ResultObject result) {
		String url = buildGetURL(ApiModel.CUSTOM_CONTACT.getModel(), null);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? CustomContactParser.parserList(result.getContent()) : null;
	}

	/**
	 * 添加常用联系人
	 * 
	 * @param result
	 * @return
	 */
	public boolean addContacts(CustomContact bean, ResultObject result) {
		// bean must be non-null because its getters are called before any request. On success the
		// server's id is stored with setSid, not setId.
		String url = buildPostURL(ApiModel.CUSTOM_CONTACT.getModel());
		Map<String, Object> paramter = withEmptyParamterMap();
		paramter.put("name", bean.getUsername());
		paramter.put("phone", bean.getUserPhone());

		boolean noerror = mHttpExecutor.doPost(url, paramter, result);
		if (noerror) {
			bean.setSid(NumberUtils.toInt(result.getContent()));
		}
		return noerror;
	}

	/**
	 * 修改常用联系人
	 * 
	 * @param contact
	 * @param username
	 * @param phone
	 * @param result
	 * @return
	 */
	public boolean modifyContacts(int contact, String username, String phone, ResultObject result) {
		// Updates an existing contact by PUT to the same model URL used for adding, with the id in
		// the body rather than the path.
		String url = buildPostURL(ApiModel.CUSTOM_CONTACT.getModel());
		Map<String, Object> paramter = withEmptyParamterMap();
		paramter.put("id", contact);
		paramter.put("name", username);
		paramter.put("phone", phone);
		return mHttpExecutor.doPut(url, paramter, result);
	}

	/**
	 * 删除常用联系人
	 * 
	 * @param contact
	 * @param result
	 * @return
	 */
	public boolean deleteContacts(int contact, ResultObject result) {
		// The contact id is appended to the path, so contact 7 targets "/user/contact/7". No body
		// is sent.
		String url = buildPostURL("/user/contact/" + contact);
		return mHttpExecutor.doDelete(url, null, result);
	}

	/**
	 * 查询自定义提示
	 * 
	 * @return
	 */
	public List<CustomText> queryCustomText(ResultObject result) {
		String url = buildGetURL(ApiModel.CUSTOM_INSTRUCTION.getModel(), null);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? CustomTextParser.parserList(result.getContent()) : null;
	}

	/**
	 * Maps the bean's title to "name" and its content to "template". On success the new id goes
	 * into sid.
	 */
	public boolean addCustomText(CustomText bean, ResultObject result) {
		String url = buildPostURL(ApiModel.CUSTOM_INSTRUCTION.getModel());
		Map<String, Object> paramter = withEmptyParamterMap();
		paramter.put("name", bean.getTitle());
		paramter.put("template", bean.getContent());

		boolean noerror = mHttpExecutor.doPost(url, paramter, result);
		if (noerror) {
			bean.setSid(NumberUtils.toInt(result.getContent()));
		}
		return noerror;
	}

	/**
	 * 修改常用文本
	 * 
	 * @param id
	 * @param content
	 * @param result
	 * @return
	 */
	public boolean modifyCustomText(int id, String title, String content, ResultObject result) {
		// Uses the same field names as addCustomText, so title and content reach the server as
		// "name" and "template".
		String url = buildPostURL(ApiModel.CUSTOM_INSTRUCTION.getModel());
		Map<String, Object> paramter = withEmptyParamterMap();
		paramter.put("id", id);
		paramter.put("name", title);
		paramter.put("template", content);
		return mHttpExecutor.doPut(url, paramter, result);
	}

	/**
	 * 删除常用文本
	 * 
	 * @param id
	 * @param result
	 * @return
	 */
	public boolean deleteCustomText(int id, ResultObject result) {
		// The id is placed in the path, followed by a debug query flag, and no body is sent.
		String url = buildPostURL("/journey/custom/" + id + "?debug=true");
		return mHttpExecutor.doDelete(url, null, result);
	}

	/**
	 * 转发和分享接口
	 * 
	 * @param type
	 *            0,行程，1招集令，2听见族
	 * @param id
	 * @param result
	 * @return
	 */
	public int shareCount(int type, int id, ResultObject result) {
		// Types 0, 1 and 2 are mapped to the strings below. Any other value sends only id, with no
		// type key.
		Map<String, Object> paramter = withEmptyParamterMap();
		if (type == 0) {
			paramter.put("type", "journey");
		} else if (type == 1) {
			paramter.put("type", "convoke");
		} else if (type == 2) {
			paramter.put("type", "seenheard");
		}
		paramter.put("id", id);

		String url = buildPostURL("/share/count");
		boolean noerror = mHttpExecutor.doPost(url, paramter, result);
		// Returns the count parsed from the response, or -1 when the request fails.
		return noerror ? NumberUtils.toInt(result.getContent()) : -1;
	}

	/**
	 * 查询用户对某个行程的角色信息
	 * 
	 * @param jid
	 * @param result
	 * @return 角色值，请求失败时返回 -10
	 */
	public int queryRole(int jid, ResultObject result) {
		// The jid is embedded in the path, so jid 5 requests "/journey/key_info/5". The role value
		// comes from parserRole.
		String url = buildGetURL("/journey/key_info/" + jid, null);
		boolean noerror = mHttpExecutor.doGet(url, result);
		return noerror ? JourneyParser.parserRole(result.getContent()) : -10;
	}
}
