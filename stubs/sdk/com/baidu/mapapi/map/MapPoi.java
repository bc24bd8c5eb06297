/*
 * Stand-in for the Baidu map SDK: a point of interest tapped on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {

	public GeoPoint geoPt;
}
