/*
 * Maps pojo classes to schema resolvers and fields to PropertyEditor instances. Registered editor
 * classes are tried first, looked up by the caller's type string and then by the field's class
 * name. They are instantiated reflectively through a public constructor that takes the Field.
 * Built-in editors for String, Integer, Long, Double and Date come last. Resolvers keep a
 * reference to this factory and read the map only when resolve() runs, so registrations made
 * before that call still apply.
 */
package com.velremex.android.lib.db.core;

import android.util.Log;

import com.velremex.android.lib.db.common.ReflectionUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * 解析pojo中的注解获得pojo与表的映射关系
 * </pre>
 */
public class SchemaResolverFactory {
	static final String TAG = "SchemaResolverFactory";

	@SuppressWarnings("rawtypes")
	private Map<String, Class<? extends PropertyEditor>> propertyEditorMaps = new LinkedHashMap<String, Class<? extends PropertyEditor>>() ;

	public void putPropertyEditor(String columnType,
			@SuppressWarnings("rawtypes") Class<? extends PropertyEditor> propertyEditor) {
		// A second registration under the same type name replaces the first.
		propertyEditorMaps.put(columnType, propertyEditor);
	}

	/**
	 * 获得 PropertyEditor
	 * @param type
	 * @param field
	 * @return 没有找到返回 null
	 */
	public PropertyEditor newPropertyEditor(String type, Field field) throws Exception {

		@SuppressWarnings("rawtypes")
		Class<? extends PropertyEditor> clz = propertyEditorMaps.get(type);

		PropertyEditor propertyEditor = null ;

		if(clz == null){
			propertyEditor = null ;
		}else{
			// getConstructor finds only a public constructor; without one, NoSuchMethodException
			// reaches createPropertyEditor, which logs it and returns null.
			Constructor<?> c = clz.getConstructor(Field.class);
			propertyEditor = (PropertyEditor) c.newInstance(field);
		}
		return propertyEditor ;
	}

	public PropertyEditor createPropertyEditor(String type, Field field){
		PropertyEditor propertyEditor =null;
		try {
			propertyEditor = newPropertyEditor(type, field) ;
			if(propertyEditor == null){
				// Second try with the field's own class name; e.g. @Column(type="money") on a
				// Double field with no money entry falls back to the java.lang.Double entry.
				propertyEditor = newPropertyEditor(field.getType().getName(), field) ;
			}
			if(propertyEditor == null){
				// The built-in chain has no Short, Byte or NumberEditor branch; in this factory
				// those editors come only from registered classes.
				if (ReflectionUtils.supportClass(field.getType(),java.lang.String.class)) {
					propertyEditor = new StringEditor(field) ;
				} else if (ReflectionUtils.supportClass(field.getType(),java.lang.Integer.class)) {
					propertyEditor = new IntegerEditor(field) ;
				} else if (ReflectionUtils.supportClass(field.getType(),java.lang.Long.class)) {
					propertyEditor = new LongEditor(field) ;
				} else if (ReflectionUtils.supportClass(field.getType(),java.lang.Double.class)) {
					propertyEditor = new DoubleEditor(field) ;
				} else if (ReflectionUtils.supportClass(field.getType(),Date.class)) {
					propertyEditor = new DateEditor(field) ;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"创建PropertyEditor出错: type["+type+"]  field["+field+"]");
			propertyEditor = null ;
		}
		return propertyEditor;
	}

	public SchemaResolver getSchemaResolver(Class<?> clz) {
		// 遍历查找SchemaResolver
		SchemaResolver schemaResolver;
		// 判断clz是否使用@Table注解
		Table table = clz.getAnnotation(Table.class);
		if (table != null) {
			// 有@Table注解，tableName从注解里取
			schemaResolver = new AnnotationsResolver(clz, this);
		} else {
			// 直接按JavaBean处理
			schemaResolver = new DefaultClassResolver(clz, this);
		}
		return schemaResolver;
	}

}
