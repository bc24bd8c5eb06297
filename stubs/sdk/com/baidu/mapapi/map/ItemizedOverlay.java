/*
 * Stand-in for the Baidu map SDK: a layer of markers. Keeps its items; draws nothing.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {

	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public void addItem(List<OverlayItem> list) {
		items.addAll(list);
	}

	public void removeAll() {
		items.clear();
	}

	/** Called when a marker is tapped; false leaves the tap unhandled. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
