package com.velremex.android.lib.db.core;

/**
 * <pre>
 * 对数据库查询出来的对象中的字段进行填值
 * 或者从对象中取出指定字段的值
 *
 * 一个字段需要一个 PropertyEditor 进行浏览或者写入值
 *
 * </pre>
 */
public interface PropertyEditor {
	/**
	 * 将 valueString 转型后赋值 给 pojo
	 */
	void toValue(String valueString, Object pojo);

	/**
	 * 从 pojo 中取出相应的值
	 */
	Object getValue(Object pojo);
}
