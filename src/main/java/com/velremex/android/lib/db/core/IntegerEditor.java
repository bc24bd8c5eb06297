/*
 * Parses with NumberUtils.toInt: an empty string becomes 0, and non-numeric text throws
 * NumberFormatException before any assignment.
 */
package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.NumberUtils;

import java.lang.reflect.Field;

/**
 * int编辑器
 */
public class IntegerEditor extends AbstractPropertyEditor {
	public IntegerEditor(Field field) {
		super(field);
	}
	@Override
	public void toValue(String valueString, Object pojo) {
		setValue(NumberUtils.toInt(valueString), pojo);
	}
}
