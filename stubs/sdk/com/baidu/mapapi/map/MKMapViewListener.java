/*
 * Stand-in for the Baidu map SDK: map events. The stand-in MapView draws no map, so it raises
 * none of them.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onMapMoveFinish();

	void onGetCurrentMap(Bitmap bitmap);

	void onClickMapPoi(MapPoi poi);

	void onMapAnimationFinish();
}
