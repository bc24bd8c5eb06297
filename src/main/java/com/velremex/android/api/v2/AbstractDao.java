package com.velremex.android.api.v2;

import com.velremex.android.api.v2.db.DatabaseServiceFactory;
import com.velremex.android.lib.db.DatabaseApi;
import com.velremex.android.lib.db.common.NumberUtils;

import java.util.List;

/**
 * Base of the local DAOs: mDatabase is the app's database, null when the DAO is made before
 * DatabaseServiceFactory.initialize.
 */
public abstract class AbstractDao {

	protected final DatabaseApi mDatabase;

	protected AbstractDao() {
		mDatabase = DatabaseServiceFactory.defaultDatabase();
	}

	/**
	 * The number a "select count(*) ..." query gives; 0 without a database or a row.
	 */
	protected final int selectSqlCount(String sql) {
		if (mDatabase == null) {
			return 0;
		}
		List<String[]> rows = mDatabase.select(sql);
		return rows == null || rows.isEmpty() ? 0 : NumberUtils.toInt(rows.get(0)[0]);
	}
}
