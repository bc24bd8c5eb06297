package com.velremex.android.lib.db.core;

/**
 * 对象解析为表形式的对象
 *
 */
public interface SchemaResolver {
	/**
	 * 对象解析为表形式
	 * @return TableSchema
	 */
	TableSchema resolve();
}
