/*
 * Base for editors that read and write one field of a pojo. The field's getter and setter are
 * looked up once by ReflectionUtils, in the constructor, from the field's declaring class.
 * Subclasses convert a column string and call setValue, and getValue reads the value back through
 * the getter. Reflection failures in both methods are logged and swallowed.
 */
package com.velremex.android.lib.db.core;

import android.util.Log;

import com.velremex.android.lib.db.common.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <pre>
 * PropertyEditor的所有编辑器的通用编辑器
 * 主要负责对pojo对应字段的赋值及取值操作
 * </pre>
 */
public abstract class AbstractPropertyEditor implements PropertyEditor {
	private Method getMethod;
	private Method setMethod;
	private Field field;

	public AbstractPropertyEditor(Field field) {
		Class<?> c = field.getDeclaringClass();
		this.setMethod = ReflectionUtils.findSetMethod(c, field);
		this.getMethod = ReflectionUtils.findGetMethod(c, field);
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	/**
	 * Replacing the field does not look up new accessors; both stay as found for the original
	 * field.
	 */
	public void setField(Field field) {
		this.field = field;
	}

	public Method getSetMethod() {
		return setMethod;
	}

	public void setSetMethod(Method setMethod) {
		this.setMethod = setMethod;
	}

	public void setValue(Object value, Object pojo) {
		try {
			if (setMethod == null) {
				Log.e("AbstractPropertyEditor", "没有找到" + field.getDeclaringClass().getName() + "["
						+ field.getName() + "]字段对应的setter方法.");
			}
			ReflectionUtils.makeAccessible(setMethod);
			// Method.invoke unboxes wrappers, so the Integer passed by IntegerEditor can reach a
			// primitive int setter.
			setMethod.invoke(pojo, value);
		} catch (Exception e) {
			Log.e("AbstractPropertyEditor", field.getDeclaringClass().getName() + "["
					+ field.getName() + "]字段赋值失败.");
		}
	}

	@Override
	public Object getValue(Object pojo) {
		// Stays null when there is no getter or the call fails, which callers cannot tell apart
		// from a null field value.
		Object value = null;
		try {
			if (getMethod != null) {
				ReflectionUtils.makeAccessible(getMethod);
				value = getMethod.invoke(pojo);
			}
		} catch (Exception e) {
			Log.e("AbstractPropertyEditor", "获取字段" + field.getName() + "值失败，"
					);
		}
		return value;
	}
}
