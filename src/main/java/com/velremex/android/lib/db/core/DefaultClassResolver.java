/*
 * Builds a TableSchema for a class without @Table, using the class's simple name as the table
 * name. Each non-static field of the class and its superclasses becomes a column named after the
 * field. Editors are chosen by the field's class name through the shared factory. The schema
 * always gets an empty primary-key list, so key-based SQL from TableSchema has nothing after its
 * where.
 */
package com.velremex.android.lib.db.core;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 没有@Table注解的类的解析器
 */
public class DefaultClassResolver implements SchemaResolver {
	private final SchemaResolverFactory resolverFactory;
	private Class<?> classes;
	// 列
	private List<ColumnSchema> columns;

	/**
	 * 构造方法
	 * @param classes 解析为表的类
	 * @param resolverFactory SchemaResolverFactory实例
	 */
	public DefaultClassResolver(Class<?> classes,
			SchemaResolverFactory resolverFactory) {
		this.classes = classes;
		this.resolverFactory = resolverFactory;
	}

	/**
	 * 解析表的列
	 */
	private void resolveColumnList(Class<?> clz) {
		// Subclass fields come first, then inherited ones, recursing until Object is reached.
		if (!Object.class.equals(clz)) {// Object对象不用解析
			Field[] fs = clz.getDeclaredFields();
			if (fs == null || fs.length == 0) {
				fs = new Field[] {};
			}
			for (Field f : fs) {
				// Every declared non-static field is tried, private ones included; a field with no
				// matching editor is logged and skipped.
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				// The type key is the field's class name, e.g. java.lang.Long, so only a map entry
				// or built-in editor for that exact type can apply.
				PropertyEditor propertyEditor = resolverFactory.createPropertyEditor(f.getType().getName(), f);
				if (propertyEditor == null) {
					Log.e("[db]=====>>DefaultClassResolver", "字段"+f.getName()+"，类型"+f.getType().getName()+"解析被忽略");
				}else{
					ColumnSchema columnSchema = new ColumnSchema();
					columnSchema.setName(f.getName());
					columnSchema.setPropertyEditor(propertyEditor);
					columns.add(columnSchema);
				}
			}
			resolveColumnList(clz.getSuperclass());// 检查父类
		}
	}
	
	@Override
	public TableSchema resolve() {
		if(classes == null){
			throw new SchemaResolverException("classes属性不能为空.");
		}
		// The simple name drops the package, e.g. a.b.User gives User; the column list is reset
		// below so repeated calls do not accumulate columns.
		String viewname = classes.getSimpleName();
		// 初始化
		columns = new ArrayList<ColumnSchema>();

		// 遍历类及其父类的字段
		resolveColumnList(classes);

		//返回结果
		TableSchema tableSchema = new TableSchema() ;
		tableSchema.setName(viewname);
		tableSchema.setColumns(columns);
		//没有主键
		tableSchema.setPrimaryKeys(new ArrayList<ColumnSchema>()); 
		return tableSchema;
	}
}
