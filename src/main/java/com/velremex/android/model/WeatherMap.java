/*
 * Maps weather code strings to drawable resource ids through one static table filled when the
 * class loads. getWearthIconId is the only reader, and it returns 0 when a code has no entry.
 */
package com.velremex.android.model;

import com.velremex.android.ui.R;

import java.util.HashMap;

public final class WeatherMap {

	/**
	 * Keys are the exact decimal strings "0" to "28", so "03" or " 3" find nothing. The map is
	 * written only in the static block below.
	 */
	private static HashMap<String, Integer> WeathIconMap;
	static {
		WeathIconMap = new HashMap<String, Integer>();
		// Several codes share a drawable: "3" through "12" all give weather_4.
		WeathIconMap.put("0", R.drawable.weather_0);
		WeathIconMap.put("1", R.drawable.weather_0);
		WeathIconMap.put("2", R.drawable.weather_2);
		WeathIconMap.put("3", R.drawable.weather_4);
		WeathIconMap.put("4", R.drawable.weather_4);
		WeathIconMap.put("5", R.drawable.weather_4);
		WeathIconMap.put("6", R.drawable.weather_4);
		WeathIconMap.put("7", R.drawable.weather_4);
		WeathIconMap.put("8", R.drawable.weather_4);
		WeathIconMap.put("9", R.drawable.weather_4);
		WeathIconMap.put("10", R.drawable.weather_4);
		WeathIconMap.put("11", R.drawable.weather_4);
		WeathIconMap.put("12", R.drawable.weather_4);
		WeathIconMap.put("13", R.drawable.weather_6);
		WeathIconMap.put("14", R.drawable.weather_6);
		WeathIconMap.put("15", R.drawable.weather_6);
		WeathIconMap.put("16", R.drawable.weather_6);
		WeathIconMap.put("17", R.drawable.weather_6);
		WeathIconMap.put("18", R.drawable.weather_8);
		WeathIconMap.put("19", R.drawable.weather_4);
		WeathIconMap.put("20", R.drawable.weather_7);
		WeathIconMap.put("21", R.drawable.weather_4);
		WeathIconMap.put("22", R.drawable.weather_4);
		WeathIconMap.put("23", R.drawable.weather_4);
		WeathIconMap.put("24", R.drawable.weather_4);
		WeathIconMap.put("25", R.drawable.weather_4);
		WeathIconMap.put("26", R.drawable.weather_4);
		WeathIconMap.put("27", R.drawable.weather_6);
		WeathIconMap.put("28", R.drawable.weather_6);
	};

	/**
	 * Example: "18" returns R.drawable.weather_8, while null, "" or "29" return 0. Callers must
	 * check for 0, because it is not a valid resource id.
	 */
	public static int getWearthIconId(String id) {
		int value = 0;
		if (id != null && !id.equals("")) {
			Integer ret = WeathIconMap.get(id);
			if (ret != null) {
				value = ret.intValue();
			}
		}
		return value;
	}

}
