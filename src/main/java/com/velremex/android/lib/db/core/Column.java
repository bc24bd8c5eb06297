package com.velremex.android.lib.db.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户定义表的列
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**列名*/
	String name() default "";
	
	/**类名(也是默认的属性编辑器)*/
	String type() default "";
}
