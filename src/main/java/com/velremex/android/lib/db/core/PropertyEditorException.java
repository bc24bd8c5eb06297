/*
 * Unchecked like its sibling SchemaResolverException, since both extend DatabaseException; the
 * constructors pass the message and optional cause straight through.
 */
package com.velremex.android.lib.db.core;

/**
 * <pre>
 * 当存在配置错误或定义错误时抛出本异常
 * </pre>
 */
public class PropertyEditorException extends DatabaseException {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = -5927476574105412525L;

	public PropertyEditorException(String msg) {
		super(msg);
	}

	public PropertyEditorException(String msg, Throwable e) {
		super(msg, e);
	}

}
