package com.velremex.android.api.v2.web.proxy;

import com.velremex.android.api.City;
import com.velremex.android.api.NearbyGroupPageList;
import com.velremex.android.api.NearbyJourneyPageList;
import com.velremex.android.api.NearbyPersonPageList;
import com.velremex.android.api.impl.http.CityConveter;
import com.velremex.android.api.impl.http.NearbyGroupPageListConveter;
import com.velremex.android.api.impl.http.NearbyJourneyPageListConveter;
import com.velremex.android.api.impl.http.NearbyPersonPageListConveter;
import com.velremex.android.api.v2.ResultObject;
import com.velremex.android.api.v2.web.BaseApi;
import com.velremex.android.api.v2.web.NearbyWebApi;
import com.velremex.android.api.v2.web.VelremexWebApi;

import java.util.List;

/**
 * Every method returns null (or false) when the web API, the nearby API or a code-0 reply is
 * missing. page, pageSize and the coordinates are never range-checked here.
 */
public final class NearbyService extends AbstractService {
	
	public NearbyService() {
		super();
	}
	
	/**
	 * 查询附近人-所有用户列表
	 * @param city 城市
	 * @param page 分页页码
	 * @param pageSize 分页大小
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result	请求结果
	 * @return 附近人分页列表
	 */
	public NearbyPersonPageList queryNearbyPersonAll(City city, int page, int pageSize, double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			// Longitude (lot) is passed before latitude (lat). Swapping them would silently query
			// the wrong place.
			api.getPersonAll(city, page, pageSize, lot, lat, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				String content = result.getContent();
				return NearbyPersonPageListConveter.parser(content);
			}
		}
		
		return null;
	}
	
	/**
	 * 查询附近人-男用户列表
	 * @param city 城市
	 * @param page 分页页码
	 * @param pageSize 分页大小
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result	请求结果
	 * @return 附近人分页列表
	 */
	public NearbyPersonPageList queryNearbyPersonMale(City city, int page, int pageSize, double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			// This is the same flow as queryNearbyPersonAll. Only the server call differs,
			// selecting male users.
			api.getPersonMale(city, page, pageSize, lot, lat, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				String content = result.getContent();
				return NearbyPersonPageListConveter.parser(content);
			}
		}
		
		return null;
	}

	/**
	 * 查询附近人-女用户列表
	 * @param city 城市
	 * @param page 分页页码
	 * @param pageSize 分页大小
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result	请求结果
	 * @return 附近人分页列表
	 */
	public NearbyPersonPageList queryNearbyPersonFemale(City city, int page, int pageSize, double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			// This is the same flow as queryNearbyPersonAll. Only the server call differs,
			// selecting female users.
			api.getPersonFemale(city, page, pageSize, lot, lat, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				String content = result.getContent();
				return NearbyPersonPageListConveter.parser(content);
			}
		}
		
		return null;
	}
	
	
	/**
	 * 查询附近活动-未开始
	 * @param page 分页页码
	 * @param pageSize 分页大小
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result	请求结果
	 * @return 附近旅程分页列表
	 */
	public NearbyJourneyPageList queryNearbyJourneyFutrue(int page, int pageSize, double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			// Journeys use a different page-list converter than persons. Both journey queries
			// share NearbyJourneyPageListConveter.
			api.getJourneyFutrue(page, pageSize, lot, lat, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				String content = result.getContent();
				return NearbyJourneyPageListConveter.parser(content);
			}
		}
		
		return null;
	}
	
	/**
	 * 查询附近旅程-进行中
	 * @param page 分页页码
	 * @param pageSize 分页大小
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result	请求结果
	 * @return 附近旅程分页列表
	 */
	public NearbyJourneyPageList queryNearbyJourneyIng(int page, int pageSize, double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			api.getJourneyIng(page, pageSize, lot, lat, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				String content = result.getContent();
				return NearbyJourneyPageListConveter.parser(content);
			}
		}
		
		return null;
	}
	
	/**
	 * 查询附近旅行团
	 * @param page 分页页码
	 * @param pageSize 分页大小
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result	请求结果
	 * @return 附近旅行团分页列表
	 */
	public NearbyGroupPageList queryNearbyGroup(int page, int pageSize, double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			api.getGroup(page, pageSize, lot, lat, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				String content = result.getContent();
				// Group results are parsed with their own converter, not the journey one.
				return NearbyGroupPageListConveter.parser(content);
			}
		}
		
		return null;
	}
	
	/**
	 * 上传当前位置到服务器
	 * @param lot 位置-经度
	 * @param lat 位置-纬度
	 * @param result 请求结果
	 */
	public boolean uploadLocation(double lot, double lat, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return false;
			}
			api.uploadLocation(lot, lat, result);
			
			// Success means STATUS_OK. The reply content is not parsed.
			return result.getCode() == BaseApi.STATUS_OK;
		}
		
		return false;
	}
	
	/**
	 * 查询城市
	 * @param pid 显示层级
	 * @param result 请求结果
	 * @return 城市列表
	 */
	public List<City> queryCity(int pid, ResultObject result) {
		final VelremexWebApi webApi = mWebApi;
		if(webApi != null) {
			final NearbyWebApi api = webApi.getNearbyWebApi();
			if(api == null) {
				return null;
			}
			
			// pid is passed through unchecked. STATUS_NO_DATA is not treated as "no data" here, so
			// an empty result returns null.
			api.getCity(pid, result);
			if(result.getCode() == BaseApi.STATUS_OK) {
				return CityConveter.parser(result.getContent());
			}
		}
		
		return null;
	}
	
	@Override
	public void unInitialize() {
		
	}
}
