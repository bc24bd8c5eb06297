/*
 * Builds a TableSchema for a class carrying @Table, taking the table name from the annotation or,
 * if that is blank, from the class's simple name. resolve() resets the column and key lists, and
 * resolveColumnList then walks the class and each superclass up to Object. Along the way it turns
 * each @PrimaryKey or @Column field into a ColumnSchema whose PropertyEditor comes from the shared
 * SchemaResolverFactory. Fields with neither annotation are ignored. A missing editor aborts
 * resolution for a key but is only logged for a plain column.
 */
package com.velremex.android.lib.db.core;

import android.util.Log;

import com.velremex.android.lib.db.common.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 在javabean中使用了注解的解析器 1.定义在类上的@Table注解来定义表名 2.定义在类的字段上的@PrimaryKey、@Column
 * 注解来定义主键列和普通列
 */
public class AnnotationsResolver implements SchemaResolver {
	private final SchemaResolverFactory resolverFactory;
	private Class<?> classes;

	// 列
	private List<ColumnSchema> columns;
	// 主键
	private List<ColumnSchema> primaryKeys;

	/**
	 * 构造方法
	 * 
	 * @param classes
	 *            解析为表的类
	 * @param resolverFactory
	 *            SchemaResolverFactory实例
	 */
	public AnnotationsResolver(Class<?> classes,
			SchemaResolverFactory resolverFactory) {
		this.classes = classes;
		this.resolverFactory = resolverFactory;
	}

	/**
	 * 表ColumnSchema对象需要PropertyEditor
	 */
	private ColumnSchema resolveColumn(Field field) {
		// Returns null both for a field without @Column and for one whose type has no editor, so
		// the caller simply skips it.
		ColumnSchema columnSchema = null;
		Column column = field.getAnnotation(Column.class);
		if (column != null) {
			// 获取字段名
			String name = column.name();
			if (name == null || "".equals(name)) {
				name = field.getName(); // 未指定列名则取字段名
			}
			// 生成一个ColumnSchema对象
			columnSchema = new ColumnSchema();
			columnSchema.setName(name);
			// type
			String type = column.type();
			// The annotation's type string is a key into the factory's editor map; when it is
			// blank the field's class name is used, e.g. java.lang.String.
			if (StringUtils.isEmpty(type)) {
				type = field.getType().getName();
			}
			// 表ColumnSchema对象需要PropertyEditor
			PropertyEditor editor = resolverFactory.createPropertyEditor(type,
					field);
			if (editor == null) {
				Log.e("AnnotationsResolver", field.getDeclaringClass().getName() + "["
						+ field.getName() + "]字段的" + type + "类型的PropertyEditor.");
				return null;
			}
			columnSchema.setPropertyEditor(editor);
		}
		return columnSchema;
	}

	private ColumnSchema resolvePrimaryKey(Field field) {
		ColumnSchema columnSchema = null;
		// 主键检查
		PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
		if (pk != null) {
			// 获取主键名
			String name = pk.name();
			if (name == null || "".equals(name)) {
				name = field.getName(); // 未指定列名则取字段名
			}
			// 生成一个ColumnSchema对象
			columnSchema = new ColumnSchema();
			columnSchema.setName(name);
			// type
			String type = pk.type();
			if (StringUtils.isEmpty(type)) {
				type = field.getType().getName();
			}
			// 表的主键ColumnSchema对象需要PropertyEditor
			PropertyEditor editor = resolverFactory.createPropertyEditor(type,
					field);
			// Unlike a plain column, a key without an editor aborts the whole resolve with a
			// SchemaResolverException.
			if (editor == null) {
				throw new SchemaResolverException(field.getDeclaringClass().getName() + "["
						+ field.getName() + "]字段的" + type + "类型的PropertyEditor.");
			}
			columnSchema.setPropertyEditor(editor); // 保存PropertyEditor
		}

		return columnSchema;
	}

	/**
	 * 解析表的列
	 */
	private void resolveColumnList(Class<?> clz) {
		// Recursion stops at Object, so subclass fields are listed before inherited ones, and
		// same-named fields on different levels each get their own entry.
		if (!Object.class.equals(clz)) {// Object对象不用解析
			Field[] fs = clz.getDeclaredFields();
			if (fs == null || fs.length == 0) {
				fs = new Field[] {};
			}
			for (Field f : fs) {
				// A key field is added to primaryKeys and then also to columns below, so
				// TableSchema sees it in both lists; a @Column on the same field is then ignored.
				ColumnSchema columnSchema = resolvePrimaryKey(f); // 检查注解字段是否有定义表的主键
				if (columnSchema != null) {
					primaryKeys.add(columnSchema);
				}else{
					columnSchema = resolveColumn(f) ;
				}
				if(columnSchema != null){
					columns.add(columnSchema);
				}
			}
			// 检查父类
			resolveColumnList(clz.getSuperclass());
		}
	}

	@Override
	public TableSchema resolve() {
		if (classes == null) {
			throw new SchemaResolverException("classes属性不能为空.");
		}
		// 检查@Table注解获取表名
		Table t = classes.getAnnotation(Table.class);
		if (t == null) {
			throw new IllegalArgumentException(classes.getName()
					+ "No @table set");
		}
		// 通过反射生成表
		String tableName = t.name();
		if (tableName == null || "".equals(tableName)) {
			tableName = classes.getSimpleName(); // 未指定表名则使用类名
		}
		// 初始化
		columns = new ArrayList<ColumnSchema>();
		primaryKeys = new ArrayList<ColumnSchema>();

		// 开始遍历定义的字段是否有@Column或@PrimaryKey注解
		resolveColumnList(classes);

		// 返回表的结构TableSchema,包含了表的主键和普通列
		TableSchema tableSchema = new TableSchema();
		tableSchema.setName(tableName);
		tableSchema.setColumns(columns);
		tableSchema.setPrimaryKeys(primaryKeys);
		return tableSchema;
	}

}
