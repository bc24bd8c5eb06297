/*
 * Serializable, table-annotated forum post or reply with ids, floor numbers, short flag strings,
 * master and author objects, and an ordered list of content parts. All three ids are -1 after
 * construction. toForm turns the bean into a FormBean for submission. Text parts become indexed
 * properties and image parts become indexed files, each numbered from 0 on its own.
 */
package com.velremex.bean;

import android.content.Context;

import com.velremex.utils.FileUtils;
import com.velremex.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zw.android.framework.db.ColumnDate;
import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;
import org.zw.android.framework.impl.FrameworkFacade;

@Table(TableName = "ForumBean")
public class ForumBean implements Serializable {
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
    @ColumnInt
    private int id;
    @ColumnInt
    private int pid;
    @ColumnInt
    private int rid;
    @ColumnInt
    private int floor;
    @ColumnInt
    private int rfloor;
    @ColumnDate
    private Date pubTime;
    @ColumnString(length = 8)
    private String ranonymous;
    @ColumnString(length = 8)
    private String anonymous;
    @ColumnString(length = 8)
    private String rvst;
    @ColumnString(length = 8)
    private String vst;
    /**
     * Typed only as Serializable; toForm reads author just when it is a Visitor.
     */
    private Serializable master;
    private Serializable author;
    private int praiseCount;
    private String canPraises;

    /**
     * getContents returns this live list; addContent skips null parts.
     */
    private final List<ForumContentBean> contents = new ArrayList<ForumContentBean>();

    public ForumBean() {
        setId(-1);
        setPid(-1);
        setRid(-1);
        contents.clear();
    }

    public String getRanonymous() {
        return ranonymous;
    }

    public void setRanonymous(String ranonymous) {
        this.ranonymous = ranonymous;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public int getRfloor() {
        return rfloor;
    }

    public void setRfloor(int rfloor) {
        this.rfloor = rfloor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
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

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public Date getPubTime() {
        return pubTime;
    }

    public void setPubTime(Date pubTime) {
        this.pubTime = pubTime;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRvst() {
        return rvst;
    }

    public void setRvst(String rvst) {
        this.rvst = rvst;
    }

    public String getVst() {
        return vst;
    }

    public void setVst(String vst) {
        this.vst = vst;
    }

    public Serializable getMaster() {
        return master;
    }

    public void setMaster(Serializable master) {
        this.master = master;
    }

    public Serializable getAuthor() {
        return author;
    }

    public void setAuthor(Serializable author) {
        this.author = author;
    }

    public List<ForumContentBean> getContents() {
        return contents;
    }

    public void addContent(ForumContentBean content) {
        if (content != null) {
            this.contents.add(content);
        }
    }

    /**
     * Equality and hashCode both use id alone, so any two new beans with id -1 count as equal and
     * collide as one entry in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ForumBean)) {
            return false;
        }
        ForumBean tmp = (ForumBean) o;
        return tmp.getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }

    public FormBean toForm() {
        FormBean form = new FormBean();
        form.putProperty("pid", getPid());
        // rid is sent only when positive, so -1 and 0 are left out, while pid is always sent, even
        // as -1.
        if (getRid() > 0) {
            form.putProperty("rid", getRid());
        }
        if (author != null && author instanceof Visitor) {
            form.putProperty("visitor", ((Visitor) author).getId());
            form.putProperty("visitorName", ((Visitor) author).getName());
        }
        form.putProperty("anonymous", getAnonymous());
        Context context = FrameworkFacade.getFrameworkFacade().getContext();
        // The index counts TEXT parts only; for contents [IMAGE, TEXT, TEXT] the two texts become
        // contents[0] and contents[1]. Parts of other types are not written.
        int i = 0;

        //遍历文本
        for (int j = 0; j < contents.size(); j++) {
            ForumContentBean contentBean = contents.get(j);
            ForumContentType type = contentBean.getContentType();
            if (type == ForumContentType.TEXT) {

                form.putProperty("contents[" + i + "].title", "");

                form.putProperty("contents[" + i + "].type", type.getType());
                form.putProperty("contents[" + i + "].content",
                        StringUtils.replaceHtml(contentBean.getContent()));
                i++;
            }
        }
        // Reset so the files are numbered from 0 apart from the text entries.
        i = 0;
        //遍历图片
        for (int j = 0; j < contents.size(); j++) {
            ForumContentBean contentBean = contents.get(j);
            ForumContentType type = contentBean.getContentType();
            if (type == ForumContentType.IMAGE) {
                // The index advances only when a file is returned, so the numbers stay contiguous.
                // For example, if the second of three images yields null, the others become
                // files[0] and files[1].
                File file = FileUtils.createCompressBitmap(context, contentBean.getContent());
                if (file != null) {
                    form.putFile("files["+i+"]", file);
                    i++;
                }
            }
        }
        return form;
    }
}
