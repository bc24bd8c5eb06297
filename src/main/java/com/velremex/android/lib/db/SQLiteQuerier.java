/*
 * Reads rows through a Connection and turns each into a new bean using the column schemas of one
 * TableSchema. Both select methods open a cursor, map each row through mapping over the union of
 * key and ordinary columns, drop rows that fail to map, and close the cursor. One select builds
 * its statement from the schema's select SQL plus an equality where clause; the other runs the
 * caller's SQL as given.
 */
package com.velremex.android.lib.db;

import android.database.Cursor;
import android.util.Log;

import com.velremex.android.lib.db.common.StringUtils;
import com.velremex.android.lib.db.core.ColumnSchema;
import com.velremex.android.lib.db.core.TableSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 使用Sqlite3数据库进行操作的类
 * 
 */
public final class SQLiteQuerier<B> {

	final static String TAG = "SQLiteQuerier";
	private TableSchema schema;
	private Connection connection;

	/**
	 * 获取数据库服务
	 * 
	 * @param connection
	 *            数据库连接
	 * @param schema
	 *            规则矩阵
	 */
	public SQLiteQuerier(Connection connection,TableSchema schema) {
		// Both dependencies are checked here so the select methods can use them without null
		// checks.
		if(connection!=null){
			this.connection = connection;
		}else {
			throw new IllegalArgumentException("Can't parse empty table connection");
		}
		if(schema!=null){
			this.schema = schema;
		}else {
			throw new IllegalArgumentException("Can't parse empty table schema");
		}
	}

	/**
	 * <ul>
	 * <li>映射Bean</li>
	 * <ul>
	 * @param reader
	 * @param classes
	 * @param set
	 * @return
	 */
	public B mapping(Cursor reader, Class<B> classes, Set<ColumnSchema> set) {
		// Needs an accessible no-argument constructor on classes; otherwise it logs and returns
		// null. Columns missing from the cursor (index -1) stay unset, and each present value is
		// read as a string and passed to the column's editor to convert and assign.
		B result = null;
		String current = null;
		try {
			result = classes.newInstance();
		}catch(Exception ec) {
			Log.e(TAG, "创建"+classes.getName()+"对象失败");
			return null;
		}
		try {
			for (ColumnSchema column : set) {
				current = column.getName();
				int index = reader.getColumnIndex(column.getName());
				if(index>=0) {
					column.getPropertyEditor().toValue(reader.getString(index), result);
				}
			}
			return result;
		} catch (Exception ec) {
			Log.e(TAG, "类"+classes.getName()+"的字段"+current+"赋值失败，"+current.toString());
			return null;
		}
	}
	
	/**
	 * 获取列表数据
	 * @param expresses 条件表达式
	 * @param classes 要转换的类的类型
	 * @return 返回集合
	 */
	public List<B> select(Map<String,Object> expresses,Class<B> classes) {
		// For {name=a, age=3} this builds "<selectSQL> where name = ?  and age = ? " with values
		// {a, 3}; j advances only between entries, so the last value lands at index length-1.
		StringBuilder preSQL = new StringBuilder(schema.selectSQL());
		preSQL.append(" where ");
		Object[] values = new Object[expresses.size()];
		Set<Entry<String, Object>> expressCollection = expresses.entrySet();
		int j=0,length = expressCollection.size();
		for(Entry<String, Object> entry:expressCollection) {
			preSQL.append(entry.getKey()).append(" = ? ");
			values[j] = entry.getValue();
			if(j!=length-1) {
				preSQL.append(" and ");
				j++;
			}
		}
		// StringUtils.toArray turns the Object values into the String[] the connection expects.
		Cursor cursor =connection.select(preSQL.toString(), StringUtils.toArray(values));
		if(cursor!=null) {
			// A set, so a column listed both as key and as ordinary column is mapped once.
			Set<ColumnSchema> columnSet = new HashSet<ColumnSchema>();
			columnSet.addAll(this.schema.getPrimaryKeys());
			columnSet.addAll(this.schema.getColumns());
			List<B> result = new ArrayList<B>();
			while (cursor.moveToNext()) {
				B bean = mapping(cursor, classes, columnSet);
				if(bean!=null) {
					result.add(bean);
				}
			}
			cursor.close();
			return result;
		} else {
			// A null cursor gives an immutable empty list.
			return Collections.emptyList();
		}
	}

	/**
	 * 获取列表数据
	 * @param sql 查询语句
	 * @param values 传入参数
	 * @param classes 要转换的类的类型
	 * @return 返回集合
	 */
	public List<B> select(String sql,String[] values,Class<B> classes) {
		// Here the caller's SQL decides which result columns exist, and only schema columns found
		// in the cursor are filled.
		Cursor cursor =connection.select(sql.toString(), values);
		if(cursor!=null) {
			Set<ColumnSchema> columnSet = new HashSet<ColumnSchema>();
			columnSet.addAll(this.schema.getPrimaryKeys());
			columnSet.addAll(this.schema.getColumns());
			List<B> result = new ArrayList<B>();
			while (cursor.moveToNext()) {
				B bean = mapping(cursor, classes, columnSet);
				if(bean!=null) {
					result.add(bean);
				}
			}
			cursor.close();
			return result;
		} else {
			return Collections.emptyList();
		}
	}
}
