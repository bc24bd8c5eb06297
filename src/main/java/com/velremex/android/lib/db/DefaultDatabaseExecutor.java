/*
 * Implements the persistence API on a Connection by resolving a table schema for each bean class
 * and handing it to a short-lived updater or querier. The constructor registers property editors
 * in the resolver factory before any schema is resolved, keyed both by SQL type names and by Java
 * class names. Resolved schemas are cached per class in schemaMemory. Bean operations lock on that
 * map, so the cache and the per-call updater or querier run one caller at a time. Raw SQL update,
 * delete and the string-array select go straight to the connection without that lock.
 */
package com.velremex.android.lib.db;

import android.database.Cursor;
import android.util.Log;

import com.velremex.android.lib.db.core.ByteEditor;
import com.velremex.android.lib.db.core.DatabaseException;
import com.velremex.android.lib.db.core.DateEditor;
import com.velremex.android.lib.db.core.DoubleEditor;
import com.velremex.android.lib.db.core.IntegerEditor;
import com.velremex.android.lib.db.core.LongEditor;
import com.velremex.android.lib.db.core.NumberEditor;
import com.velremex.android.lib.db.core.SchemaResolverFactory;
import com.velremex.android.lib.db.core.ShortEditor;
import com.velremex.android.lib.db.core.StringEditor;
import com.velremex.android.lib.db.core.TableSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库服务类<br>
 * <ul>
 * <li>本实现适用于移动终端数据库操作</b>
 * </ul>
 * 
 */
public final class DefaultDatabaseExecutor implements DatabaseApi{

	final static String TAG = "DefaultDatabaseExecutor";
	private Connection connection;
	private SchemaResolverFactory resolverFactory = new SchemaResolverFactory();
	/**
	 * Resolved schemas keyed by bean class; the map is also the lock object for every bean-mapped
	 * operation.
	 */
	private Map<Class<?>, TableSchema> schemaMemory = new LinkedHashMap<Class<?>, TableSchema>();

	/**
	 * 获取数据库服务
	 * 
	 * @param connection
	 *            数据库连接
	 */
	public DefaultDatabaseExecutor(Connection connection) {
		this.connection = connection;
		// Registered in the constructor so they are present before the first call to
		// getTableSchema asks the factory for a resolver.
		this.resolverFactory.putPropertyEditor("varchar", StringEditor.class);
		this.resolverFactory.putPropertyEditor("char", StringEditor.class);
		this.resolverFactory.putPropertyEditor("integer", NumberEditor.class);
		this.resolverFactory.putPropertyEditor("numeric", DoubleEditor.class);
		this.resolverFactory.putPropertyEditor("timestamp", DateEditor.class);
		this.resolverFactory.putPropertyEditor("java.lang.String", StringEditor.class);
		this.resolverFactory.putPropertyEditor("java.lang.Integer", IntegerEditor.class);
		this.resolverFactory.putPropertyEditor("java.lang.Short", ShortEditor.class);
		this.resolverFactory.putPropertyEditor("java.lang.Byte", ByteEditor.class);
		this.resolverFactory.putPropertyEditor("java.lang.Long", LongEditor.class);
		this.resolverFactory.putPropertyEditor("java.lang.Double", DoubleEditor.class);
		this.resolverFactory.putPropertyEditor("java.util.Date", DateEditor.class);
	}

	/**
	 * Resolves a class's schema once and returns the cached instance after that; every caller
	 * holds the schemaMemory lock, since the map itself is not synchronized.
	 */
	private TableSchema getTableSchema(Class<?> classes) {
		TableSchema schema = schemaMemory.get(classes);
		if (schema == null) {
			schema = resolverFactory.getSchemaResolver(classes).resolve();
			schemaMemory.put(classes, schema);
		}
		return schema;
	}
	
	@Override
	public boolean insert(Object bean) {
		synchronized (schemaMemory) {
			// False only for a null bean; a non-null bean yields true whatever the updater does,
			// and exceptions from it propagate to the caller.
			boolean bool = true;
			if (bean == null) {
				bool = false;
				Log.d(TAG, "Can't parse empty bean");
			} else {
				Class<?> classes = bean.getClass();
				SQLiteUpdater updater = new SQLiteUpdater(connection,getTableSchema(classes)); 
				updater.insert(bean);
			}
			return bool;
		}
	}

	@Override
	public boolean update(Object bean) {
		synchronized (schemaMemory) {
			boolean bool = true;
			if (bean == null) {
				bool = false;
				Log.d(TAG, "Can't parse empty bean");
			} else {
				Class<?> classes = bean.getClass();
				SQLiteUpdater updater = new SQLiteUpdater(connection,getTableSchema(classes)); 
				updater.update(bean);
			}
			return bool;
		}
	}

	@Override
	public boolean save(Object bean) {
		synchronized (schemaMemory) {
			boolean bool = true;
			if (bean == null) {
				bool = false;
				Log.d(TAG, "Can't parse empty bean");
			} else {
				Class<?> classes = bean.getClass();
				SQLiteUpdater updater = new SQLiteUpdater(connection,getTableSchema(classes)); 
				// Unlike insert and update, the result comes from the updater, which reports false
				// when its count, insert or update throws.
				bool = updater.save(bean);
			}
			return bool;
		}
	}

	/**
	 * Builds an equality query from column-value pairs; returns null, not an empty list, for null
	 * or empty expresses or a null class.
	 */
	private <T> List<T> select(Map<String,Object> expresses,Class<T> classes) throws DatabaseException {
		synchronized (schemaMemory) {
			List<T> result = null;
			if(expresses==null||expresses.isEmpty()) {
				Log.d(TAG, "Can't parse empty bean");
			}else if(classes==null){
				Log.d(TAG, "Can't parse empty classes");
			}else {
				SQLiteQuerier<T> querier = new SQLiteQuerier<T>(connection,getTableSchema(classes)); 
				result = querier.select(expresses,classes);
			}
			return result;
		}
	}

	@Override
	public <T> List<T> select(String queryString,Class<T> classes) {
		// Passes null parameters, so this goes through the same locked path as the parameterised
		// select.
		return select(queryString, null, classes);
	}

	@Override
	public boolean delete(String sql) {
		// Reports true whenever execute returns; a failure can arrive here only as an exception
		// from the connection.
		connection.execute(sql, null);
		return true;
	}

	@Override
	public <T> T selectByPrimaryKey(Map<String, Object> expresses, Class<T> classes) {
		// For example, expresses {id=5} queries where id = ? and returns the first mapped bean;
		// null stands for both no match and rejected input.
		List<T> result = this.select(expresses, classes);
		if(result!=null&&!result.isEmpty()) {
			return result.get(0);
		}else {
			return null;
		}
	}

	@Override
	public <T> List<T> select(String sql, String[] values, Class<T> classes) {
		synchronized (schemaMemory) {
			SQLiteQuerier<T> querier = new SQLiteQuerier<T>(connection,getTableSchema(classes)); 
			return querier.select(sql, values,classes);
		}
	}

	@Override
	public boolean delete(String sql, Object[] values) {
		connection.execute(sql, values);
		return true;
	}

	@Override
	public boolean update(String sql) {
		connection.execute(sql, null);
		return true;
	}

	@Override
	public boolean update(String sql, Object[] values) {
		connection.execute(sql, values);
		return true;
	}

	@Override
	public List<String[]> select(String sql) {
		// Each row becomes a String[] read with getString per column, so a row (1, 'a') gives
		// {"1", "a"}; the cursor is closed after the loop, and a null cursor yields null, not an
		// empty list.
		Cursor reader = connection.select(sql,null);
		if(reader!=null) {
			List<String[]> result = new ArrayList<String[]>();
			while(reader.moveToNext()) {
				String[] temp = new String[reader.getColumnCount()];
				for(int i=0;i<reader.getColumnCount();i++) {
					temp[i] = reader.getString(i);
				}
				result.add(temp);
			}
			reader.close();
			return result;
		}else {
			return null;
		}
	}
	
}
