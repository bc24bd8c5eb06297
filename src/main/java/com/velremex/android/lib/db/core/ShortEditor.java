/*
 * Parses the column string with NumberUtils.toShort, storing 0 for an empty string, and assigns it
 * through the field's setter.
 */
package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.NumberUtils;

import java.lang.reflect.Field;

/**
 * short编辑器
 */
public class ShortEditor extends AbstractPropertyEditor {
	public ShortEditor(Field field) {
		super(field);
	}
	@Override
	public void toValue(String valueString, Object pojo) {
		setValue(NumberUtils.toShort(valueString), pojo);
	}
}
