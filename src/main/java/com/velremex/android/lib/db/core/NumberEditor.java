/*
 * Editor for a numeric field whose exact wrapper type is decided when a value arrives. It tests
 * the field type against Integer, Long, Double, Short and Byte in that order, and the first match
 * wins. It then parses with the matching NumberUtils method and assigns the result through
 * setValue. The factory's fallback chain never builds this editor, so it must be registered with
 * putPropertyEditor to be picked there.
 */
package com.velremex.android.lib.db.core;

import android.util.Log;

import com.velremex.android.lib.db.common.NumberUtils;
import com.velremex.android.lib.db.common.ReflectionUtils;

import java.lang.reflect.Field;

public class NumberEditor extends AbstractPropertyEditor {

	public NumberEditor(Field field) {
		super(field);
	}

	@Override
	public void toValue(String valueString, Object pojo) {

		if (ReflectionUtils.supportClass(getField().getType(), Integer.class)) {
			setValue(NumberUtils.toInt(valueString), pojo);
		} else if (ReflectionUtils.supportClass(getField().getType(),
				Long.class)) {
			setValue(NumberUtils.toLong(valueString), pojo);
		} else if (ReflectionUtils.supportClass(getField().getType(),
				Double.class)) {
			setValue(NumberUtils.toDouble(valueString), pojo);
		}else if (ReflectionUtils.supportClass(getField().getType(),
				Short.class)) {
			setValue(NumberUtils.toShort(valueString), pojo);
		}else if (ReflectionUtils.supportClass(getField().getType(),
				Byte.class)) {
			setValue(NumberUtils.toByte(valueString), pojo);
		}else{
			// An unmatched type is only logged, leaving the pojo unchanged.
			Log.e("NumberEditor", "NumberEditor不支持"+getField().getDeclaringClass().getName()+"["+getField().getName()+"]字段类型的转换,"+pojo);
		}
	}

}
