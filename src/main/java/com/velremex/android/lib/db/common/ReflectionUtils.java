package com.velremex.android.lib.db.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具类: bean accessors for the database mapping.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * True when type is target or the primitive of the wrapper target (int for Integer).
	 */
	public static boolean supportClass(Class<?> type, Class<?> target) {
		if (type == target) {
			return true;
		}
		if (!type.isPrimitive()) {
			return false;
		}
		return (type == int.class && target == Integer.class)
				|| (type == long.class && target == Long.class)
				|| (type == double.class && target == Double.class)
				|| (type == short.class && target == Short.class)
				|| (type == byte.class && target == Byte.class)
				|| (type == float.class && target == Float.class)
				|| (type == boolean.class && target == Boolean.class)
				|| (type == char.class && target == Character.class);
	}

	/**
	 * setXxx(field type) of c or a superclass; null when there is none.
	 */
	public static Method findSetMethod(Class<?> c, Field field) {
		return findMethod(c, "set" + capitalize(field.getName()), field.getType());
	}

	/**
	 * getXxx() of c or a superclass (isXxx() for a boolean); null when there is none.
	 */
	public static Method findGetMethod(Class<?> c, Field field) {
		String name = capitalize(field.getName());
		Method method = findMethod(c, "get" + name);
		if (method == null && supportClass(field.getType(), Boolean.class)) {
			method = findMethod(c, "is" + name);
		}
		return method;
	}

	public static void makeAccessible(Method method) {
		if (!Modifier.isPublic(method.getModifiers())
				|| !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
			method.setAccessible(true);
		}
	}

	private static Method findMethod(Class<?> c, String name, Class<?>... parameterTypes) {
		for (Class<?> type = c; type != null && type != Object.class; type = type.getSuperclass()) {
			try {
				return type.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static String capitalize(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
}
