/*
 * Keeps one process-wide key/value store that screens use to pass objects to each other, with the
 * KEY_ constants as shared names. Put methods silently ignore an empty key and overwrite any
 * earlier value under the same key. Typed find methods return null or 0 when the key is empty,
 * missing, or holds a value of another type, so a stored 0 and an absent entry look the same.
 */
package com.velremex.android.common;

import com.velremex.android.api.util.StringUtils;

import java.util.HashMap;

/**
 * @Title： 参数队列<br>
 * @Description：
 * 该类主要负责配置各个类共用的信息，比如日程，交友圈好友等等<br>
 * 所有需要外部调用者存储或读取的方法都需要使用同意的key值，
 * 这些key所对应的值，在定义时需要包含相关描述。<br>
 */
public final class CommonObject {

	private CommonObject() {}

	/**
	 * Static, so entries stay until they are overwritten or the process ends; nothing in this
	 * class removes them.
	 */
	private static HashMap<String, Object> PrameterMap = new HashMap<String, Object>();
	
	public static final String KEY_OBJECT_JOURNEY = "_key_object_journey";
	public static final String KEY_PROVINCE = "_key_province";
	public static final String KEY_CITY = "_key_city";
	
	public static final String KEY_NEARBY_TYPE = "_key_nearby_type";
	
	public static final String KEY_LATITUDE = "_key_latitude";
	public static final String KEY_LONGITUDE = "_key_longitude";
	
	
	public static void putInteger(String key,int value) {
		if (!StringUtils.isEmpty(key))
			PrameterMap.put(key,value);
	}
	
	public static void putDouble(String key,double value) {
		if (!StringUtils.isEmpty(key))
			PrameterMap.put(key,value);
	}
	
	public static void putString(String key,String value) {
		if (!StringUtils.isEmpty(key))
			PrameterMap.put(key,value);
	}
	
	public static void putObject(String key,Object obj) {
		if (!StringUtils.isEmpty(key))
			PrameterMap.put(key,obj);
	}
	
	@SuppressWarnings("unchecked")
	public static final <T> T findObject(String key) {
		if (StringUtils.isEmpty(key))
			return null;
		Object obj = PrameterMap.get(key);
		return (T)((null == obj) ? null : obj);
	}
	
	public static String findString(String key) {
		if (StringUtils.isEmpty(key))
			return null;
		Object obj = PrameterMap.get(key);
		if (null == obj)
			return null;
		try {
			return (String)obj;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static double findDouble(String key) {
		double obj = 0d;
		if (!StringUtils.isEmpty(key)) {
			Object value = PrameterMap.get(key);
			try {
				// Unboxing needs an exact Double. A value stored by putInteger("k", 5) makes this
				// cast throw, so the trace is printed and 0 is returned rather than 5.0.
				obj = null == value ? 0 : (Double) value;
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
	
	public static int findInteger(String key) {
		int obj = 0;
		if (!StringUtils.isEmpty(key)) {
			Object value = PrameterMap.get(key);
			try {
				obj = null == value ? 0 : (Integer)value;
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	public static final String KEY_OBJECT_SCHEDULE_ACTIVITY = "_key_object_schedule_activity";
	public static final String KEY_OBJECT_SCHEDULE = "_key_object_schedule";
	
	public static final String KEY_OBJECT = "_key_obj";
	public static final String KEY_OBJECT_GROUP = "_key_group_obj";
	public static final String KEY_OBJECT_FRIEND = "_key_friend_obj";
}
