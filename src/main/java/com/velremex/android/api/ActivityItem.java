/*
 * Holds one scheduled activity as a serializable, cloneable record whose annotated fields map to
 * columns of the ScheduleActivity table, while the nested Position stays outside the table. toMap
 * flattens the set fields into an insertion-ordered map, formats the three Date fields as
 * yyyy-MM-dd HH:mm:ss strings, and merges the position's own map under an activityposition prefix
 * through CollectionUtils.toObjMap. Identity rests on id alone: equals and hashCode read only that
 * field, so two items with the same id count as one in hash-based collections even when their
 * other fields differ.
 */
package com.velremex.android.api;

import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@Table(name = "ScheduleActivity")
public class ActivityItem implements Serializable, Cloneable {
    
    /**
     * A fixed serial version keeps items serialized by one build readable by another, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 3696821365255169516L;
    
    /**
     * Null until assigned; while it is null the item equals only itself and hashes to 0.
     */
    @PrimaryKey(type = "integer")
    private Long id;
    @Column(type = "integer")
    private Long shdid; // 计划id
    @Column(type = "integer")
    private Long activityplace; // 活动地
    @Column(type = "varchar")
    private String contents; // 活动内容
    @Column(type = "integer")
    private Long activitytype; // 活动类型
    @Column(type = "timestamp")
    private Date begintime; // 开始时间
    @Column(type = "timestamp")
    private Date endtime; // 结束时间
    @Column(type = "integer")
    private Long advance; // 增前
    @Column(type = "timestamp")
    private Date remindtime; // 提醒时间
    @Column(type = "integer")
    private Long regionid; // 区域ID
    @Column(type = "varchar")
    private String vendorname; // 地址
    @Column(type = "varchar")
    private String remark; // 备注
    @Column(type = "varchar")
    private String voice; // 声音
    /**
     * toMap emits this column under the key duration, in the same way as the other integer
     * columns.
     */
    @Column(type = "integer")
    private Long duration;
    // 活动地的详细地址
    private Position activityposition;
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getId() {
        return this.id;
    }
    
    public Long getDuration() {
        return duration;
    }
    
    public void setDuration(Long duration) {
        this.duration = duration;
    }
    
    public void setShdid(Long shdid) {
        this.shdid = shdid;
    }
    
    public Long getShdid() {
        return this.shdid;
    }
    
    public void setActivityplace(Long activityplace) {
        this.activityplace = activityplace;
    }
    
    public Long getActivityplace() {
        return this.activityplace;
    }
    
    public void setContents(String contents) {
        this.contents = contents;
    }
    
    public String getContents() {
        return this.contents;
    }
    
    public void setActivitytype(Long activitytype) {
        this.activitytype = activitytype;
    }
    
    public Long getActivitytype() {
        return this.activitytype;
    }
    
    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }
    
    public Date getBegintime() {
        return this.begintime;
    }
    
    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }
    
    public Date getEndtime() {
        return this.endtime;
    }
    
    public void setAdvance(Long advance) {
        this.advance = advance;
    }
    
    public Long getAdvance() {
        return this.advance;
    }
    
    public void setRemindtime(Date remindtime) {
        this.remindtime = remindtime;
    }
    
    public Date getRemindtime() {
        return this.remindtime;
    }
    
    public void setRegionid(Long regionid) {
        this.regionid = regionid;
    }
    
    public Long getRegionid() {
        return this.regionid;
    }
    
    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }
    
    public String getVendorname() {
        return this.vendorname;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public String getRemark() {
        return this.remark;
    }
    
    public void setVoice(String voice) {
        this.voice = voice;
    }
    
    public String getVoice() {
        return this.voice;
    }
    
    public Position getActivityposition() {
        return activityposition;
    }
    
    public void setActivityposition(Position activityposition) {
        this.activityposition = activityposition;
    }
    
    /**
     * Uses a LinkedHashMap so the keys come out in field order. Each null field is left out rather
     * than mapped to null, so an item with only id and contents set yields exactly two entries.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (id != null) {
            map.put("id", this.id);
        }
        if (shdid != null) {
            map.put("shdid", this.shdid);
        }
        if (activityplace != null) {
            map.put("activityplace", this.activityplace);
        }
        if (contents != null) {
            map.put("contents", this.contents);
        }
        if (activitytype != null) {
            map.put("activitytype", this.activitytype);
        }
        if (begintime != null) {
            map.put("begintime", DateUtils.toDateString(this.begintime, "yyyy-MM-dd HH:mm:ss"));
        }
        if (endtime != null) {
            map.put("endtime", DateUtils.toDateString(this.endtime, "yyyy-MM-dd HH:mm:ss"));
        }
        if (advance != null) {
            map.put("advance", this.advance);
        }
        if (remindtime != null) {
            map.put("remindtime", DateUtils.toDateString(this.remindtime, "yyyy-MM-dd HH:mm:ss"));
        }
        if (regionid != null) {
            map.put("regionid", this.regionid);
        }
        if (vendorname != null) {
            map.put("vendorname", this.vendorname);
        }
        if (remark != null) {
            map.put("remark", this.remark);
        }
        if (voice != null) {
            map.put("voice", this.voice);
        }
        if (duration != null) {
            map.put("duration", this.duration);
        }
        // The position is first turned into its own map and then merged entry by entry; the exact
        // key shape comes from CollectionUtils.toObjMap with the activityposition prefix.
        if (activityposition != null) {
            map.putAll(CollectionUtils.toObjMap(activityposition.toMap(),
                "activityposition"));
        }
        return map;
    }
    
    /**
     * Two items are equal when they are the same object, or when both ids are set and hold the
     * same number; all other fields are ignored. Comparing longValue compares the numbers, not the
     * Long references.
     */
    public final boolean equals(Object o) {
        // The reference check comes first, so an item equals itself even when its id is null.
        if (this == o) {
            return true;
        }
        Long id0 = getId();
        Long id1 = ((ActivityItem) o).getId();
        // Two distinct items whose ids are both null never compare equal.
        if (id0 != null && id1 != null && id0.longValue() == id1.longValue()) {
            return true;
        }
        return false;
    }
    
    /**
     * Built from id alone to match equals, so equal items share a hash. For example, id 42L hashes
     * to 42 and a null id hashes to 0.
     */
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
    
    /**
     * The printed Hash value is the id-based hashCode, so two items with the same id show the same
     * Hash.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        sb.append(", shdid=").append(shdid);
        sb.append(", activityplace=").append(activityplace);
        sb.append(", contents=").append(contents);
        sb.append(", activitytype=").append(activitytype);
        sb.append(", begintime=").append(begintime);
        sb.append(", endtime=").append(endtime);
        sb.append(", advance=").append(advance);
        sb.append(", remindtime=").append(remindtime);
        sb.append(", regionid=").append(regionid);
        sb.append(", vendorname=").append(vendorname);
        sb.append(", remark=").append(remark);
        sb.append(", voice=").append(voice);
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * This is a shallow copy through Object.clone. The Date fields and the Position are shared
     * with the original, so changing a Date in place through one copy shows up in the other.
     */
    public ActivityItem clone() {
        ActivityItem o = null;
        try {
            // The class implements Cloneable, so super.clone does not throw here and o is set.
            o = (ActivityItem) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
