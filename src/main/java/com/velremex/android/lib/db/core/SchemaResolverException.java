/*
 * Unchecked, since resolve() throws it without a throws clause; raised for a null class or for a
 * primary key lacking a PropertyEditor.
 */
package com.velremex.android.lib.db.core;

/**
 * <pre>
 * 执行SchemaResolverFactory解析时错误抛出
 * </pre>
 */
public class SchemaResolverException extends DatabaseException {

	/**
	 * Default serial version
	 */
	private static final long serialVersionUID = 6338099798415910376L;

	public SchemaResolverException(String msg) {
		super(msg);
	}

	public SchemaResolverException(String msg, Throwable e) {
		super(msg, e);
	}

}
