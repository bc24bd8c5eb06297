/*
 * Reads one page of journeys: the totalPage and currentPage counters, plus a "datas" array handed
 * to JourneyListConveter. convete and the static parser run the same steps.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.Journey;
import com.velremex.android.api.JourneyPageList;

import java.util.List;

import org.json.JSONObject;

public final class JourneyPageListConveter extends MessageConveter<JourneyPageList> {

	@Override
	public JourneyPageList convete(String json) {
		JSONObject jo = createJSONObject(json);
		JourneyPageList pageList = new JourneyPageList();
		// The page counters go through getInt. datas is read back as JSON array text, so a
		// malformed datas array surfaces as IllegalArgumentException from JourneyListConveter.
		pageList.setTotalPage(getInt(jo, "totalPage"));
		pageList.setCurrentPage(getInt(jo, "currentPage"));
		JourneyListConveter journeyListConveter = new JourneyListConveter();
		List<Journey> list = journeyListConveter.convete(getString(jo, "datas"));
		pageList.setDatas(list);
		return pageList;
	}
	
	public static JourneyPageList parser(String json){
		JSONObject jo = createJSONObject(json);
		JourneyPageList pageList = new JourneyPageList();
		pageList.setTotalPage(getInt(jo, "totalPage"));
		pageList.setCurrentPage(getInt(jo, "currentPage"));
		JourneyListConveter journeyListConveter = new JourneyListConveter();
		List<Journey> list = journeyListConveter.convete(getString(jo, "datas"));
		pageList.setDatas(list);
		return pageList;
	}

}
