package org.zw.android.framework.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that InjectCore fills with the view of the given id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

	int id();

	/**
	 * "this": the object that holds the field becomes the view's click listener.
	 */
	String onClick() default "";

	/**
	 * Name of another @InjectView field whose view contains this one (for ids that repeat in
	 * included layouts).
	 */
	String parent() default "";
}
