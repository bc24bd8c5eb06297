/*
 * Drives AccessDatabase directly on SQLite files opened by name and mode. createTable builds a
 * table from a class's annotations. Rows are then saved, queried with ? parameters from
 * SQLiteParamUtils.toParamemter, updated, deleted, and dropped. The tests cover an AUTO key
 * numbered by the database and a DEFINE key set by the caller, together with Date, boolean and
 * double columns. They also drop and recreate a table in a database opened with mode 3.
 */
package org.zw.android.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velremex.bean.KeyJson;
import com.velremex.bean.SearchKey;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.core.AccessDatabase;
import org.zw.android.framework.db.core.ColumnPrimaryKey;
import org.zw.android.framework.db.core.SQLiteParamUtils;

/** Annotated tables through IAccessDatabase on a real SQLite file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccessDatabaseTest {

	private static IAccessDatabase open(String name, int mode) {
		return new AccessDatabase(RuntimeEnvironment.getApplication(), name, mode);
	}

	@Test
	public void searchKeyTableRoundTrip() {
		IAccessDatabase db = open(AccessDatabase.DEFAULT_NAME, Context.MODE_PRIVATE);
		db.createTable(SearchKey.class);
		SearchKey first = new SearchKey();
		first.setSearchKey("beijing");
		SearchKey second = new SearchKey();
		second.setSearchKey("shanghai");
		// AUTO key: the database numbers the rows
		assertEquals(1, db.saveObject(first));
		// saveObject returns the generated id, 1 and then 2 for a new table.
		assertEquals(2, db.saveObject(second));

		SearchKey stored = db.queryObject("select * from SearchKey where searchKey = ?",
				SQLiteParamUtils.toParamemter("shanghai"), SearchKey.class);
		assertEquals(2, stored.getId());
		stored.setModifyTimecode(77);
		// updateObject and deleteObject return the number of rows affected, 1 here.
		assertEquals(1, db.updateObject(stored));
		assertEquals(77, db.queryObject("select * from SearchKey where id = ?",
				SQLiteParamUtils.toParamemter(2), SearchKey.class).getModifyTimecode());

		assertEquals(1, db.deleteObject(stored));
		List<SearchKey> left = db.queryObjects("select * from SearchKey", SearchKey.class);
		assertEquals(1, left.size());
		assertEquals("beijing", left.get(0).getSearchKey());
	}

	@Table(TableName = "Sample")
	public static class Sample {
		/**
		 * With DEFINE, the field's own value is the key, so 42 is stored as given.
		 */
		@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
		@ColumnInt
		int id;
		@ColumnDate
		Date sendTime;
		@ColumnBoolean
		boolean sread;
		@ColumnDouble
		double lat;
		@ColumnText
		String reply;
	}

	@Test
	public void dateBooleanDoubleAndDefinedKeyRoundTrip() {
		IAccessDatabase db = open("sample.db", Context.MODE_PRIVATE);
		db.createTable(Sample.class);
		Sample s = new Sample();
		s.id = 42;
		s.sendTime = new Date(1400000000123L);
		s.sread = true;
		s.lat = 39.915;
		db.saveObject(s);

		// The boolean is matched as the integer 1, so true is stored as 1. The Date comes back
		// equal to the millisecond, and the reply column, never set, reads back null.
		Sample back = db.queryObject("select * from Sample where sread = ? and id = ?",
				SQLiteParamUtils.toParamemter(1, 42), Sample.class);
		assertEquals(s.sendTime, back.sendTime);
		assertTrue(back.sread);
		assertEquals(39.915, back.lat, 0);
		assertNull(back.reply);
	}

	@Test
	public void versionResetOnUserDatabaseOpenedWithMode3() {
		// DaoUpdate.setCurrentDb opens the user's database with mode 3, then drops and recreates
		IAccessDatabase db = open("13800000000", 3);
		db.createTable(KeyJson.class);
		KeyJson kj = new KeyJson();
		kj.setJsonKey("k");
		db.saveObject(kj);
		// A row was saved before the table was dropped; after the table is recreated, it holds no
		// rows.
		db.deleteTable(KeyJson.class);
		db.createTable(KeyJson.class);
		assertTrue(db.queryObjects("select * from KeyJson", KeyJson.class).isEmpty());
	}
}
