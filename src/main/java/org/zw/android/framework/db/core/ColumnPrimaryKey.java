package org.zw.android.framework.db.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key column; the field also carries its column annotation (e.g. ColumnInt).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnPrimaryKey {

	/** AUTO: the database assigns the id on insert; DEFINE: the object's own id is stored. */
	public enum PrimaryKeyType {
		AUTO, DEFINE
	}

	PrimaryKeyType Type();
}
