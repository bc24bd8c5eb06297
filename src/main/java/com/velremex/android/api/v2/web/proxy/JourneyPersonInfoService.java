/*
 * Wraps the journey-user web API to save one participant's cars, equipment and party details for a
 * journey. It checks the account and journey id before sending the request, and it reports success
 * only when the reply code is STATUS_OK.
 */
package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.JourneyParties;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.util.List;

public final class JourneyPersonInfoService extends AbstractService {
	
	public JourneyPersonInfoService() {
		super();
	}
	
	/**
	 * 保存活动参与人信息
	 * 
	 * @param account	 帐号
	 * @param journeyId	 旅程ID
	 * @param cars	 汽车信息
	 * @param equipments	 旅行装备
	 * @param parties	 人员搭配信息
	 * @param result	 http请求结果
	 * @return 保存结果
	 */
	public boolean saveUserInfoInJourney(String account, long journeyId, 
			List<JourneyCar> cars, 
			List<JourneyEquipment> equipments, 
			List<JourneyParties> parties,
			ResultObject result
	) {
		VelremexWebApi webApi = mWebApi;
		// An empty account or a journey id of zero or less sends no request. The three lists are
		// passed on without any check.
		if(webApi != null 
				&& !StringUtils.isEmpty(account)
				&& journeyId > 0
				) {
			webApi.getJourneyUserApi().saveUserInfoInJourney(account, journeyId, cars, equipments, parties, result);
			return result.getCode() == BaseApi.STATUS_OK;
		} else {
			// On rejected input only a message is written to result before false is returned, so
			// result must be non-null on every path.
			result.setContent("参数错误");
		}
		
		return false;
	}

	@Override
	public void unInitialize() {
		
		
	}
	
	

}
