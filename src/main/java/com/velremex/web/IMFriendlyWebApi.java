/*
 * Wraps the friend-related endpoints of the API in a lazily created singleton built on BaseApi.
 * Each method fills a parameter map, builds a URL and sends it through the shared mHttpExecutor.
 * Queries hand the unwrapped content to VelremexUserParser and return null when either the request
 * or the parsing fails, while write operations return the executor's boolean. In both cases the
 * caller's ResultObject keeps the code and content for diagnosis.
 */
package com.velremex.web;

import com.velremex.bean.Friendly;
import com.velremex.bean.PageInfo;
import com.velremex.bean.ResultObject;
import com.velremex.bean.VelremexUser;
import com.velremex.bean.parser.VelremexUserParser;

import java.util.List;
import java.util.Map;

public class IMFriendlyWebApi extends BaseApi{
	
	/**
	 * Created on the first call to defaultApi and reused for every later call.
	 */
	private static IMFriendlyWebApi _instance;
	
	private IMFriendlyWebApi(){
		super();
	}
	
	/**
	 * Declared synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized IMFriendlyWebApi defaultApi(){
		if(_instance == null){
			_instance = new IMFriendlyWebApi();
		}
		return _instance;
	}
	
	
	/**
	 * 获取好友列表
	 * @param account
	 * @param result
	 * @return
	 */
	public List<Friendly> queryFriendlys(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("queryType", "B");
		map.put("version", -1);
		// GET parameters go into the URL itself, because doGet sends no body.
		String url = buildGetURL(ApiModel.USER.getModel(), map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return VelremexUserParser.parserFriendlyList(result.getContent());
		}
		return null;
	}
	
	/**
	 * 搜索用户
	 * @param key
	 * @param pageIndex
	 * @param result
	 * @return
	 */
	public PageInfo<Friendly> searchFriendly(String key, int pageIndex, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("queryType", "A");
		map.put("keyword", key);
		map.put("page", pageIndex);
		// The page size is fixed at 10 results.
		map.put("rows", 10);
		String url = buildGetURL(ApiModel.USER.getModel(), map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			PageInfo<Friendly> page = new PageInfo<Friendly>();
			// The page index is set before parsing so the parser fills in the rest; if
			// parserPageInfo returns false the page is dropped and null is returned, even though
			// the request succeeded.
			page.setPageIndex(pageIndex);
			if(VelremexUserParser.parserPageInfo(result.getContent(), page)){
				return page;
			}
		}
		return null;
	}
	
	/**
	 * 查询自己好友的详细资料
	 * @param account
	 * @param result
	 * @return
	 */
	public VelremexUser queryUserDetail(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("jny", false);
		// Uses the same URL and parameters as queryFriendlyInfo; only the parser and the return
		// type differ.
		String url = buildGetURL(ApiModel.USER.getModel()+"/"+account, map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return VelremexUserParser.parserUserDetail(result.getContent());
			
		}
		return null;
	}
	
	/**
	 * 查看其他用户资料
	 * @param account
	 * @param result
	 * @return
	 */
	public Friendly queryFriendlyInfo(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("jny", false);
		String url = buildGetURL(ApiModel.USER.getModel()+"/"+account, map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			return VelremexUserParser.parserFriendly(result.getContent());
		}
		return null;
	}
	
	
	/**
	 * 添加好友
	 * @param account   好友的转易号
	 * @param message
	 * @param result
	 * @return
	 */
	public boolean addNewFriendly(int account, String message,  ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("numberid", account);
		map.put("message ", message);
		String url = buildPostURL("/roster/add");
		// Sent as a multipart POST, because the short doPost always builds a multipart body.
		return mHttpExecutor.doPost(url, map, result);
	}
	
	
	/**
	 * 同意别人的加为好友邀请
	 * @param account	好友的转易号
	 * @param result
	 * @return
	 */
	public boolean agreeFriendlyApply(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("numberid", account);
		String url = buildPostURL("/roster/agree?debug=true");
		// Goes out as a form-encoded POST carrying _method=put.
		return mHttpExecutor.doPut(url, map, result);
	}
	
	/**
	 * 拒绝别人的加为好友邀请
	 * @param account  好友的转易号
	 * @param result
	 * @return
	 */
	public boolean refuseFriendlyApply(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("numberid", account);
		String url = buildPostURL("/roster/refuse");
		return mHttpExecutor.doPut(url, map, result);
	}
	
	/**
	 * 删除好友
	 * @param account	好友的转易号
	 * @param result
	 * @return
	 */
	public boolean removeFriendly(int account, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("numberid", account);
		String url = buildPostURL("/roster/delete");
		// Sent as a form-encoded POST carrying _method=delete.
		return mHttpExecutor.doDelete(url, map, result);
	}
	
	
	/**
	 * 修改好友昵称
	 * @param account		好友的转易号
	 * @param nickname
	 * @param result
	 * @return
	 */
	public boolean modifyFriendlyNickname(int account, String nickname, ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("numberid", account);
		map.put("nickname", nickname);
		String url = buildPostURL("/roster/nickname?debug=true");
		return mHttpExecutor.doPut(url, map, result);
	}
	
	
	/**
	 * 推荐好友
	 * @param result
	 * @return
	 */
	public List<Friendly> recommandFriendlys(ResultObject result){
		Map<String, Object> map = withEmptyParamterMap();
		map.put("queryType", "D");
		String url = buildGetURL(ApiModel.USER.getModel(), map);
		boolean noerror = mHttpExecutor.doGet(url, result);
		if(noerror){
			// Returns the parsed list, or null when the request fails or the parser gives null.
			List<Friendly> list = VelremexUserParser.parserFriendlyList(result.getContent());
			if(list!= null){
				return list;
			}
		}
		return null;
	}
	
	
}
