/*
 * Writes one bean's field values to its table through a Connection, using the SQL statements and
 * column editors of a TableSchema. insert binds values for every key and column, then, for a
 * single-key table whose key is still null, reads last_insert_rowid() back into the bean. update
 * binds non-key columns first and keys last. save counts rows matching the bean's key values to
 * choose between update and insert.
 */
package com.velremex.android.lib.db;

import android.database.Cursor;
import android.util.Log;

import com.velremex.android.lib.db.common.StringUtils;
import com.velremex.android.lib.db.core.ColumnSchema;
import com.velremex.android.lib.db.core.PropertyEditor;
import com.velremex.android.lib.db.core.TableSchema;

import java.util.HashSet;
import java.util.Set;

/**
 * 使用Sqlite3数据库进行操作的类
 * 
 */
public class SQLiteUpdater {

	final static String TAG = "SQLiteUpdater";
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
	public SQLiteUpdater(Connection connection,TableSchema schema) {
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
	 * Reads the rowid of the latest insert on this connection; returns null when the cursor is
	 * missing, empty or has other than one column.
	 */
	private String selectId() {
		String result = null;
		Cursor reader = connection.select("select last_insert_rowid()", null);
		if (reader == null) {
			Log.e(TAG, "selectId ----> error");
		} else {
			if(reader.moveToNext()&&reader.getColumnCount()==1) {
				result = reader.getString(0);
			}
			reader.close();
		}
		return result;
	}

	/**
	 * Acts only for exactly one primary key whose bean value is null; e.g. a null id with rowid
	 * "42" sets id from "42", while a result not matching [0-9]+ is not written back.
	 */
	private void checkId(Object bean) {
		if (schema.getPrimaryKeys().size() == 1) { // set auto-increment
			PropertyEditor editor = schema.getPrimaryKeys().get(0)
					.getPropertyEditor();
			Object value = editor.getValue(bean);
			if (value == null) {
				String id = selectId();
				if (StringUtils.matches(id, "[0-9]+")) {
					editor.toValue(id, bean);
				}
			}
		}
	}

	/**
	 * 数据插入
	 * 
	 * @param bean 插入对象
	 */
	public void insert(Object bean) {
		int j = 0;
		// Keys and columns are merged in a set so a shared column is bound once; values follow the
		// set's iteration order.
		Set<ColumnSchema> columnSet = new HashSet<ColumnSchema>();
		columnSet.addAll(this.schema.getPrimaryKeys());
		columnSet.addAll(this.schema.getColumns());
		Object[] values = new Object[columnSet.size()];
		for (ColumnSchema columnSchema : columnSet) {
			PropertyEditor editor = columnSchema.getPropertyEditor();
			values[j] = editor.getValue(bean);
			j++;
		}
		connection.execute(this.schema.insertSQL(),values);
		// Runs after execute so last_insert_rowid() refers to this insert.
		checkId(bean);
	}

	/**
	 * 修改
	 * 
	 * @param bean
	 *            修改的对象
	 */
	public void update(Object bean) {
		int j = 0;
		// Sized for every column plus every key; column values fill the first parameters of
		// updateSQL and key values the last.
		Object[] values = new Object[this.schema.getColumns().size()+this.schema.getPrimaryKeys().size()];
		for (ColumnSchema columnSchema : this.schema.getColumns()) {
			PropertyEditor editor = columnSchema.getPropertyEditor();
			values[j] = editor.getValue(bean);
			j++;
		}
		for (ColumnSchema columnSchema : this.schema.getPrimaryKeys()) {
			PropertyEditor editor = columnSchema.getPropertyEditor();
			values[j] = editor.getValue(bean);
			j++;
		}
		connection.execute(schema.updateSQL(),values);
	}

	/**
	 * 保存对象
	 * 
	 * @param bean  保存的对象
	 * @return false when the count, insert or update failed
	 */
	public boolean save(Object bean) {
		try {
			int j = 0;
			// One value per primary key, in schema order, bound to selectCountByPrimaryKeySQL.
			Object[] values = new Object[this.schema.getPrimaryKeys().size()];
			for (ColumnSchema columnSchema : this.schema.getPrimaryKeys()) {
				PropertyEditor editor = columnSchema.getPropertyEditor();
				values[j] = editor.getValue(bean);
				j++;
			}
			// Any row with these key values means update, otherwise insert. Exceptions are logged
			// and reported as false.
			int count = connection.selectCount(this.schema.selectCountByPrimaryKeySQL(), StringUtils.toArray(values));
			if (count > 0) {
				this.update(bean);
			} else {
				this.insert(bean);
			}
			return true;
		} catch (Exception ec) {
			Log.e(TAG, "对象"+bean.toString()+"保存失败");
			return false;
		}
	}

}
