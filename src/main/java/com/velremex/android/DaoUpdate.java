/*
 * Drops and recreates database tables when the schema version stored in preferences is below the
 * configured one, then stores the new version so each bump rebuilds once. dbUpdate covers the
 * default database's SearchKey table; setCurrentDb covers a per-account XMPPMessage table, keyed
 * by the mobile string.
 */
package com.velremex.android;

import android.content.Context;

import com.velremex.android.im.XMPPMessage;
import com.velremex.bean.SearchKey;
import com.velremex.config.VelremexConfig;
import com.velremex.db.AbstractDao;
import com.velremex.db.VelremexPreferences;
import com.velremex.utils.StringUtils;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.impl.FrameworkFacade;

public final class DaoUpdate {

	static final String DB_VERSION = "_db_version";

	public static void dbUpdate(Context context) {
		VelremexPreferences pf = VelremexPreferences.getPreferences();
		IAccessDatabase db = FrameworkFacade.getFrameworkFacade().openDefaultDatabase();
		int version = pf.getInt(DB_VERSION);
		if(db != null && version < VelremexConfig.DB_VERSION) {
			db.deleteTable(SearchKey.class);
			db.createTable(SearchKey.class);
			pf.putInt(DB_VERSION, VelremexConfig.DB_VERSION);
		}
	}

	public static void setCurrentDb(String mobile) {
		if(!StringUtils.isEmpty(mobile)) {
			IAccessDatabase db = FrameworkFacade.getFrameworkFacade().openDatabaseByName(mobile, 3);
			VelremexPreferences pf = VelremexPreferences.getPreferences();
			// Each account keeps its own stored version under its mobile string as the key.
			int version = pf.getInt(mobile);
			if(version < VelremexConfig.DB_VERSION) {
				db.deleteTable(XMPPMessage.class);
				db.createTable(XMPPMessage.class);
				pf.putInt(mobile, VelremexConfig.DB_VERSION);
			}
		}
		// Runs even for an empty mobile, so AbstractDao is switched whether or not a per-account
		// table was checked.
		AbstractDao.setCurrentDb(mobile);
	}
}
