/*
 * Builds a NearbyPersonPageList from a JSON object. The "totalPage" and "currentPage" values are
 * copied as ints, and the "datas" value is read as a string and passed to
 * NearbyPersonListConveter, so every listed user carries only the flat profile fields.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.NearbyPersonPageList;

import org.json.JSONObject;

public class NearbyPersonPageListConveter extends MessageConveter<NearbyPersonPageList> {
	
	@Override
	public NearbyPersonPageList convete(String json) {
		JSONObject data = createJSONObject(json);
		NearbyPersonPageList pageList = new NearbyPersonPageList();
		pageList.setTotalPage(getInt(data, "totalPage"));
		pageList.setCurrentPage(getInt(data, "currentPage"));
		pageList.setDatas(new NearbyPersonListConveter().convete(getString(data, "datas")));
		return pageList;
	}

	/**
	 * Static counterpart of convete with the same steps; edit both together.
	 */
	public static NearbyPersonPageList parser(String json) {
		JSONObject data = createJSONObject(json);
		NearbyPersonPageList pageList = new NearbyPersonPageList();
		pageList.setTotalPage(getInt(data, "totalPage"));
		pageList.setCurrentPage(getInt(data, "currentPage"));
		pageList.setDatas(new NearbyPersonListConveter().convete(getString(data, "datas")));
		return pageList;
	}
}
