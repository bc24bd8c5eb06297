/*
 * Reads chat server entries (name, host, port, type) from JSON; parse maps one object and the
 * static parser maps an array of them.
 */
package com.velremex.android.api.impl.http;

import com.velremex.android.api.IMServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMServerConveter extends MessageConveter<IMServer> {

	@Override
	public IMServer convete(String json) {
		JSONObject jo = createJSONObject(json);
		return parse(jo);
	}

	public static IMServer parse(JSONObject jo) {
		if(jo==null){
			return null;
		}
		IMServer server = new IMServer();
		server.setName(getString(jo, "name"));
		server.setHost(getString(jo, "host"));
		server.setPort(getInt(jo, "port"));
		server.setType(getInt(jo, "type"));
		return server;
	}
	
	/**
	 * 
	 * @return <br/>
	 * [{<br/>
	    "name":"...",<br/>
	    "host":"...",<br/>
	    "port":5222,<br/>
	    "type":2<br/>
		}]
	 */
	public static List<IMServer> parser(String json){
		// Malformed array text throws IllegalArgumentException from createJSONArray.
		JSONArray jarray = createJSONArray(json);
		List<IMServer> list = null;
		if(jarray!=null){
			list = new ArrayList<IMServer>();
			try {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					IMServer server = parse(jo);
					if(server!=null){
						list.add(server);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

}
