/*
 * Converts the column string with DateUtils.toDate and passes the result to setValue, which
 * invokes the field's setter.
 */
package com.velremex.android.lib.db.core;

import com.velremex.android.lib.db.common.DateUtils;

import java.lang.reflect.Field;

/**
 * 时间编辑器
 */
public class DateEditor extends AbstractPropertyEditor {

	public DateEditor(Field field) {
		super(field);
	}

	@Override
	public void toValue(String valueString, Object pojo) {
		setValue(DateUtils.toDate(valueString), pojo);
	}

}
