/*
 * Stores a search keyword with an auto-assigned id and an integer modify timecode in the SearchKey
 * table.
 */
package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * 搜索关键字表
 */
@Table(TableName = "SearchKey")
public class SearchKey implements Serializable {
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
    @ColumnInt
    private int id;
    @ColumnString(length = 255)
    private String searchKey;
    @ColumnInt
    private int modifyTimecode;
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public String getSearchKey() {
        // A null key reads as empty text, so callers and equals never see null here.
        return searchKey != null ? searchKey : "";
    }
    
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
    
    public int getModifyTimecode() {
        return modifyTimecode;
    }
    
    public void setModifyTimecode(int modifyTimecode) {
        this.modifyTimecode = modifyTimecode;
    }
    
    /**
     * Equality rests on the key text alone, so rows with different ids or timecodes but the same
     * text count as equal; a null key matches an empty one.
     */
    @Override
    public boolean equals(Object o) {
        return ((SearchKey) o).getSearchKey().equals(getSearchKey());
    }
}
