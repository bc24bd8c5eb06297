/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as microdegree latitude
 * and longitude plus address text. The map starts centered on the static position in
 * ApplicationContext. A one-shot location fix then moves the map and the my-location marker to the
 * device, and each fix or tapped map POI is reverse-geocoded into the edit box. A keyword search
 * fills three parallel lists and hands the names and addresses to AddressListActivity, and the
 * index it returns is looked up in those lists. lat and lng hold the last point set by a fix, tap
 * or selection.
 */
package com.velremex.android.ui.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.velremex.android.ApplicationContext;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.common.VelremexUtils;
import com.velremex.android.ui.ParentActivity;
import com.velremex.android.ui.R;

import java.util.ArrayList;

public final class BaseMapActivity extends ParentActivity {
	
	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null; // 用于MapView的地图事件监听（百度）
	public BMapManager mBMapManager = null; // 百度MapAPI的管理类，申请MapSDK授权

	private VelremexLocation mLocationService; // 定位服务
	private MapView mMapView = null; // 地图
	private GeoPoint geoPoint; // 当前位置

	private MKSearch mkSearch; // 反地址解析
	private VelremexMyOverlay myOverlay; // 我的当前位置图标
	private VelremexItemOverlay overlay;

	private EditText placeEdt; // 选点编辑框
	private String address; // 地址信息
	/**
	 * Microdegrees (degrees × 1E6): 31.2304 becomes 31230400. The location fix, a POI tap, a
	 * search pick or dispaly update them, and the confirm button sends them back unchanged.
	 */
	private int lat, lng; // 经纬度

	/**
	 * The three lists are filled together in onGetPoiResult, so one index names the same POI in
	 * all of them. They are cleared before every new search.
	 */
	private ArrayList<String> addressList = new ArrayList<String>(); // 地址信息列表（用于搜索位置）
	private ArrayList<String> nameList = new ArrayList<String>(); // 名称列表（用于搜索位置）
	private ArrayList<GeoPoint> geoPointList = new ArrayList<GeoPoint>(); // 位置列表（用于搜索位置）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 使用地图sdk前需先初始化BMapManager.
		 */
		if (mBMapManager == null) {
			// The manager must be initialized before setContentView inflates the MapView and
			// before MKSearch.init and regMapViewListener receive it.
			mBMapManager = new BMapManager(this);
			mBMapManager.init(VelremexUtils.mapKey, null);
		}

		setContentView(R.layout.activity_map);
		setView();
		setMapView();
		// 启动定位服务
		mLocationService = VelremexLocation.createLocation(this);
		mLocationService
				.registerLocationCallback(new VelremexLocation.LocationCallback() {

					@Override
					public void callback(LocationData data, BDLocation location) {
						// Converts degrees to the integer microdegrees GeoPoint takes: 39.9151
						// gives 39915100, and the (int) cast truncates any further digits.
						lat = (int) (data.latitude * 1E6);
						lng = (int) (data.longitude * 1E6);
						GeoPoint p = new GeoPoint(lat,lng);
						// The answer arrives in MySearchListener.onGetAddrResult, which writes the
						// address into placeEdt.
						mkSearch.reverseGeocode(p);
						myOverlay.setData(data);
						// VelremexLocation releases itself after the first fix, so this add runs
						// only once.
						mMapView.getOverlays().add(myOverlay);
						myOverlay.enableCompass();
						mMapView.refresh();
						mMapController.animateTo(new GeoPoint((int) (data.latitude * 1e6),
								(int) (data.longitude * 1e6)));
					}
				});
	}

	public void setView() {
		placeEdt = (EditText) findViewById(R.id.search_title_edit);
		mMapView = (MapView) findViewById(R.id.activity_mapview);
		enableLeftButtonText();
		enableRightButtonText(R.string.sure);
		setTitleText("地图选点");
	}

	public void setMapView() {
		// Needs the mMapView found by setView, so onCreate calls setView first. mMapController
		// must also be set before the location callback animates to the fix.
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setLongClickable(true);
		mMapView.setBuiltInZoomControls(true);
		// The starting center comes from the static position last written by VelremexLocation. The
		// same geoPoint stays the center for keyword searches, because the fix callback never
		// reassigns it.
		geoPoint = new GeoPoint((int) (ApplicationContext.latitude * 1E6),
				(int) (ApplicationContext.longitude * 1E6));
		mMapController.setCenter(geoPoint);//设置当前位置的地图中心
		// 初始化搜索模块，注册事件监听
		mkSearch = new MKSearch();
		mkSearch.init(mBMapManager, new MySearchListener());
		// Allows up to 50 POIs per result page, which bounds how many entries one search adds to
		// the lists.
		MKSearch.setPoiPageCapacity(50);
		
		// 监听
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				// Tapping a map POI selects it: lat and lng take its coordinates at once, and the
				// address text follows through onGetAddrResult.
				if (mapPoiInfo != null) {
					GeoPoint point = mapPoiInfo.geoPt;
					lat = point.getLatitudeE6();
					lng = point.getLongitudeE6();
					mkSearch.reverseGeocode(point);
				}
			}

			@Override
			public void onMapAnimationFinish() {
			}
		};
		// 初始化我的当前位置图标
		myOverlay = new VelremexMyOverlay(mMapView);
		// 初始化选点图标
		overlay = new VelremexItemOverlay(getResources().getDrawable(R.drawable.icon_marka),
						mMapView);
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
		// Stops the location client if the screen closes before a fix arrives. If the listener has
		// already released the client, release finds mLocClient null and skips it.
		if (mLocationService != null) {
			mLocationService.release();
			mLocationService = null;
		}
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
		Intent intent = new Intent();
		switch (v.getId()) {
		// 关闭地图选点
		case R.id.head_top_bar_left:
			finish();
			break;
		// 选点完成，保存地址信息
		case R.id.head_top_bar_right:
			// Takes whatever is in the edit box, whether typed or filled in by reverse geocoding;
			// an empty box shows a prompt and returns nothing.
			address = placeEdt.getText().toString();
			if (StringUtils.isEmpty(address)) {
				showText(R.string.address_null);
				return;
			}
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("address", StringUtils.getAdress(address));
			intent.putExtra("fullAddress", address);
			// Result code 1 marks a successful pick. The left button finishes without setting any
			// result.
			setResult(1, intent);
			finish();
			break;
		// 搜素地址
		case R.id.search_title_btn:
			address = placeEdt.getText().toString();
			if (StringUtils.isEmpty(address)) {
				showText(R.string.search_key_null);
				return;
			}
			addressList.clear();
			nameList.clear();
			geoPointList.clear();
			// Searches around the startup center with radius 100000. Results come back in
			// onGetPoiResult.
			mkSearch.poiSearchNearBy(address, geoPoint, 100000);
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the AddressListActivity launch in onGetPoiResult, and result code 1 is
		// its selection. The index defaults to 0 when absent and must fall within the three lists.
		if (requestCode == 0) {
			if (resultCode == 1) {
				int index = data.getIntExtra("index", 0);
				GeoPoint target = geoPointList.get(index);
				String addrName = nameList.get(index);
				String addr = addressList.get(index);
				lat = target.getLatitudeE6();
				lng = target.getLongitudeE6();
				Intent intent = new Intent();
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("address", StringUtils.getAdress(addr));
				// Here fullAddress carries the POI name and address carries the processed POI
				// address. On the confirm button both come from the edit box.
				intent.putExtra("fullAddress", addrName);
				setResult(1, intent);
				finish();
			}
		}
	}

	/**
	 * 地址搜索返回结果
	 */
	class MySearchListener implements MKSearchListener {
		// 地址搜索
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// A non-zero error or a null result shows a not-found message. A successful result
			// with zero POIs does nothing.
			if (error == 0 && res != null) {
				if (res.getCurrentNumPois() > 0) {//当前页可获取结果的数量
					ArrayList<MKPoiInfo> list = res.getAllPoi();//获取所有返回结果的POI信息
					for (MKPoiInfo info : list) {
						// Skipping POIs without an address keeps the three lists aligned, so the
						// index the list screen returns still matches geoPointList.
						if (info.address != null) {
							addressList.add(info.address);
							nameList.add(info.name);
							geoPointList.add(info.pt);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("addressList", addressList);
					intent.putExtra("nameList", nameList);
					intent.setClass(BaseMapActivity.this,
							AddressListActivity.class);
					// The chosen entry comes back to onActivityResult with request code 0.
					startActivityForResult(intent, 0);
				}
			} else {
				showText("抱歉，未找到结果");
			}

		}

		// 根据经纬度搜索地址
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// A null result leaves placeEdt unchanged, and iError is not checked.
			if (result != null) {
				address = result.strAddr;
				placeEdt.setText(StringUtils.getAdress(address));
				showText(StringUtils.getAdress(address));
			}

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			if (iError != 0) {
				showText("抱歉，未找到结果");
			} else {
				showText("成功，查看详情页面");
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}
	}

	/**
	 * 根据搜索的地址显示位置
	 */
	public void dispaly(int index) {
		// Marks the POI at index with address_icon and makes that overlay the map's only one,
		// which also removes the my-location overlay. It then moves lat, lng and the view to it;
		// index must be within geoPointList.
		if (geoPointList != null) {
			overlay.removeAll();
			GeoPoint target = geoPointList.get(index);
			lat = target.getLatitudeE6();
			lng = target.getLongitudeE6();
			OverlayItem item = new OverlayItem(target, "", "");
			item.setMarker(getResources().getDrawable(R.drawable.address_icon));
			overlay.addItem(item);
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
			mMapView.getController().animateTo(target);
		}
	}

}
