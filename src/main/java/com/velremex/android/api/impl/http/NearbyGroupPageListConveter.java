/*
 * Builds a NearbyGroupPageList from a JSON object. The "totalPage" and "currentPage" values are
 * copied as ints, and the nested "datas" value is read back as a string and passed to
 * NearbyGroupListConveter, so the group entries follow that converter's rules.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.NearbyGroupPageList;

import org.json.JSONObject;

public class NearbyGroupPageListConveter extends MessageConveter<NearbyGroupPageList> {
	
	@Override
	public NearbyGroupPageList convete(String json) {
		JSONObject data = createJSONObject(json);
		NearbyGroupPageList pageList = new NearbyGroupPageList();
		pageList.setTotalPage(getInt(data, "totalPage"));
		pageList.setCurrentPage(getInt(data, "currentPage"));
		pageList.setDatas(new NearbyGroupListConveter().convete(getString(data, "datas")));
		return pageList;
	}

	/**
	 * Static counterpart of convete for callers without an instance. The two bodies match step for
	 * step, so a change to one needs the same change in the other.
	 */
	public static NearbyGroupPageList parser(String json) {
		JSONObject data = createJSONObject(json);
		NearbyGroupPageList pageList = new NearbyGroupPageList();
		pageList.setTotalPage(getInt(data, "totalPage"));
		pageList.setCurrentPage(getInt(data, "currentPage"));
		pageList.setDatas(new NearbyGroupListConveter().convete(getString(data, "datas")));
		return pageList;
	}
}
