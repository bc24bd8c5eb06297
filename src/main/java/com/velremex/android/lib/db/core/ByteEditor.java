/*
 * Parses the column string with NumberUtils.toByte, so an empty string stores 0, then assigns it
 * through the field's setter.
 */
package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.NumberUtils;

import java.lang.reflect.Field;

/**
 * byte编辑器
 */
public class ByteEditor extends AbstractPropertyEditor {
	public ByteEditor(Field field) {
		super(field);
	}
	@Override
	public void toValue(String valueString, Object pojo) {
		setValue(NumberUtils.toByte(valueString), pojo);
	}
}
