/*
 * Treats a null collection the same as one with no elements, returning true for both.
 */
package com.velremex.android.lib.db.common;

import java.util.Collection;

/**
 * 集合工具类
 * 
 * **/
public class CollectionUtils {
	public static <E> boolean isEmpty(Collection<E> collection){
		if(collection == null || collection.isEmpty()){
			return true;
		}
		return false;
	}
	
}
