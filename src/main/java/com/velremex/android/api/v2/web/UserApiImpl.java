/*
 * Wraps the user, car, equipment and parties endpoints of the web service as synchronous calls on
 * the HTTP executor inherited from BaseApi. Where a method validates, it does so first, then
 * builds a GET URL with query parameters or a POST URL through the BaseApi helpers, and adds
 * session data with withSessionParameterMap or fillSessionToMap. Save methods send the entity's
 * toMap fields plus an optional map of named file parts. Delete methods put the numeric id in the
 * path and post only the session parameters.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.Parties;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every call reports through the passed ResultObject and returns the executor's boolean; local
 * validation failures set code ERROR_PARAMTER and return false before any request is built.
 */
public final class UserApiImpl extends BaseApi implements UserApi{

	/**
	 * Only same-package code can construct this, because the class is final and the constructor is
	 * protected.
	 */
	protected UserApiImpl(ConnectConfig config) {
		super(config);
	}

	@Override
	public boolean queryImServcerList(ResultObject result) {
		// Passes null instead of a parameter map, so no session parameters are added; no other
		// call in this class omits them.
		String url = buildGetURL("/ips/get", null);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean queryUserById(String userid, ResultObject result) {
		// Null and empty ids are rejected. The id goes into the path unchanged, so "42" yields
		// /user/get/42.
		if(userid == null || userid.equals("")) {
            result.setCode(ERROR_PARAMTER);
            result.setContent("用户ID无效");
            return false;
        }
        
        String pathname = "/user/get/" + userid;
        String url = buildGetURL(pathname, withSessionParameterMap());
        return mHttpExecutor.doGet(url, result);
	}
	
	@Override
    public boolean queryUserProfile(String account, ResultObject result) {
        if(account == null || account.equals("")) {
            result.setCode(ERROR_PARAMTER);
            result.setContent("用户帐户不能为空");
            return false;
        }
        
        // Builds the same path shape as queryUserById; only the meaning of the argument differs at
        // the call site.
        String pathname = "/user/get/" + account;
        String url = buildGetURL(pathname, withSessionParameterMap());
        return mHttpExecutor.doGet(url, result);
    }

	@Override
	public boolean saveUserProfile(VelremexUser info, File voice, ResultObject result) {
		// Code is set to ERROR_PARAMTER first so both early returns below report failure; on the
		// request path the same result object goes to doPost.
		result.setCode(ERROR_PARAMTER);
		if(info == null) {
			result.setContent("参数错误");
            return false;
		}
		
		Map<String, File> files = null;
		// The file map stays null when no voice is given, so doPost receives null rather than an
		// empty map.
		if(voice != null) {
			if(!voice.exists()) {
				result.setContent("个性前面语音描述" + voice.getName() + "不存在");
				return false;
			}
			files = new LinkedHashMap<String, File>();
			// "signvoice" is the form field name the voice file is uploaded under.
			files.put("signvoice", voice);
		}
		
		String pathname = "/user/save";
		String url = buildPostURL(pathname);
		Map<String, Object> map = info.toMap();
		// Session entries are written into the map returned by toMap, so they travel in the same
		// POST body as the profile fields.
		fillSessionToMap(map);
		
		return mHttpExecutor.doPost(url, map, files, result);
	}

	@Override
	public boolean praise(String username, ResultObject result) {
		if(username == null || username.equals("")) {
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
        
        String pathname = "/user/praise/" + username;
        String url = buildGetURL(pathname, withSessionParameterMap());
        return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean queryUserCarList(String account, ResultObject result) {
		Map<String, Object> map = withSessionParameterMap();
		// The account is not checked, so a null account goes into the map as given.
		map.put("username", account);
		
		String pathname = "/car/list";
		String url = buildGetURL(pathname, map);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean saveCar(String account, Car info, File bgimage, ResultObject result) {
		// The account argument is not used. The posted fields come only from info.toMap and the
		// session.
		if(info == null) {
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
		
		Map<String, File> files = null;
		if(bgimage != null) {
			if(!bgimage.exists()) {
				result.setCode(ERROR_PARAMTER);
	            result.setContent("车辆背景" + bgimage.getName() + "不存在");
				return false;
			}
			files = new LinkedHashMap<String, File>();
			// A missing background leaves files null, matching saveUserProfile.
			files.put("bgimg", bgimage);
		}
		
		Map<String, Object> map = info.toMap();
		fillSessionToMap(map);
		
		String pathname = "/car/save";
		String url = buildPostURL(pathname);
		return mHttpExecutor.doPost(url, map, files, result);
	}

	@Override
	public boolean deleteCar(String account, long cardId, ResultObject result) {
		// Zero and negative ids are rejected. For example, cardId 7 posts to /car/delete/7 with
		// only the session parameters as the body.
		if(cardId <= 0){
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
		
		String pathname = "/car/delete/" + cardId;
		String url = buildPostURL(pathname);
		return mHttpExecutor.doPost(url, withSessionParameterMap(), result);
	}

	@Override
	public boolean queryUserEquipmentList(String account,
			ResultObject result) {
		Map<String, Object> map = withSessionParameterMap();
		map.put("username", account);
		
		String pathname = "/equipment/list";
		String url = buildGetURL(pathname, map);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean saveEquipment(String account, Equipment info,
			File bgimage, File voice, ResultObject result) {
		if(info == null) {
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
		
		// The map is always created here, so doPost gets an empty map rather than null when
		// neither file is given.
		Map<String, File> files = new LinkedHashMap<String, File>();
		if(bgimage != null) {
			if(!bgimage.exists()) {
				result.setCode(ERROR_PARAMTER);
	            result.setContent("装备背景" + bgimage.getName() + "不存在");
				return false;
			}
			files.put("bgimg", bgimage);
		}
		
		// This check runs after the bgimage check, so when both files are missing the error names
		// only the background image.
		if(voice != null) {
			if(!voice.exists()) {
				result.setCode(ERROR_PARAMTER);
	            result.setContent("装备语音描述" + voice.getName() + "不存在");
				return false;
			}
			files.put("desvoice", voice);
		}
		
		Map<String, Object> map = info.toMap();
		fillSessionToMap(map);
		String pathname = "/equipment/save";
		String url = buildPostURL(pathname);
		return mHttpExecutor.doPost(url, map, files, result);
	}

	@Override
	public boolean deleteEquipment(String account, long equipmentId, ResultObject result) {
		if(equipmentId <= 0){
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
		
		String pathname = "/equipment/delete/" + equipmentId;
		String url = buildPostURL(pathname);
		return mHttpExecutor.doPost(url, withSessionParameterMap(), result);
	}

	@Override
	public boolean queryUserPartiesList(String account, ResultObject result) {
		// Builds the username map first and then adds session data, which is the reverse of the
		// car and equipment lists. In every case the map ends up holding username plus the session
		// parameters.
		Map<String, Object> map = CollectionUtils.toMap("username", account);
		fillSessionToMap(map);
		
		String pathname = "/parties/list";
		String url = buildGetURL(pathname, map);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean saveParties(String account, Parties info, File bgimage, ResultObject result) {
		// The file map is always created, so an absent background sends an empty map.
		Map<String, File> files = new LinkedHashMap<String, File>();
		if(bgimage != null) {
			if(!bgimage.exists()) {
				result.setCode(ERROR_PARAMTER);
	            result.setContent("同行者背景" + bgimage.getName() + "不存在");
				return false;
			}
			files.put("bgimg", bgimage);
		}
		
		String pathname = "/parties/save";
		String url = buildPostURL(pathname);
		Map<String, Object> map = info.toMap();
		fillSessionToMap(map);
		return mHttpExecutor.doPost(url, map, files, result);
	}

	@Override
	public boolean deleteParties(String account, long partiesId,
			ResultObject result) {
		// Like the other deletes, this checks only the id's sign, then posts the session
		// parameters to /parties/delete/{id}.
		if(partiesId <= 0){
            result.setCode(ERROR_PARAMTER);
            result.setContent("参数错误");
            return false;
        }
		
		String pathname = "/parties/delete/" + partiesId;
		String url = buildPostURL(pathname);
		return mHttpExecutor.doPost(url, withSessionParameterMap(), result);
	}
}
