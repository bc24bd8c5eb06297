/*
 * Stand-in for the Baidu search SDK: the address found for a point by reverse geocoding.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {

	public String strAddr;
}
