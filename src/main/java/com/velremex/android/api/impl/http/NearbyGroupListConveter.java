package com.velremex.android.api.impl.http;

import com.velremex.android.api.VelremexGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 将消息转换成NearbyGroup列表
 * NearbyGroupListConveter
 */
public class NearbyGroupListConveter extends MessageConveter<List<VelremexGroup>>{

	/**
	 * Builds one VelremexGroup per array element and drops null results. A null array gives null,
	 * not an empty list.
	 */
	public static List<VelremexGroup> parseList(JSONArray objs){
		List<VelremexGroup> list = null;
		if(objs != null){
			list = new ArrayList<VelremexGroup>();
			try {
				int size = objs.length();
				for(int i=0; i < size; i++){
					VelremexGroup obj =  GroupProfileConveter.conveterOfList(objs.getString(i));
					if(obj != null)list.add(obj);
				}
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return list;
	}
	
	@Override
	public List<VelremexGroup> convete(String json) {
		JSONArray data = createJSONArray(json);
		return parseList(data);
	}
}
