/*
 * Holds one table's name, primary-key columns and plain columns as filled in by a resolver, and
 * builds parameterized SQL text from them. Names are concatenated into the SQL unquoted, while
 * every value becomes a ? placeholder. insertSQL and selectSQL take the union of both lists
 * through a HashSet, so each name appears once but in hash order. updateSQL and the count query
 * follow list order, with columns before keys.
 */
package com.velremex.android.lib.db.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库表
 *
 */
public class TableSchema {
	private String name;
	private List<ColumnSchema> primaryKeys = new ArrayList<ColumnSchema>();
	private List<ColumnSchema> columns = new ArrayList<ColumnSchema>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ColumnSchema> getPrimaryKeys() {
		return primaryKeys;
	}

	public void setPrimaryKeys(List<ColumnSchema> primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	public List<ColumnSchema> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnSchema> columns) {
		this.columns = columns;
	}

	/**
	 * 创建插入的预编译SQL语句</br>
	 * 例子:insert into User(id,name,pass,age) values (?,?,?,?)
	 */
	public String insertSQL() {
		Set<ColumnSchema> temps = new HashSet<ColumnSchema>();
		temps.addAll(primaryKeys);
		temps.addAll(columns);
		// 构造SQL
		StringBuilder sbPar = new StringBuilder();
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("insert into ").append(name);
		sbSQL.append("(");
		// A separator is skipped after the last element; three columns named a, b and c give
		// insert into T(a,b,c) values (?,?,?), in whatever order the set iterates.
		int i = 0, count = temps.size();
		for (ColumnSchema column : temps) {
			sbSQL.append(column.getName());
			sbPar.append("?");
			if (i != count - 1) {
				sbSQL.append(",");
				sbPar.append(",");
				i++;
			}
		}
		sbSQL.append(") values (").append(sbPar).append(")");
		return sbSQL.toString();
	}

	public String updateSQL() {
		StringBuilder par = new StringBuilder();
		par.append("update ").append(name).append(" set ");
		// Columns from AnnotationsResolver already include the key columns, so a key appears in
		// both the set part and the where part. For example, key id and column name give update T
		// set id = ?,name = ? where id = ?.
		int i = 0, count = columns.size();
		for (ColumnSchema column : columns) {
			par.append(column.getName()).append(" = ?");
			if (i != count - 1) {
				par.append(",");
				i++;
			}
		}
		par.append(" where ");
		i = 0;
		count = primaryKeys.size();
		for (ColumnSchema column : primaryKeys) {
			par.append(column.getName()).append(" = ? ");
			if (i != count - 1) {
				par.append(" and ");
				i++;
			}
		}
		return par.toString();
	}

	public String selectCountByPrimaryKeySQL() {

		StringBuilder par = new StringBuilder();
		// With key id this yields select  count(1) from T where id = ?; several keys are joined by
		// and, and with no keys the text ends at where.
		par.append("select ").append(" count(1) from ").append(name).append(" where ");
		int i = 0, count = primaryKeys.size();
		for (ColumnSchema column : primaryKeys) {
			par.append(column.getName()).append(" = ? ");
			if (i != count - 1) {
				par.append(" and ");
				i++;
			}
		}
		return par.toString();
	}

	public String selectSQL() {
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("select ");
		Set<ColumnSchema> temps = new HashSet<ColumnSchema>();
		temps.addAll(primaryKeys);
		temps.addAll(columns);
		// 构造SQL
		int i = 0, count = temps.size();
		for (ColumnSchema column : temps) {
			sbSQL.append(column.getName());
			if (i != count - 1) {
				sbSQL.append(",");
				i++;
			}
		}
		sbSQL.append(" from ").append(name);
		return sbSQL.toString();
	}

	@Override
	public String toString() {
		return "TableSchema [name=" + name + ", primaryKeys=" + primaryKeys + ", columns=" + columns + "]";
	}

}
