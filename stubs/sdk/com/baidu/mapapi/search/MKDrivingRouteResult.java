/*
 * Stand-in for the Baidu search SDK: a search result type named by MKSearchListener. The
 * stand-in search finds nothing, so none is ever made.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
