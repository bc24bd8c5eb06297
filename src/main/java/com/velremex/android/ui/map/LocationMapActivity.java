/*
 * Shows one read-only marker at a position passed in the starting intent as the lat and lng
 * doubles, or a message when both are zero. The map is first centered on the static position in
 * ApplicationContext, and the marker sits on a VelremexItemOverlay that consumes taps. The only
 * action is the left button, which closes the screen, and the map view and BMapManager follow the
 * activity's pause, resume, save and destroy calls.
 */
package com.velremex.android.ui.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velremex.android.ApplicationContext;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public class LocationMapActivity extends ParentActivity {

	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null;
	private MapView mMapView = null;
	/**
	 * Passed to GeoPoint after a plain int cast, without the 1E6 scaling applied to
	 * ApplicationContext's position.
	 */
	private double lat = 0;
	private double lng = 0;
	private GeoPoint geoPoint;
	public BMapManager mBMapManager = null;
	public VelremexItemOverlay overlay = null;
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 使用地图sdk前需先初始化BMapManager.
		 */
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(this);
			mBMapManager.init(VelremexUtils.mapKey, null);
		}

		setContentView(R.layout.activity_map_overlay);
		// setView must run first, because setMapView reads the lat, lng and mMapView it sets.
		setView();
		setMapView();

	}

	public void setView() {
		enableLeftButtonText();
		disableRightButton();
		setTitleText("查看地理位置");
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		mMapView = (MapView) findViewById(R.id.activity_mapview_overlay);
	}

	public void setMapView() {
		mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapView.setLongClickable(true);
		mMapView.getController().setZoom(13);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		geoPoint = new GeoPoint((int) (ApplicationContext.latitude * 1E6),
				(int) (ApplicationContext.longitude * 1E6));
		mMapController.setCenter(geoPoint);// 设置当前位置的地图中心

		Drawable marker = getResources().getDrawable(R.drawable.address_icon); // 得到需要标在地图上的资源
		// Clearing first leaves at most the single marker overlay added below.
		mMapView.getOverlays().clear();
		// Both values zero counts as no position, so the map stays on the ApplicationContext
		// center with no marker.
		if (lat == 0 && lng == 0) {
			showText("没有相关地址信息");
		} else {
			// overlay为我们自定义的ItemizedOverlay类的实例
			overlay = new VelremexItemOverlay(marker, mMapView);
			OverlayItem item = new OverlayItem(new GeoPoint((int) lat,
					(int) lng), null, null);
			item.setMarker(marker);
			mGeoList.add(item);
			// mGeoList holds just the one item built above.
			overlay.addItem(mGeoList);
			mMapView.getOverlays().add(overlay);
		}

		mMapView.regMapViewListener(mBMapManager, mMapListener);
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时，销毁MapView
		mMapView.destroy();
		// 退出时，销毁BMapManager
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_top_bar_left:
			finish();
			break;
		default:
			break;
		}
	}

}
