/*
 * Runs the column string through StringUtils.toString and stores the result via setValue on the
 * field's setter.
 */
package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.StringUtils;

import java.lang.reflect.Field;

/**
 * string编辑器
 */
public class StringEditor extends AbstractPropertyEditor {
	public StringEditor(Field field) {
		super(field);
	}
	@Override
	public void toValue(String valueString,Object pojo) {
		setValue(StringUtils.toString(valueString), pojo);
	}
}
