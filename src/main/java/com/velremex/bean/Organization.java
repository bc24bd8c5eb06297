/*
 * Holds one integer, numberid, as the DEFINE-type primary key of the Organization table, read and
 * written through its getter and setter.
 */
package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

@Table(TableName = "Organization")
public class Organization implements Serializable {
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
    @ColumnInt
    private int numberid;

    public int getNumberid() {
        return numberid;
    }

    public void setNumberid(int numberid) {
        this.numberid = numberid;
    }
}
