/*
 * Declares saving and querying a member's details within one journey, identified by account and
 * journey id: their cars, equipment and parties lists, with the outcome written to ResultObject.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.JourneyParties;
import com.velremex.android.api.v2.ResultObject;

import java.util.List;

public interface JourneyUserApi {
	
	/**
	 * 保存行程成员信息
	 */
	public boolean saveUserInfoInJourney(String useraccount,long jnyid,
			List<JourneyCar> cars,
			List<JourneyEquipment> equipments,
			List<JourneyParties> parties,
			ResultObject result);
	
	
	/**
	 * 查询行程成员信息
	 */
	public boolean queryUserInfoInJourney(String useraccount,long jnyid,ResultObject result);
}
