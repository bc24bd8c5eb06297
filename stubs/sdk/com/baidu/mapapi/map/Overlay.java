/*
 * Stand-in for the Baidu map SDK: a layer kept in MapView.getOverlays().
 */
package com.baidu.mapapi.map;

public class Overlay {
}
