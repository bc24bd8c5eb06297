package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.NumberUtils;

import java.lang.reflect.Field;

/**
 * double编辑器
 */
public class DoubleEditor extends AbstractPropertyEditor {
	public DoubleEditor(Field field) {
		super(field);
	}
	@Override
	public void toValue(String valueString,Object pojo) {
		// Empty text stores 0.0; unparsable text throws NumberFormatException before the setter
		// runs.
		setValue(NumberUtils.toDouble(valueString),pojo);
	}
}
