/*
 * Maps a record with a primary-key id and six columns, one integer and five strings, to a table
 * row, and converts its set fields to an ordered map. It keeps Object's identity-based equals and
 * hashCode, so two instances with the same id are distinct in collections.
 */
package com.velremex.android.api;

import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@Table
public class GroupPhotos implements Serializable {
    
    private static final long serialVersionUID = -2662170559743595733L;
    
    @PrimaryKey(type = "integer")
    private Long id;
    @Column(type = "integer")
    private Long indexof;
    @Column(type = "varchar")
    private String isface;
    @Column(type = "varchar")
    private String icon;
    @Column(type = "varchar")
    private String photot;
    /**
     * Stored as varchar, unlike the integer id columns, so callers handle this value as a string.
     */
    @Column(type = "varchar")
    private String groupid;
    @Column(type = "varchar")
    private String original;
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public void setIndexof(Long indexof) {
        this.indexof = indexof;
    }
    
    public Long getIndexof() {
        return this.indexof;
    }
    
    public void setIsface(String isface) {
        this.isface = isface;
    }
    
    public String getIsface() {
        return this.isface;
    }
    
    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    public String getIcon() {
        return this.icon;
    }
    
    public void setPhotot(String photot) {
        this.photot = photot;
    }
    
    public String getPhotot() {
        return this.photot;
    }
    
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    
    public String getGroupid() {
        return this.groupid;
    }
    
    public void setOriginal(String original) {
        this.original = original;
    }
    
    public String getOriginal() {
        return this.original;
    }
    
    /**
     * Null fields are skipped, so a record with only id and groupid set maps to two entries in
     * that order.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (id != null) {
            map.put("id", this.id);
        }
        if (indexof != null) {
            map.put("indexof", this.indexof);
        }
        if (isface != null) {
            map.put("isface", this.isface);
        }
        if (icon != null) {
            map.put("icon", this.icon);
        }
        if (photot != null) {
            map.put("photot", this.photot);
        }
        if (groupid != null) {
            map.put("groupid", this.groupid);
        }
        if (original != null) {
            map.put("original", this.original);
        }
        return map;
    }
    
    /**
     * hashCode here is Object's identity hash, so the printed Hash differs between two records
     * with identical fields.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        sb.append(", indexof=").append(indexof);
        sb.append(", isface=").append(isface);
        sb.append(", icon=").append(icon);
        sb.append(", photot=").append(photot);
        sb.append(", groupid=").append(groupid);
        sb.append(", original=").append(original);
        sb.append("]");
        return sb.toString();
    }
}
