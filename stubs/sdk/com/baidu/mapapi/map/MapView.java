/*
 * Stand-in for the Baidu map SDK: the map view. A plain FrameLayout (also inflatable from
 * layouts) that keeps its overlays, centre and zoom and draws no map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener listener;
	private boolean builtInZoomControls;
	GeoPoint center;
	float zoom;
	boolean clickEnabled;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** The point the map is centred on, or null before any was set. */
	public GeoPoint getMapCenter() {
		return center;
	}

	public void refresh() {
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		listener = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		if (center != null) {
			outState.putInt("mapview_center_lat", center.getLatitudeE6());
			outState.putInt("mapview_center_lng", center.getLongitudeE6());
		}
		outState.putFloat("mapview_zoom", zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey("mapview_center_lat")) {
			center = new GeoPoint(state.getInt("mapview_center_lat"), state.getInt("mapview_center_lng"));
		}
		zoom = state.getFloat("mapview_zoom", zoom);
	}
}
