/*
 * Fetches a user's record within a journey by account and journey id over GET, and saves that
 * user's cars, equipment and parties by flattening all three lists into one parameter map POSTed
 * to a save path. Both methods pass the session map step and the ResultObject through to
 * mHttpExecutor and return its success flag.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.JourneyCar;
import com.velremex.android.api.JourneyEquipment;
import com.velremex.android.api.JourneyParties;
import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JourneyUserApiImpl extends BaseApi implements JourneyUserApi {

	protected JourneyUserApiImpl(ConnectConfig config) {
		super(config);
	}

	@Override
	public boolean queryUserInfoInJourney(final String account,
			final long journeyId, final ResultObject result) {
		boolean isOk = false;
		// A null or empty account stops before any request; the method returns false, and only the
		// result content is set, not its code.
		if (account == null || account.equals("")) {
			result.setContent("参数错误");
		} else {
			Map<String, Object> params = CollectionUtils
					.toMap("jnyid", journeyId);
			fillSessionToMap(params);
			String url = buildGetURL("/journey/user/" + account, params);
			isOk = mHttpExecutor.doGet(url, result);
		}
		return isOk;
	}

	@Override
	public boolean saveUserInfoInJourney(final String account,
			final long journeyId, List<JourneyCar> cars,
			List<JourneyEquipment> equipments, List<JourneyParties> parties,
			final ResultObject result) {
		boolean isOk = false;
		// Null lists become empty so the loops below simply add nothing for them.
		if (cars == null) {
			cars = Collections.emptyList();
		}
		if (equipments == null) {
			equipments = Collections.emptyList();
		}
		if (parties == null) {
			parties = Collections.emptyList();
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The index restarts at 0 for each list, so with two cars and one party the calls pass
		// cars with 0 and 1 and parties with 0.
		int i = 0;
		for (JourneyCar temp : cars) {
			params.putAll(CollectionUtils
					.toListMap(temp.toMap(), i, "cars"));
			i++;
		}
		i = 0;
		for (JourneyEquipment temp : equipments) {
			params.putAll(CollectionUtils
					.toListMap(temp.toMap(), i, "equipments"));
			i++;
		}
		i = 0;
		for (JourneyParties temp : parties) {
			params.putAll(CollectionUtils
					.toListMap(temp.toMap(), i, "parties"));
			i++;
		}
		String url = buildPostURL("/journey/user/save");
		fillSessionToMap(params);
		isOk = mHttpExecutor.doPost(url, params, result);
		return isOk;
	}

}
