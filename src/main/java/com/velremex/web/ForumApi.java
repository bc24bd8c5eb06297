/*
 * Calls the comment (replys), recruitment (convoke) and seenheard endpoints. Each method builds a
 * parameter map, sends a GET, POST or PUT through the shared HttpExecutor, and passes the reply
 * content to ForumParser to fill a PageInfo or a bean. The one instance comes from defaultApi.
 * Query methods return null or false when either the request or the parse fails. Write methods
 * copy the id from the reply into the caller's bean.
 */
package com.velremex.web;

import com.velremex.bean.ConvokeBean;
import com.velremex.bean.FormBean;
import com.velremex.bean.ForumBean;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.Timestamp;
import com.velremex.bean.TravelNewBean;
import com.velremex.bean.parser.ForumParser;
import com.velremex.utils.NumberUtils;
import com.velremex.utils.StringUtils;

import java.util.Map;

/**
 * 评论，招募，随时随地聆听
 */
public class ForumApi extends BaseApi {

	private static ForumApi _instance;

	private ForumApi() {

	}

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls share one
	 * object.
	 */
	public static synchronized ForumApi defaultApi() {
		if (_instance == null) {
			_instance = new ForumApi();
		}
		return _instance;
	}

	/**
	 * @param pid
	 * @param page
	 * @param path
	 * @param master
	 * @param result
	 * @return
	 */
	public PageInfo<ForumBean> queryReplayBeans(int pid, int page, String path,
			boolean master, ResultObject result) {
		// With master set, "master=y" is sent and path is ignored; otherwise a non-empty path
		// becomes "sort". For example, pid=3, page=2, path "x" gives
		// "/replys?debug=true&pid=3&page=2&rows=10&sort=x".
		Map<String, Object> param = withEmptyParamterMap();
		param.put("pid", pid);
		param.put("page", page);
		param.put("rows", 10);
		if (master) {
			param.put("master", "y");
		} else {
			if (!StringUtils.isEmpty(path)) {
				param.put("sort", path);
			}
		}

		String url = buildGetURL(ApiModel.REPLYS.getModel(), param);

		// The page index is set before parsing, and the list is discarded if parsing fails.
		PageInfo<ForumBean> list = null;
		boolean noerror = mHttpExecutor.doGet(url, result);
		if (noerror) {
			list = new PageInfo<ForumBean>();
			list.setPageIndex(page);
			noerror = ForumParser.parserForumBeans(result.getContent(), list);
			if (!noerror) {
				list = null;
			}
		}
		return list;
	}

	/**
	 * @param keyword
	 * @param page
	 * @param accountId
	 * @param result
	 * @param isOwner
	 * @return
	 */
	public PageInfo<ConvokeBean> queryConvokeBeans(String keyword, int page,
			int accountId, ResultObject result, boolean isOwner) {
		// isOwner chooses queryType B over A, and owner is added only for a positive accountId. A
		// null keyword is put here but dropped by buildGetURL.
		Map<String, Object> param = withEmptyParamterMap();
		if (isOwner) {
			param.put("queryType", "B");
		} else {
			param.put("queryType", "A");
		}
		param.put("keyword", keyword);
		param.put("page", page);
		param.put("rows", 10);
		if (accountId > 0) {
			param.put("owner", accountId);
		}

		String url = buildGetURL(ApiModel.CONVOKE.getModel(), param);

		PageInfo<ConvokeBean> list = null;
		boolean noerror = mHttpExecutor.doGet(url, result);
		if (noerror) {
			list = new PageInfo<ConvokeBean>();
			list.setPageIndex(page);
			noerror = ForumParser.parserConvokeBeans(result.getContent(), list);
			if (!noerror) {
				list = null;
			}
		}
		return list;
	}

	/**
	 * @param bean
	 * @param result
	 * @return
	 */
	public boolean publishConvokeBean(ConvokeBean bean, ResultObject result) {
		// An id above zero updates with PUT, otherwise POST creates; both go to
		// "/convoke?debug=true". The reply is read as an int and written back as the bean's id in
		// both cases.
		Map<String, Object> param = bean.toMap();
		boolean noerror = false;
		String url = buildPostURL(new StringBuilder(ApiModel.CONVOKE.getModel())
				.append("?debug=true").toString());
		if (bean.getId() > 0) {
			noerror = mHttpExecutor.doPut(url, param, result);
		} else {
			noerror = mHttpExecutor.doPost(url, param, result);
		}
		if (noerror) {
			bean.setId(NumberUtils.toInt(result.getContent()));
		}
		return noerror;
	}

	/**
	 * @param convokeid
	 * @param result
	 * @return
	 */
	public ConvokeBean queryConvokeBean(int convokeid, ResultObject result) {
		// buildPostURL is used for a GET here, giving "/convoke/{id}" with no debug query.
		String url = buildPostURL(new StringBuilder(ApiModel.CONVOKE.getModel())
				.append("/").append(convokeid).toString());

		ConvokeBean bean = null;
		boolean noerror = mHttpExecutor.doGet(url, result);
		if (noerror) {
			bean = ForumParser.parserConvokeBean(result.getContent());
		}
		return bean;
	}

	/**
	 * @param forumBean
	 * @param stamp
	 * @param result
	 * @return
	 */
	public boolean addReplay(ForumBean forumBean, Timestamp stamp,
			ResultObject result) {
		boolean noerror = true;
		FormBean form = forumBean.toForm();
		// REPLYS already holds "?debug=true", so this always POSTs a multipart form to
		// "/replys?debug=true", with the form's files and "flag" added.
		String url = buildPostURL(ApiModel.REPLYS.getModel());
		Map<String, Object> map = form.getProperty();
		map.put("flag", stamp.getStamp());
		noerror = mHttpExecutor.doPost(url, map, form.getFiles(), FileApi.TIMEOUT,
				result);
		if (noerror) {
			forumBean.setId(NumberUtils.toInt(result.getContent()));
			noerror = true;
		}
		return noerror;
	}

	/**
	 * @param travelNewBean
	 * @param stamp
	 * @param result
	 * @return
	 */
	public boolean addTravelNew(TravelNewBean travelNewBean, Timestamp stamp,
			ResultObject result) {

		boolean noerror = false;

		FormBean form = travelNewBean.toForm();
		String url = buildPostURL(ApiModel.SEENHEARD.getModel());
		Map<String, Object> map = form.getProperty();
		map.put("flag", stamp.getStamp());

		// An id below zero creates with POST, while zero or above updates with PUT; both send the
		// form's files with the upload timeout.
		if (travelNewBean.getId() < 0) {
			noerror = mHttpExecutor.doPost(url, map, form.getFiles(), FileApi.TIMEOUT,
					result);
		} else {
			noerror = mHttpExecutor.doPut(url, map, form.getFiles(), FileApi.TIMEOUT,
					result);
		}
		if (noerror) {
			travelNewBean.setId(NumberUtils.toInt(result.getContent()));
			noerror = true;
		}
		return noerror;
	}

	/**
	 * @param pageInfo
	 * @param page
	 * @param result
	 * @param isOwner
	 * @param ownerID
	 * @return
	 */
	public boolean queryTravelBeans(PageInfo<TravelNewBean> pageInfo, int page,
			ResultObject result, boolean isOwner, int ownerID) {
		// Fills the caller's pageInfo rather than returning one; owner is sent only in queryType
		// B.
		Map<String, Object> param = withEmptyParamterMap();
		if (isOwner) {
			param.put("queryType", "B");
			param.put("owner", ownerID);
		} else {
			param.put("queryType", "A");
		}
		param.put("page", page);
		param.put("rows", 10);

		String url = buildGetURL(ApiModel.SEENHEARD.getModel(), param);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if (noerror) {
			pageInfo.setPageIndex(page);
			noerror = ForumParser.parserTravelBeans(result.getContent(),
					pageInfo);
		}
		return noerror;
	}
	
	public PageInfo<TravelNewBean> queryHotTravelBeans(ResultObject result){
		// Fetches the first page of five, ordered by "hot"; the page index is not set on the
		// result.
		Map<String, Object> param = withEmptyParamterMap();
		param.put("queryType", "A");
		param.put("orderBy","hot");
		param.put("page", 1);
		param.put("rows", 5);

		String url = buildGetURL(ApiModel.SEENHEARD.getModel(), param);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if (noerror) {
			PageInfo<TravelNewBean> pageInfo = new PageInfo<TravelNewBean>();
			noerror = ForumParser.parserTravelBeans(result.getContent(),
					pageInfo);
			if(noerror){
				TravelNewBean item = null;
				// Each item is marked travelType 1, and only the first gets showType true, so
				// three items give true, false, false.
				for(int i = 0; i < pageInfo.getDatas().size();i++){
					item = pageInfo.getDatas().get(i);
					item.setTravelType(1);
					item.setShowType(i == 0);
				}
			}
			return noerror ? pageInfo : null;
		}
		return null;
	}

	/**
	 * @param travelNewID
	 * @param result
	 * @return
	 */
	public TravelNewBean queryTravelNewBean(int travelNewID, ResultObject result) {
		// The empty map adds no query, so id 42 gives ".../seenheard/42".
		Map<String, Object> param = withEmptyParamterMap();
		String url = buildGetURL(new StringBuilder(ApiModel.SEENHEARD.getModel())
				.append("/").append(travelNewID).toString(), param);

		TravelNewBean bean = null;

		boolean noerror = mHttpExecutor.doGet(url, result);
		if (noerror) {
			bean = new TravelNewBean();
			noerror = ForumParser.parserTravelBean(result.getContent(), bean);
			if (!noerror) {
				bean = null;
			}
		}
		return bean;
	}

	/**
	 * @param pid
	 * @param uid
	 * @param praise
	 * @param result
	 * @return
	 */
	public int praiseTravelNewBean(int pid, String uid, boolean praise,
			ResultObject result) {
		// praise is sent as the string "true" or "false" to "/post/praise"; the reply is read as
		// an int, or -1 on failure.
		Map<String, Object> param = withEmptyParamterMap();
		param.put("id", pid);
		param.put("praise", String.valueOf(praise));

		String url = this.buildPostURL("/post/praise");
		boolean noerror = mHttpExecutor.doPost(url, param, result);
		return noerror ? NumberUtils.toInt(result.getContent()) : -1;
	}

	/**
	 * @param id
	 * @param uid
	 * @param praise
	 * @param result
	 * @return
	 */
	public int praiseForumBean(int id, String uid, boolean praise,
			ResultObject result) {
		Map<String, Object> param = withEmptyParamterMap();
		param.put("id", id);
		param.put("praise", String.valueOf(praise));
		// Here debug goes as a form parameter, since "/replys/praise" carries no query.
		param.put("debug", true);

		String url = this.buildPostURL("/replys/praise");
		boolean noerror = mHttpExecutor.doPost(url, param, result);
		return noerror ? NumberUtils.toInt(result.getContent()) : -1;
	}
}
