/*
 * Item overlay for map markers; its tap handler reports every tap as handled and does nothing
 * else.
 */
package com.velremex.android.ui.map;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public final class VelremexItemOverlay extends ItemizedOverlay {
	public VelremexItemOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		return true;
	}
}
