/*
 * Stand-in for the Baidu map SDK: a position shown by MyLocationOverlay (degrees, accuracy,
 * direction).
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
