/*
 * Holds a post stored in the TravelNewBean table with subject, expiry in minutes, publish and
 * expire times, counts, visibility range, coordinates, travel type and an anonymous flag. It also
 * holds a list of content entries and an author. toForm turns it into a FormBean, writing text
 * entries as numbered properties and compressing each image entry into a numbered file. equals
 * matches posts by id and travel type. The constructor marks a new post with id -1, which keeps
 * the id out of the form.
 */
package com.velremex.bean;

import android.content.Context;

import com.velremex.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.db.ColumnDate;
import org.zw.android.framework.db.ColumnDouble;
import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;
import org.zw.android.framework.impl.FrameworkFacade;

@Table(TableName = "TravelNewBean")
public class TravelNewBean implements Serializable {

    /**
     * No column annotation; the constructor starts it false and only setDataLoaded changes it.
     */
    private boolean isDataLoaded;

    @ColumnInt
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
    private int id;

    @ColumnString(length = 32)
    private String subject; // 标题

    /**
     * toForm sends this under the key expireMinute, not expire.
     */
    @ColumnInt
    private int expire; // 失效时间(单位：分钟)

    @ColumnDate
    private Date pubTime;

    @ColumnInt
    private int replays;

    @ColumnInt
    private int range; // 公开范围

    @ColumnDouble
    private double lat; // 纬度

    @ColumnDouble
    private double lot; // 经度

    /**
     * canPraises, praiseCount and showType carry no column annotation, and toForm does not send
     * them.
     */
    private String canPraises;

    private int praiseCount;

    private boolean showType;

    @ColumnDate
    private Date expireTime;

    @ColumnInt
    private int views;

    @ColumnInt
    private int shareTimes;

    @ColumnInt
    private int travelType;//出行类型

    @ColumnString(length = 8)
    private String anonymous;//匿名

    private final List<ForumContentBean> contents = new ArrayList<ForumContentBean>();

    /**
     * No column annotation, and toForm does not send it.
     */
    private VelremexUser author;

    /**
     * The id starts at -1, so toForm leaves it out and equals treats the post as matching nothing.
     */
    public TravelNewBean() {
        setId(-1);
        setLat(0);
        setLot(0);
        setDataLoaded(false);
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setDataLoaded(boolean isDataLoaded) {
        this.isDataLoaded = isDataLoaded;
    }

    public boolean isShowType() {
        return showType;
    }

    public void setShowType(boolean showType) {
        this.showType = showType;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public int getTravelType() {
        return travelType;
    }

    public void setTravelType(int travelType) {
        this.travelType = travelType;
    }

    public int getShareTimes() {
        return shareTimes;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getId() {
        return id;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCanPraises() {
        return canPraises;
    }

    public void setCanPraises(String canPraises) {
        this.canPraises = canPraises;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public Date getPubTime() {
        return pubTime;
    }

    public void setPubTime(Date pubTime) {
        this.pubTime = pubTime;
    }

    public int getReplays() {
        return replays;
    }

    public void setReplays(int replays) {
        this.replays = replays;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLot() {
        return lot;
    }

    public void setLot(double lot) {
        this.lot = lot;
    }

    public List<ForumContentBean> getContents() {
        return contents;
    }

    /**
     * Null entries are dropped; entries keep the order added, which is the order toForm numbers
     * them within each kind.
     */
    public void addContent(ForumContentBean bean) {
        if (bean != null) {
            contents.add(bean);
        }
    }

    public VelremexUser getAuthor() {
        return author;
    }

    public void setAuthor(VelremexUser author) {
        this.author = author;
    }

    /**
     * When the other post's id is negative the result is false, so a new post with id -1 is not
     * equal even to itself; ids 5 and 5 with travel types 1 and 2 are also unequal.
     */
    @Override
    public boolean equals(Object o) {
        int tid = ((TravelNewBean) o).getId();
        int type = ((TravelNewBean) o).getTravelType();
        if (tid < 0)
            return false;
        return getId() == tid && type == getTravelType();
    }

    public FormBean toForm() {
        FormBean form = new FormBean();
        // Only an id above zero is sent; the constructor's -1 and the default 0 leave the key out.
        if (getId() > 0) {
            form.getProperty().put("id", getId());
        }

        form.getProperty().put("subject", getSubject());
        form.getProperty().put("expireMinute", getExpire());
        form.getProperty().put("range", getRange());
        form.getProperty().put("lot", getLot());
        form.getProperty().put("lat", getLat());
        form.getProperty().put("views", getViews());
        form.getProperty().put("shareTimes", getShareTimes());
        form.getProperty().put("anonymous", getAnonymous());
        // The counter numbers only the text entries, so they stay
        // gapless. For example, [TEXT, IMAGE, TEXT] gives contents[0] and contents[1].
        int index = 0;
        // Entry types other than TEXT and IMAGE are written by neither loop.
        for (int k = 0; k < contents.size(); k++) {
            ForumContentBean comment = contents.get(k);
            ForumContentType type = comment.getContentType();
            if (type == ForumContentType.TEXT) {
                form.putProperty("contents[" + index + "].title", "");
                form.putProperty("contents[" + index + "].type", type.getType());
                form.putProperty("contents[" + index + "].content", comment.getContent());
                index++;
            }
        }

        // FileUtils needs an Android Context to compress images, taken here from the framework
        // facade rather than passed in.
        Context context = FrameworkFacade.getFrameworkFacade().getContext();
        // Files get their own counter from 0, so the form keeps no record of how text and images
        // were interleaved; [TEXT, IMAGE, TEXT, IMAGE] yields contents[0], contents[1], files[0]
        // and files[1].
        index = 0;
        for (int k = 0; k < contents.size(); k++) {
            ForumContentBean comment = contents.get(k);
            ForumContentType type = comment.getContentType();
            if (type == ForumContentType.IMAGE) {
                File file = FileUtils.createCompressBitmap(context, comment.getContent());
                // When compression returns null the image is skipped without advancing the
                // counter, so file keys stay gapless; if the first of two images fails, the second
                // becomes files[0].
                if (file != null) {
                    form.putFile("files[" + index + "]", file);
                    index++;
                }
            }
        }
        return form;
    }


}
