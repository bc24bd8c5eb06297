package com.velremex.bean;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A praise the user gave, kept on the device: who (uid), what (objId) and of which kind (objtype:
 * 1 a travel note, 2 a forum post).
 */
@Table(TableName = "LocalPraiser")
public class LocalPraiser {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
	@ColumnInt
	private int id;
	@ColumnString(length = 32)
	private String uid;
	@ColumnString(length = 32)
	private String objId;
	@ColumnInt
	private int objtype;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setObjtype(int objtype) {
		this.objtype = objtype;
	}
}
