/*
 * Holds one message left on a journey, with its writer, floor, time and the source message it
 * replies to, plus a list of comment data. All ids are boxed Long and may be null. Equality and
 * hashing follow id alone. toMap builds an ordered map of the non-null core fields, leaving out
 * the floor, icon and source fields and the comment list.
 */
package com.velremex.bean;

import com.velremex.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 留言
 *
 */
public class LeaveMessage implements Serializable {

    private Long id;
    private Long floor;
    private Long srcFloor;
    private String icon;
    private String srcIcon;
    private String srcWriter;
    private String srcWriterName;
    private Long jnyid;
    private Long replyid;
    private String conent;
    private String writer;
    private String writername;
    private Date leavetime;
    /**
     * Final, and getContents returns it live. addCommentData skips null but keeps duplicates.
     */
    private final List<CommentData> contents = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFloor() {
        return floor;
    }

    public void setFloor(Long floor) {
        this.floor = floor;
    }

    public Long getSrcFloor() {
        return srcFloor;
    }

    public void setSrcFloor(Long srcFloor) {
        this.srcFloor = srcFloor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSrcIcon() {
        return srcIcon;
    }

    public void setSrcIcon(String srcIcon) {
        this.srcIcon = srcIcon;
    }

    public String getSrcWriter() {
        return srcWriter;
    }

    public void setSrcWriter(String srcWriter) {
        this.srcWriter = srcWriter;
    }

    public String getSrcWriterName() {
        return srcWriterName;
    }

    public void setSrcWriterName(String srcWriterName) {
        this.srcWriterName = srcWriterName;
    }

    public Long getJnyid() {
        return jnyid;
    }

    public void setJnyid(Long jnyid) {
        this.jnyid = jnyid;
    }

    public Long getReplyid() {
        return replyid;
    }

    public void setReplyid(Long replyid) {
        this.replyid = replyid;
    }

    public String getConent() {
        return conent;
    }

    public void setConent(String conent) {
        this.conent = conent;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getWritername() {
        return writername;
    }

    public void setWritername(String writername) {
        this.writername = writername;
    }

    public Date getLeavetime() {
        return leavetime;
    }

    public void setLeavetime(Date leavetime) {
        this.leavetime = leavetime;
    }

    public List<CommentData> getContents() {
        return contents;
    }

    public void addCommentData(CommentData data) {
        if (data != null) contents.add(data);
    }

    @Override
    public boolean equals(Object o) {
        Long otherId = ((LeaveMessage) o).getId();
        // Compares ids with Long.equals, so two messages with equal id values match, and two
        // messages with null ids match each other.
        return otherId == null ? getId() == null : otherId.equals(getId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals treating two null ids as equal.
        Long ownId = getId();
        return ownId == null ? 0 : ownId.hashCode();
    }

    public Map<String, Object> toMap() {
        // LinkedHashMap keeps insertion order, so keys come out as id, jnyid, replyid, conent,
        // writer, leavetime, writername, each present only when its field is non-null.
        Map<String, Object> map = new LinkedHashMap<>();
        if (id != null) map.put("id", id);
        if (jnyid != null) map.put("jnyid", jnyid);
        if (replyid != null) map.put("replyid", replyid);
        if (conent != null) map.put("conent", conent);
        if (writer != null) map.put("writer", writer);
        if (leavetime != null)
            map.put("leavetime", DateUtils.toDateString(leavetime, "yyyy-MM-dd HH:mm:ss"));
        if (writername != null) map.put("writername", writername);
        return map;
    }
}
