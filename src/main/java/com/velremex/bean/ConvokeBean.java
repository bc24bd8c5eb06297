/*
 * Serializable, table-annotated record of a convoke post: journey id, subject, text content,
 * publish, departure and arrival times, and departure and destination addresses. Each address is
 * stored as three string columns. getDepRegion and getDesRegion build a Region from those columns
 * on first use and keep it. toMap reads addresses only through those getters when it builds
 * request parameters.
 */
package com.velremex.bean;

import com.velremex.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.db.ColumnDate;
import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

@Table(TableName = "ConvokeBean")
public class ConvokeBean implements Serializable {
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
    @ColumnInt
    private int id;
    @ColumnInt
    private int replys;
    /**
     * The author, region and content-list fields carry no column annotation, unlike the plain
     * fields around them.
     */
    private VelremexUser author;
    @ColumnInt
    private int jnyid;
    @ColumnString(length = 32)
    private String subject;
    @ColumnText
    private String content;
    @ColumnDate
    private Date pubTime;

    @ColumnString(length = 256)
    private String depCityName;
    @ColumnString(length = 256)
    private String depDistrictName;
    @ColumnString(length = 256)
    private String depDetailAddress;
    @ColumnString(length = 256)
    private String desCityName;
    @ColumnString(length = 256)
    private String desDistrictName;
    @ColumnString(length = 256)
    private String desDetailAddress;

    /**
     * Null until a setter supplies a Region or the matching getter first builds one from the
     * string columns.
     */
    private Region depRegion;
    private Region desRegion;

    @ColumnDate
    private Date goOff;
    @ColumnDate
    private Date toa;

    /**
     * Created once and never replaced; the getters return these same lists, so callers that modify
     * them change the bean.
     */
    private final List<ForumContentBean> publishContents = new ArrayList<ForumContentBean>();
    private final List<ForumContentBean> replayContents = new ArrayList<ForumContentBean>();
    /**
     * False after construction and changed only through setDataLoaded.
     */
    private boolean isDataLoaded;

    public ConvokeBean() {
        // With id -1, toMap leaves out "id" and equals matches only the same instance.
        setId(-1);
        publishContents.clear();
        replayContents.clear();
        setDataLoaded(false);
    }

    public int getId() {
        return id;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setDataLoaded(boolean isDataLoaded) {
        this.isDataLoaded = isDataLoaded;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReplys() {
        return replys;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplys(int replys) {
        this.replys = replys;
    }

    public VelremexUser getAuthor() {
        return author;
    }

    public void setAuthor(VelremexUser author) {
        this.author = author;
    }

    public int getJnyid() {
        return jnyid;
    }

    public void setJnyid(int jnyid) {
        this.jnyid = jnyid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getPubTime() {
        return pubTime;
    }

    public void setPubTime(Date pubTime) {
        this.pubTime = pubTime;
    }

    public String getDepCityName() {
        return depCityName;
    }

    public void setDepCityName(String depCityName) {
        this.depCityName = depCityName;
    }

    public String getDepDistrictName() {
        return depDistrictName;
    }

    public void setDepDistrictName(String depDistrictName) {
        this.depDistrictName = depDistrictName;
    }

    public String getDepDetailAddress() {
        return depDetailAddress;
    }

    public void setDepDetailAddress(String depDetailAddress) {
        this.depDetailAddress = depDetailAddress;
    }

    public String getDesCityName() {
        return desCityName;
    }

    public void setDesCityName(String desCityName) {
        this.desCityName = desCityName;
    }

    public String getDesDistrictName() {
        return desDistrictName;
    }

    public void setDesDistrictName(String desDistrictName) {
        this.desDistrictName = desDistrictName;
    }

    public String getDesDetailAddress() {
        return desDetailAddress;
    }

    public void setDesDetailAddress(String desDetailAddress) {
        this.desDetailAddress = desDetailAddress;
    }

    public void setDepRegion(Region depRegion) {
        this.depRegion = depRegion;
    }

    public void setDesRegion(Region desRegion) {
        this.desRegion = desRegion;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both ids match and are non-negative. A bean with id -1 is equal only to
        // itself.
        ConvokeBean tmp = (ConvokeBean) o;
        return this == o || (tmp.getId() >= 0 && getId() == tmp.getId());
    }

    public Region getDepRegion() {
        // Built only once: after the first call, later setDepCityName and similar calls no longer
        // show in the returned Region, and a Region set through setDepRegion is returned
        // unchanged.
        if (depRegion == null) {
            depRegion = new Region();
            depRegion.setCityName(getDepCityName());
            depRegion.setDistrictName(getDepDistrictName());
            depRegion.setDetailAddress(getDepDetailAddress());
        }
        return depRegion;
    }

    public Region getDesRegion() {
        // Same one-time build as the departure region, from the three destination columns.
        if (desRegion == null) {
            desRegion = new Region();
            desRegion.setCityName(getDesCityName());
            desRegion.setDistrictName(getDesDistrictName());
            desRegion.setDetailAddress(getDesDetailAddress());
        }
        return desRegion;
    }

    public Date getGoOff() {
        return goOff;
    }

    public void setGoOff(Date goOff) {
        this.goOff = goOff;
    }

    public Date getToa() {
        return toa;
    }

    public void setToa(Date toa) {
        this.toa = toa;
    }

    public void addPublishContent(ForumContentBean content) {
        if (content != null) {
            this.publishContents.add(content);
        }
    }

    public List<ForumContentBean> getPublishContents() {
        return publishContents;
    }

    public List<ForumContentBean> getReplayContents() {
        return replayContents;
    }

    public void addReplayContent(ForumContentBean content) {
        if (content != null) {
            this.replayContents.add(content);
        }
    }

    /**
     * Only the optional id, the six address values, goOff and the content are sent; subject,
     * jnyid, toa and replys are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> p = new HashMap<String, Object>();
        // Both 0 and -1 leave out "id"; for example, id 7 adds "id"=7.
        if (id > 0) {
            p.put("id", id);
        }
        p.put("depCityName", getDepRegion().getCityName());
        p.put("depDistrictName", getDepRegion().getDistrictName());
        // The detail address goes under "depName", not under the column's name; the destination
        // does the same with "desName".
        p.put("depName", getDepRegion().getDetailAddress());

        p.put("desCityName", getDesRegion().getCityName());
        p.put("desDistrictName", getDesRegion().getDistrictName());
        p.put("desName", getDesRegion().getDetailAddress());

        p.put("goOff", DateUtils.toDateString(goOff, "yyyy-MM-dd HH:mm:ss"));

        // The content is sent as a single TEXT entry at index 0 with its length in chars; for
        // example, "hello" gives size 5. A null content adds none of these keys.
        if (content != null) {
            p.put("contents[0].type", ForumContentType.TEXT.getType());
            p.put("contents[0].size", content.length());
            p.put("contents[0].content", content);
        }
        return p;
    }
}
