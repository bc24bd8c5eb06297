/*
 * Builds a NearbyJourneyPageList from a JSON object. The "totalPage" and "currentPage" values are
 * copied as ints, and the "datas" value is read as a string and passed to
 * NearbyJourneyListConveter, so one bad journey element fails the whole page.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.NearbyJourneyPageList;

import org.json.JSONObject;

public class NearbyJourneyPageListConveter extends MessageConveter<NearbyJourneyPageList> {
	
	@Override
	public NearbyJourneyPageList convete(String json) {
		JSONObject data = createJSONObject(json);
		NearbyJourneyPageList pageList = new NearbyJourneyPageList();
		pageList.setTotalPage(getInt(data, "totalPage"));
		pageList.setCurrentPage(getInt(data, "currentPage"));
		pageList.setDatas(new NearbyJourneyListConveter().convete(getString(data, "datas")));
		return pageList;
	}

	/**
	 * Static counterpart of convete with an identical body; keep the two in step when either
	 * changes.
	 */
	public static NearbyJourneyPageList parser(String json) {
		JSONObject data = createJSONObject(json);
		NearbyJourneyPageList pageList = new NearbyJourneyPageList();
		pageList.setTotalPage(getInt(data, "totalPage"));
		pageList.setCurrentPage(getInt(data, "currentPage"));
		pageList.setDatas(new NearbyJourneyListConveter().convete(getString(data, "datas")));
		return pageList;
	}
}
