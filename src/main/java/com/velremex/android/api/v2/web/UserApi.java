package com.velremex.android.api.v2.web;

import com.velremex.android.api.Car;
import com.velremex.android.api.Equipment;
import com.velremex.android.api.Parties;
import com.velremex.android.api.VelremexUser;
import com.velremex.android.api.v2.ResultObject;

import java.io.File;

/**
 * Profile, vehicles, equipment and companions of a user. Each call returns whether the request
 * succeeded and leaves the server reply or a local error message in result. The save calls can
 * carry photo or voice files.
 */
public interface UserApi {

	/**
	 * 查询用户信息
	 * 
	 * @param username
	 * @param result
	 * @return
	 */
	boolean queryUserProfile(String username, ResultObject result);

	/**
	 * 保存用户信息
	 * 
	 * @param info
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean saveUserProfile(VelremexUser info, final File photo, ResultObject result);

	/**
	 * 点赞
	 * 
	 * @param account
	 * @param result
	 * @return
	 */
	boolean praise(String account, ResultObject result);

	/**
	 * 查询用户车辆
	 * 
	 * @param username
	 * @param result
	 * @return
	 */
	boolean queryUserCarList(String username, ResultObject result);

	/**
	 * 查询装备
	 * 
	 * @param username
	 * @param result
	 * @return
	 */
	boolean queryUserEquipmentList(String username, ResultObject result);

	/**
	 * 查询同行人
	 * 
	 * @param username
	 * @param result
	 * @return
	 */
	boolean queryUserPartiesList(String username, ResultObject result);

	/**
	 * 保存车辆
	 * 
	 * @param username
	 * @param car
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean saveCar(String username, Car car, File photo, ResultObject result);

	/**
	 * 保存同行人
	 * 
	 * @param username
	 * @param parties
	 * @param photo
	 * @param result
	 * @return
	 */
	boolean saveParties(String username, Parties parties, File photo, ResultObject result);

	/**
	 * 保存装备
	 * 
	 * @param username
	 * @param equipment
	 * @param photo
	 * @param voice
	 * @param result
	 * @return
	 */
	boolean saveEquipment(String username, Equipment equipment, File photo, File voice, ResultObject result);

	/**
	 * 删除同行人
	 * 
	 * @param username
	 * @param partiesId
	 * @param result
	 * @return
	 */
	boolean deleteParties(String username, long partiesId, ResultObject result);

	/**
	 * 删除装备
	 * 
	 * @param username
	 * @param equipmentId
	 * @param result
	 * @return
	 */
	boolean deleteEquipment(String username, long equipmentId, ResultObject result);

	/**
	 * 删除车辆
	 * 
	 * @param username
	 * @param carId
	 * @param result
	 * @return
	 */
	boolean deleteCar(String username, long carId, ResultObject result);
	
	
	/**
	 * Looks up a user by account, whereas queryUserProfile takes a username.
	 */
	boolean queryUserById(String account,ResultObject result);
	
	/**
	 * 获取im服务器信息
	 * @param result
	 * @return
	 */
	boolean queryImServcerList(ResultObject result);
}
