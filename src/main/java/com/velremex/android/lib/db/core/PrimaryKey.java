package com.velremex.android.lib.db.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用户定义表的主键
 * type:对应Java的类型，缺省为当前字段的类型;
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
	/**列名*/
	String name() default "";
	
	/**类名*/
	String type() default "";
}
