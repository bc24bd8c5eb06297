/*
 * Turns each nearby query into a request to one of four server paths by building a parameter map
 * of paging, the lot/lat point and any filter, then letting mHttpExecutor perform it and fill the
 * ResultObject. Person queries start from withSessionParameterMap, while the journey and group
 * queries put getSession() under "_id" in a fresh map. Only uploadLocation POSTs; every other
 * method issues a GET whose parameters go through buildGetURL.
 */
package com.velremex.android.api.v2.web;

import com.velremex.android.api.City;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.config.ConnectConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class NearbyWebApiImpl extends BaseApi implements NearbyWebApi {

	protected NearbyWebApiImpl(ConnectConfig config) {
		super(config);
	}

	/**
	 * 获取附近所有人
	 */
	@Override
	public boolean getPersonAll(City city, int page, int pageSize, double lot,
			double lat, ResultObject result) {

		// Leaving out "sex" is what separates this query from the male and female ones, which send
		// 1 and 0 to the same path.
		Map<String, Object> param = withSessionParameterMap();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("lot", lot);
		param.put("lat", lat);
		param.put("lat", lat);
		// A null city sends no "regionid", so no region filter is added.
		if (city != null) {
			param.put("regionid", city.getId());
		}
		String url = buildGetURL("/location/persons", param);
		return mHttpExecutor.doGet(url, result);
	}

	/**
	 * 获取附近男性
	 */
	@Override
	public boolean getPersonMale(City city, int page, int pageSize, double lot,
			double lat, ResultObject result) {

		Map<String, Object> param = withSessionParameterMap();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("lot", lot);
		param.put("lat", lat);
		param.put("sex", 1);
		if (city != null) {
			param.put("regionid", city.getId());
		}
		String url = buildGetURL("/location/persons", param);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean getPersonFemale(City city, int page, int pageSize,
			double lot, double lat, ResultObject result) {

		Map<String, Object> param = withSessionParameterMap();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("lot", lot);
		param.put("lat", lat);
		param.put("sex", 0);
		if (city != null) {
			param.put("regionid", city.getId());
		}
		String url = buildGetURL("/location/persons", param);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean getJourneyFutrue(int page, int pageSize, double lot,
			double lat, ResultObject result) {

		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("lot", lot);
		param.put("lat", lat);
		// type 1 here and 0 in getJourneyIng select between the two journey lists served by the
		// same path.
		param.put("type", 1);
		param.put("_id", getSession());
		String url = buildGetURL("/location/journeys", param);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean getJourneyIng(int page, int pageSize, double lot,
			double lat, ResultObject result) {

		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("lot", lot);
		param.put("lat", lat);
		param.put("type", 0);
		param.put("_id", getSession());
		String url = buildGetURL("/location/journeys", param);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean getGroup(int page, int pageSize, double lot, double lat,
			ResultObject result) {

		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("lot", lot);
		param.put("lat", lat);
		param.put("_id", getSession());
		String url = buildGetURL("/location/groups", param);
		return mHttpExecutor.doGet(url, result);
	}

	@Override
	public boolean uploadLocation(double lot, double lat, ResultObject result) {

		Map<String, Object> param = withSessionParameterMap();
		param.put("lot", lot);
		param.put("lat", lat);
		// Unlike the lookups, the map goes to doPost instead of into the URL.
		String url = buildPostURL("/location/report");
		return mHttpExecutor.doPost(url, param, result);
	}

	@Override
	public boolean getCity(int pid, ResultObject result) {
		Map<String, Object> param = null;
		// For pid 0 or below no map is built and null reaches buildGetURL, so the request carries
		// neither pid nor the session map; a pid of 5 sends both.
		if (pid > 0) {
			param = withSessionParameterMap();
			param.put("pid", pid);
		}
		String url = buildGetURL("/location/regions", param);
		return mHttpExecutor.doGet(url, result);
	}

}
