/*
 * Turns varargs into a String array, one entry per argument, using String.valueOf.
 */
package org.zw.android.framework.db.core;

public final class SQLiteParamUtils {
	/**
	 * 将一个Object数组变换为String数组
	 */
	public static String[] toParamemter(Object... objs){
		String[] array = null;
		// A null array gives an empty array, and a null element becomes the text null.
		if(objs == null){
			array = new String[0];
		}else{
			array = new String[objs.length];
			for(int idx=0; idx<array.length; idx++){
				Object val = objs[idx];
				if(val != null){
					array[idx] = String.valueOf(val);
				}else{
					array[idx] = "null";
				}
			}
		}
		return array;
	}
}
