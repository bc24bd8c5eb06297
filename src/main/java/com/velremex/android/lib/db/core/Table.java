package com.velremex.android.lib.db.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 默认为Java类的名字, 如com.baidu.msg.SmsInfor, 缺省为SmsInfor;
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**表名*/
	String name() default "";
}
