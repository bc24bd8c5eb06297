/*
 * My-location overlay whose tap dispatch reports every tap as handled and takes no further action.
 */
package com.velremex.android.ui.map;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

public final class VelremexMyOverlay extends MyLocationOverlay {

	public VelremexMyOverlay(MapView mapView) {
		super(mapView);
	}

	@Override
	protected boolean dispatchTap() {
		return true;
	}
}
