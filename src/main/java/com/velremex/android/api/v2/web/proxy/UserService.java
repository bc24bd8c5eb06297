package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.IMServer;
import com.velremex.android.api.Parties;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.impl.http.CarListConveter;
import com.velremex.android.api.impl.http.EquipmentListConveter;
import com.velremex.android.api.impl.http.IMServerConveter;
import com.velremex.android.api.impl.http.PartiesListConveter;
import com.velremex.android.api.impl.http.VelremexProfileConveter;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over the user part of the web API. Every method reports through the caller's
 * ResultObject. STATUS_OK means success, and the returned object or true is produced only in that
 * case. Any other outcome returns null or false.
 */
public final class UserService extends AbstractService {

	/**
	 * 查询IM服务器列表
	 * @param resultObject
	 */
	public List<IMServer> queryIMServerList(ResultObject resultObject){
		// resultObject must not be null, because it is used on every path. When mWebApi is unset,
		// no request is made, "参数错误" goes into the content and null is returned.
		List<IMServer> list=null;
		// mWebApi is read once into a local, so the null check and the call below see the same
		// instance.
		VelremexWebApi web=mWebApi;
		if(web==null){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().queryImServcerList(resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				list=IMServerConveter.parser(resultObject.getContent());
			}
		}
		return list;
	}
	
	/**
	 * 查询用户资料
	 * @param username
	 * @param resultObject
	 */
	public VelremexUser queryUserProfile(String username,ResultObject resultObject){
		VelremexUser profile=null;
		VelremexWebApi web=mWebApi;
		if(web==null){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().queryUserProfile(username, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				profile=VelremexProfileConveter.parser(resultObject.getContent());
			}
		}
		return profile;
	}
	
	/**
	 * 查询用户座驾
	 * @param username
	 * @param resultObject
	 */
	public List<Car> queryUserCarList(String username,ResultObject resultObject){
		List<Car> list=null;
		VelremexWebApi web=mWebApi;
		if(web==null){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().queryUserCarList(username, resultObject);
			// STATUS_NO_DATA is turned into an empty list. Callers can then tell "no cars" (empty
			// list) apart from a failed request (null).
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				list=CarListConveter.parser(resultObject.getContent());
			}else if(resultObject.getCode()==BaseApi.STATUS_NO_DATA){
				// 无数据时返回空列表
				list=new ArrayList<Car>();
			}
		}
		return list;
	}
	
	/**
	 * 保存座驾
	 * @param username
	 * @param info
	 * @param file
	 * @param resultObject
	 */
	public boolean saveCar(String username,Car info,File file,ResultObject resultObject){
		boolean sucess=false;
		VelremexWebApi web=mWebApi;
		if(web==null){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().saveCar(username, info, file, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				sucess=true;
			}
		}
		return sucess;
	}
	
	/**
	 * 删除座驾
	 * @param username
	 * @param carid
	 * @param resultObject
	 */
	public boolean deleteCar(String username,long carid,ResultObject resultObject){
		boolean sucess=false;
		VelremexWebApi web=mWebApi;
		// A car id of zero or below is refused here with "参数错误" and never sent to the server.
		if(web==null||carid<=0){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().deleteCar(username, carid, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				sucess=true;
			}
		}
		return sucess;
	}
	
	/**
	 * 查询用户装备信息
	 * @param username
	 * @param resultObject
	 */
	public List<Equipment> queryUserEquipmentList(String username,ResultObject resultObject){
		List<Equipment> list=null;
		VelremexWebApi web=mWebApi;
		// An empty username is refused before any request. queryUserCarList has no such check.
		if(web==null||StringUtils.isEmpty(username)){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().queryUserEquipmentList(username, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				list=EquipmentListConveter.parser(resultObject.getContent());
			}else if(resultObject.getCode()==BaseApi.STATUS_NO_DATA){
				// As with cars, STATUS_NO_DATA means no data and yields an empty list rather than
				// null.
				list=new ArrayList<Equipment>();
			}
		}
		return list;
	}
	
	/**
	 * 保存装备
	 * @param username
	 * @param info
	 * @param file
	 * @param voice
	 * @param resultObject
	 */
	public boolean saveEquipment(String username,Equipment info,File file,File voice,ResultObject resultObject){
		boolean sucess=false;
		VelremexWebApi web=mWebApi;
		// A null info is refused before the request. The image and voice files are passed on as
		// given.
		if(web==null||info==null){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().saveEquipment(username, info, file, voice, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				sucess=true;
			}
		}
		return sucess;
	}
	
	/**
	 * 删除装备
	 * @param username
	 * @param equipmentId
	 * @param resultObject
	 */
	public boolean deleteEquipment(String username,long equipmentId,ResultObject resultObject){
		boolean sucess=false;
		VelremexWebApi web=mWebApi;
		// Ids of zero or below are refused without a request.
		if(web==null||equipmentId<=0){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().deleteEquipment(username, equipmentId, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				sucess=true;
			}
		}
		return sucess;
	}
	
	
	/**
	 * 查询用户组队队伍
	 * @param username
	 * @param resultObject
	 */
	public List<Parties> queryUserPartiesList(String username,ResultObject resultObject){
		List<Parties> list=null;
		VelremexWebApi web=mWebApi;
		// This uses the same empty-username guard and the same code-3 empty-list rule as the
		// equipment list.
		if(web==null||StringUtils.isEmpty(username)){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().queryUserPartiesList(username, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				list=PartiesListConveter.parser(resultObject.getContent());
			}else if(resultObject.getCode()==BaseApi.STATUS_NO_DATA){
				list=new ArrayList<Parties>();
			}
		}
		return list;
	}
	
	/**
	 * 保存组队队伍
	 * @param username
	 * @param info
	 * @param file
	 * @param resultObject
	 */
	public boolean saveParties(String username,Parties info,File file,ResultObject resultObject){
		boolean sucess=false;
		VelremexWebApi web=mWebApi;
		if(web==null){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().saveParties(username, info, file, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				sucess=true;
			}
		}
		return sucess;
	}
	
	/**
	 * 删除组队队伍
	 * @param username
	 * @param partiesId
	 * @param resultObject
	 */
	public boolean deleteParties(String username,long partiesId,ResultObject resultObject){
		boolean sucess=false;
		VelremexWebApi web=mWebApi;
		// Ids of zero or below are refused without a request.
		if(web==null||partiesId<=0){
			resultObject.setContent("参数错误");
		}else{
			web.getUserApi().deleteParties(username, partiesId, resultObject);
			if(resultObject.getCode()==BaseApi.STATUS_OK){
				sucess=true;
			}
		}
		return sucess;
	}
	
	/**
	 * This service holds nothing of its own, so there is nothing to release.
	 */
	@Override
	public void unInitialize() {

	}

}
