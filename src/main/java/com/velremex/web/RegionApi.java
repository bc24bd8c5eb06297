package com.velremex.web;

import com.velremex.bean.Region;
import com.velremex.bean.ResultObject;
import com.velremex.bean.parser.IParser;
import com.velremex.config.GlobalConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the region list the server shares with v2's city list (/location/regions).
 */
public final class RegionApi extends BaseApi {

	private static RegionApi _instance;

	private RegionApi() {
	}

	public static synchronized RegionApi defaultApi() {
		if (_instance == null) {
			_instance = new RegionApi();
		}
		return _instance;
	}

	/**
	 * The regions under region pid (0: the provinces), each with its id as code and pid as pcode;
	 * null when the call or its answer fails.
	 */
	public List<Region> queryRegions(int pid, ResultObject result) {
		Map<String, Object> params = withEmptyParamterMap();
		if (pid > 0) {
			params.put("pid", pid);
		}
		if (!mHttpExecutor.doGet(buildGetURL("/location/regions", params), result)) {
			return null;
		}
		try {
			JSONArray array = IParser.createJSONArray(result.getContent());
			List<Region> list = new ArrayList<Region>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Region region = new Region();
				region.setCode(IParser.getInt(obj, "id"));
				region.setPcode(pid);
				region.setCityName(IParser.getString(obj, "name"));
				list.add(region);
			}
			return list;
		} catch (Exception e) {
			result.setCode(GlobalConstants.ERROR_API_PARSER_JSON);
			return null;
		}
	}
}
