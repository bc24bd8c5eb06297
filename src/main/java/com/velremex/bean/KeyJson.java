/*
 * Stores one key and its text value for the KeyJson table, with an id marked as an AUTO-type
 * primary key; the class holds only plain fields with getters and setters.
 */
package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

@Table(TableName = "KeyJson")
public class KeyJson implements Serializable {

    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
    @ColumnInt
    private int id;
    /**
     * Key and value are both text columns with no declared length, unlike the length-limited
     * string columns used elsewhere.
     */
    @ColumnText
    private String jsonKey;
    @ColumnText
    private String jsonVaule;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJsonKey() {
        return jsonKey;
    }

    public void setJsonKey(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public String getJsonVaule() {
        return jsonVaule;
    }

    public void setJsonVaule(String jsonVaule) {
        this.jsonVaule = jsonVaule;
    }
}
