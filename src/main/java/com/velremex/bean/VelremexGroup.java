/*
 * Holds a group stored in the GroupInfo table with an auto-assigned id, jnyid and groupname
 * numbers, icon, nickname, description and member counts. It also keeps an owner, a chat name, a
 * role and three lists of photos, members and member icons, none of which carry a column
 * annotation. getChineseName supplies the name that IChineseComparator asks for, falling back from
 * the nickname to the groupname number.
 */
package com.velremex.bean;

import com.velremex.compare.IChineseComparator;
import com.velremex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

@Table(TableName = "GroupInfo")
public class VelremexGroup implements Serializable, Cloneable, IChineseComparator {

    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
    @ColumnInt
    private int id;

    @ColumnInt
    private int jnyid;

    /**
     * Stored as an int; the constructor sets -1 here and on jnyid, and getChineseName falls back
     * to this number when the nickname is empty.
     */
    @ColumnInt
    private int groupname;
    private VelremexUser owner;

    @ColumnString(length = 512)
    private String icon;

    @ColumnString(length = 32)
    private String nickname;

    @ColumnText
    private String description;

    /**
     * This one annotation covers both mans and womans, because Java applies a field declaration's
     * annotations to every variable it declares.
     */
    @ColumnInt
    private int mans, womans; // 群员的男女数

    /**
     * These final lists are handed out live by their getters, and each add method drops null
     * items.
     */
    private final List<ImageBean> photos = new ArrayList<>(); // 群相册

    private final List<VelremexGroupMember> members = new ArrayList<>(); // 群成员

    private String vcardName; // 群聊天名称

    private final List<ImageBean> membersIcon = new ArrayList<>();

    private int role;//当前用户在此群中的角色
    /**
     * 群房ID
     */
    @ColumnInt
    private int roomid;

    public VelremexGroup() {
        setGroupname(-1);
        setJnyid(-1);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJnyid() {
        return jnyid;
    }

    public void setJnyid(int jnyid) {
        this.jnyid = jnyid;
    }

    public int getGroupname() {
        return groupname;
    }

    public VelremexUser getOwner() {
        return owner;
    }

    public void setOwner(VelremexUser owner) {
        this.owner = owner;
    }

    public void setGroupname(int groupname) {
        this.groupname = groupname;
    }

    public int getRoomid() {
        return roomid;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMans() {
        return mans;
    }

    public void setMans(int mans) {
        this.mans = mans;
    }

    public int getWomans() {
        return womans;
    }

    public void setWomans(int womans) {
        this.womans = womans;
    }

    public List<ImageBean> getPhotos() {
        return photos;
    }

    public void addImageBean(ImageBean item) {
        if (item != null) {
            photos.add(item);
        }
    }

    public List<VelremexGroupMember> getMembers() {
        return members;
    }

    public void addMember(VelremexGroupMember bean) {
        if (bean != null) {
            members.add(bean);
        }
    }

    public String getVcardName() {
        return vcardName;
    }

    public void setVcardName(String vcardName) {
        this.vcardName = vcardName;
    }

    public List<ImageBean> getMembersIcon() {
        return membersIcon;
    }

    public void addMemberIcon(ImageBean item) {
        if (item != null) {
            membersIcon.add(item);
        }
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * A nickname that StringUtils.isEmpty rejects falls back to the groupname number as text; a
     * fresh group with no nickname gives "-1", and a null nickname with groupname 1024 gives
     * "1024".
     */
    @Override
    public String getChineseName() {
        return !StringUtils.isEmpty(nickname) ? nickname : String.valueOf(groupname);
    }
}
