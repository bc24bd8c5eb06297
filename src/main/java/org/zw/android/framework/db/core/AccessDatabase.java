/*
 * Maps annotated classes onto SQLite tables by reflection, over one database opened at
 * construction. A field is a column when it carries a Column* annotation. Those fields give the
 * CREATE TABLE columns, the ContentValues for insert and update, and the fields filled from each
 * query row. Every class passed in must carry @Table, and update and delete match rows by the
 * ColumnPrimaryKey field. putValue turns values into SQLite types and readValue turns them back,
 * so the two must agree: dates as epoch milliseconds and booleans as 0 or 1.
 */
package org.zw.android.framework.db.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.IAccessDatabase;
import org.zw.android.framework.db.ColumnBoolean;
import org.zw.android.framework.db.ColumnDate;
import org.zw.android.framework.db.ColumnDouble;
import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;

/**
 * IAccessDatabase over one android.database.sqlite database of the application.
 */
public final class AccessDatabase implements IAccessDatabase {

	/** Name of the database that the facade opens as its default one. */
	public static final String DEFAULT_NAME = "framework.db";

	private final SQLiteDatabase mDatabase;

	public AccessDatabase(Context context, String dbName, int mode) {
		// World-readable/writeable files are refused since Android 7: those two bits are dropped.
		@SuppressWarnings("deprecation")
		int shared = Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE;
		// Only those two bits are cleared and every other bit of mode passes through; for example,
		// MODE_PRIVATE (0) stays 0.
		mDatabase = context.openOrCreateDatabase(dbName, mode & ~shared, null);
	}

	@Override
	public void createTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName(clazz)).append(" (");
		String sep = "";
		for (Field f : columns(clazz)) {
			// The column name is the Java field name, so a @ColumnString(length = 20) field title
			// becomes "title VARCHAR(20)". Columns follow getDeclaredFields order.
			sql.append(sep).append(f.getName()).append(' ').append(columnType(f));
			ColumnPrimaryKey key = f.getAnnotation(ColumnPrimaryKey.class);
			if (key != null) {
				sql.append(" PRIMARY KEY");
				// AUTOINCREMENT is added only for AUTO keys; SQLite accepts it only on an INTEGER
				// PRIMARY KEY.
				if (key.Type() == ColumnPrimaryKey.PrimaryKeyType.AUTO)
					sql.append(" AUTOINCREMENT");
			}
			// sep starts empty, so the first column gets no leading comma.
			sep = ", ";
		}
		mDatabase.execSQL(sql.append(')').toString());
	}

	@Override
	public void deleteTable(Class<?> clazz) {
		mDatabase.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
	}

	@Override
	public <T> int saveObject(T obj) {
		ContentValues values = new ContentValues();
		for (Field f : columns(obj.getClass())) {
			ColumnPrimaryKey key = f.getAnnotation(ColumnPrimaryKey.class);
			// AUTO keys are left out so SQLite assigns the id; DEFINE keys are written like any
			// other column.
			if (key == null || key.Type() != ColumnPrimaryKey.PrimaryKeyType.AUTO)
				putValue(values, f, obj);
		}
		// Returns the row id from insert, narrowed to int; insert gives -1 when it fails.
		return (int) mDatabase.insert(tableName(obj.getClass()), null, values);
	}

	@Override
	public <T> void saveObjectList(List<T> list) {
		// Each object goes in through its own saveObject call. The returned ids are dropped, and a
		// failed insert (returning -1) does not stop the loop.
		for (T obj : list) {
			saveObject(obj);
		}
	}

	@Override
	public <T> int updateObject(T obj) {
		ContentValues values = new ContentValues();
		Field key = null;
		for (Field f : columns(obj.getClass())) {
			// The key column is left out of the SET values and used in the WHERE clause instead.
			// The class needs a ColumnPrimaryKey field, since key is dereferenced below.
			if (f.isAnnotationPresent(ColumnPrimaryKey.class))
				key = f;
			else
				putValue(values, f, obj);
		}
		// Returns the number of rows changed; the key's current value is bound as the single ?
		// argument.
		return mDatabase.update(tableName(obj.getClass()), values, key.getName() + " = ?",
				SQLiteParamUtils.toParamemter(getValue(key, obj)));
	}

	@Override
	public <T> int deleteObject(T obj) {
		Field key = primaryKey(obj.getClass());
		// Matches on the primary key value alone, ignoring the other fields, and returns the count
		// of rows removed.
		return mDatabase.delete(tableName(obj.getClass()), key.getName() + " = ?",
				SQLiteParamUtils.toParamemter(getValue(key, obj)));
	}

	@Override
	public void deleteAll(Class<?> clazz) {
		// A null where clause removes every row but keeps the table.
		mDatabase.delete(tableName(clazz), null, null);
	}

	@Override
	public void execute(String sql, String[] params) {
		// A null params array runs the statement without bound arguments; otherwise the strings
		// fill its ? placeholders in order.
		if (params == null)
			mDatabase.execSQL(sql);
		else
			mDatabase.execSQL(sql, params);
	}

	@Override
	public <T> T queryObject(String sql, String[] params, Class<T> clazz) {
		List<T> list = queryObjects(sql, params, clazz);
		// All matching rows are still read and built; only the first object is kept, or null when
		// there is no row.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public <T> List<T> queryObjects(String sql, Class<T> clazz) {
		return queryObjects(sql, null, clazz);
	}

	@Override
	public <T> List<T> queryObjects(String sql, String[] params, Class<T> clazz) {
		List<Field> fields = columns(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDatabase.rawQuery(sql, params);
		try {
			while (cursor.moveToNext()) {
				T obj = newInstance(clazz);
				for (Field f : fields) {
					int idx = cursor.getColumnIndex(f.getName());
					// getColumnIndex gives -1 for a column missing from the result. Such fields
					// and NULL cells are skipped, so a query selecting a subset leaves the other
					// fields at their constructor values.
					if (idx >= 0 && !cursor.isNull(idx))
						readValue(cursor, idx, f, obj);
				}
				list.add(obj);
			}
		} finally {
			// Closing in finally releases the cursor even when reflection throws inside the loop.
			cursor.close();
		}
		return list;
	}

	@Override
	public String[] queryRow(String sql, String[] params) {
		Cursor cursor = mDatabase.rawQuery(sql, params);
		try {
			// Returns null when there is no row; otherwise every column of the first row is read
			// through getString.
			if (!cursor.moveToFirst())
				return null;
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			return row;
		} finally {
			cursor.close();
		}
	}

	private static String tableName(Class<?> clazz) {
		// clazz must carry @Table; the name is placed into the SQL as is.
		return clazz.getAnnotation(Table.class).TableName();
	}

	/** The fields of clazz that carry a column annotation, made accessible. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			// A non-null columnType is what makes a field a column. setAccessible lets private
			// fields be read and written.
			if (columnType(f) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field primaryKey(Class<?> clazz) {
		for (Field f : columns(clazz)) {
			// Returns the first primary-key field in declaration order, or null when there is
			// none.
			if (f.isAnnotationPresent(ColumnPrimaryKey.class))
				return f;
		}
		return null;
	}

	/** The SQLite type of a column field, or null when the field is no column. */
	private static String columnType(Field f) {
		// Checks run in this order, so a field with several column annotations takes the first
		// type matched here.
		ColumnString str = f.getAnnotation(ColumnString.class);
		if (str != null)
			return "VARCHAR(" + str.length() + ")";
		if (f.isAnnotationPresent(ColumnText.class))
			return "TEXT";
		if (f.isAnnotationPresent(ColumnDouble.class))
			return "REAL";
		if (f.isAnnotationPresent(ColumnInt.class) || f.isAnnotationPresent(ColumnDate.class)
				|| f.isAnnotationPresent(ColumnBoolean.class))
			return "INTEGER";
		return null;
	}

	private static Object getValue(Field f, Object obj) {
		try {
			return f.get(obj);
		} catch (IllegalAccessException e) {
			// Wraps the checked exception so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/** Dates go in as epoch milliseconds, booleans as 1 or 0. */
	private static void putValue(ContentValues values, Field f, Object obj) {
		// For example, Boolean true stores 1, Float 1.5f stores the double 1.5, and Integer 7
		// stores the long 7; any other non-null value, such as a String, is stored through
		// toString().
		Object val = getValue(f, obj);
		String name = f.getName();
		if (val == null)
			values.putNull(name);
		else if (val instanceof Date)
			values.put(name, ((Date) val).getTime());
		else if (val instanceof Boolean)
			values.put(name, ((Boolean) val) ? 1 : 0);
		else if (val instanceof Double || val instanceof Float)
			values.put(name, ((Number) val).doubleValue());
		else if (val instanceof Number)
			values.put(name, ((Number) val).longValue());
		else
			values.put(name, val.toString());
	}

	private static void readValue(Cursor cursor, int idx, Field f, Object obj) {
		Class<?> type = f.getType();
		try {
			// Dispatch is on the field's declared type; any type not listed here is set from
			// getString.
			if (type == int.class)
				f.setInt(obj, cursor.getInt(idx));
			else if (type == long.class)
				f.setLong(obj, cursor.getLong(idx));
			else if (type == double.class)
				f.setDouble(obj, cursor.getDouble(idx));
			else if (type == boolean.class)
				f.setBoolean(obj, cursor.getInt(idx) != 0);
			else if (type == Date.class)
				f.set(obj, new Date(cursor.getLong(idx)));
			else
				f.set(obj, cursor.getString(idx));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			// The no-argument constructor may be private because of setAccessible. Any failure,
			// including a missing constructor, becomes an IllegalStateException.
			Constructor<T> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("No usable no-argument constructor in " + clazz, e);
		}
	}
}
