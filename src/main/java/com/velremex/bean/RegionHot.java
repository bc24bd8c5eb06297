/*
 * Describes a row of the RegionHot table, which RegionDao creates in the default database next to
 * Region; the class has setters only, so callers fill instances and hand them to the database
 * framework, which maps each annotated field to a column.
 */
package com.velremex.bean;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A much-visited region as the server lists it, stored in the RegionHot table.
 */
@Table(TableName = "RegionHot")
public class RegionHot {

	/**
	 * The key is the code set through setCode, not one the database assigns.
	 */
	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
	@ColumnInt
	private int code;
	@ColumnInt
	private int pcode;
	@ColumnString(length = 64)
	private String name;
	@ColumnString(length = 128)
	private String fname;
	@ColumnString(length = 256)
	private String address;
	@ColumnString(length = 64)
	private String spell;
	@ColumnInt
	private int step;

	public void setCode(int code) {
		this.code = code;
	}

	public void setPcode(int pcode) {
		this.pcode = pcode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
