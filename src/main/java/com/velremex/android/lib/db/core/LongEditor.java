/*
 * Parses with NumberUtils.toLong, so empty gives 0 and "12" gives 12L, then calls the field's
 * setter through setValue.
 */
package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.NumberUtils;

import java.lang.reflect.Field;

/**
 * long编辑器
 */
public class LongEditor extends AbstractPropertyEditor {
	public LongEditor(Field field) {
		super(field);
	}
	@Override
	public void toValue(String valueString, Object pojo) {
		setValue(NumberUtils.toLong(valueString), pojo);
	}
	
}
