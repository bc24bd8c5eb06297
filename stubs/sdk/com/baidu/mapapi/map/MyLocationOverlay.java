/*
 * Stand-in for the Baidu map SDK: the layer that marks the device's own position. Keeps the
 * position it is given; draws nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private final MapView mapView;
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	/** Called when the position icon is tapped; false leaves the tap unhandled. */
	protected boolean dispatchTap() {
		return false;
	}
}
