/*
 * One mapped column: its name plus the PropertyEditor that moves values between that column and a
 * pojo field. Equality and hash code use only the name and ignore the editor. As a result, the
 * HashSet in TableSchema merges a primary key and a column of the same name into one entry.
 */
package com.velremex.android.lib.db.core;

/**
 * 对象列
 */
@SuppressWarnings("rawtypes")
public class ColumnSchema {
	private String name;
	@SuppressWarnings("rawtypes")
	private PropertyEditor propertyEditor;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public PropertyEditor getPropertyEditor() {
		return propertyEditor;
	}
	public void setPropertyEditor(PropertyEditor propertyEditor) {
		this.propertyEditor = propertyEditor;
	}
	@Override
	public int hashCode() {
		return this.name.hashCode();
	}
	@Override
	public boolean equals(Object o) {
		boolean rs = false ;
		if( o instanceof ColumnSchema){
			ColumnSchema other = (ColumnSchema) o; 
			if (o != null && this.name != null && this.name.equals(other.getName())) {
				rs = true;
			}
		}
		
		return rs;
	}
	@Override
	public String toString() {
		return "ColumnSchema [name=" + name + ", propertyEditor="
				+ propertyEditor + "]";
	}
	
	
}
