package com.velremex.db;

import android.content.Context;

import com.velremex.asynctask.AsyncNetworkTask;
import com.velremex.asynctask.AsyncTaskExecutor;
import com.velremex.asynctask.BaseHandler;
import com.velremex.bean.Region;
import com.velremex.bean.RegionHot;
import com.velremex.bean.ResultObject;
import com.velremex.web.RegionApi;

import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.db.core.SQLiteParamUtils;

/**
 * The provinces and cities to pick a place from (Region table of the default database), imported
 * once from the server: provinces have pcode 0, cities their province's code.
 */
public final class RegionDao extends DefaultDao<Region> {

	private static RegionDao _instance;

	private RegionDao() {
		mDb.createTable(Region.class);
		mDb.createTable(RegionHot.class);
	}

	public static RegionDao defaultDao() {
		if (_instance == null) {
			_instance = new RegionDao();
		}
		return _instance;
	}

	public List<Region> queryProvinces() {
		return mDb.queryObjects("select * from Region where pcode = ?", SQLiteParamUtils.toParamemter(0), Region.class);
	}

	public List<Region> queryCity(Region province) {
		return mDb.queryObjects("select * from Region where pcode = ?",
				SQLiteParamUtils.toParamemter(province.getCode()), Region.class);
	}

	/**
	 * The cities whose name starts with name, e.g. "成都" finds "成都市".
	 */
	public List<Region> queryCity(String name) {
		return mDb.queryObjects("select * from Region where pcode <> ? and cityName like ?",
				SQLiteParamUtils.toParamemter(0, name + "%"), Region.class);
	}

	/**
	 * Fetches every province and its cities from the server and stores them in place of the
	 * regions stored before; the handler gets MSG_IMPORT_REGION_SUCCEED, or
	 * MSG_IMPORT_REGION_FAILED with the result.
	 */
	public void importRegion(Context context, BaseHandler handler) {
		AsyncTaskExecutor.executeTask(new AsyncNetworkTask(handler) {
			@Override
			public void dispose(ResultObject result) {
				List<Region> provinces = RegionApi.defaultApi().queryRegions(0, result);
				List<Region> regions = provinces == null ? null : new ArrayList<Region>(provinces);
				for (int i = 0; regions != null && i < provinces.size(); i++) {
					List<Region> cities = RegionApi.defaultApi().queryRegions(provinces.get(i).getCode(), result);
					if (cities == null) {
						regions = null;
					} else {
						regions.addAll(cities);
					}
				}
				if (regions != null) {
					mDb.deleteAll(Region.class);
					mDb.saveObjectList(regions);
					sendMessage(MSG_IMPORT_REGION_SUCCEED);
				} else {
					sendMessage(MSG_IMPORT_REGION_FAILED, result);
				}
			}
		});
	}
}
