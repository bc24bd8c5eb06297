/*
 * Holds one journey's data: ids, route endpoints, dates, counts, and child lists of classifies,
 * contacts, custom texts, schedules and photos. The constructor runs reset, which sets sentinel
 * defaults and empties the lists. Those lists are final, and their getters hand them out live. The
 * add methods filter out nulls, and some also filter duplicates, before appending. Identity rests
 * on id, which equals and hashCode both use. toMap flattens the journey into string-keyed entries,
 * with indexed keys for contacts and customs and with empty optional text left out. getDepRegion
 * builds a Region from the departure fields on first use and caches it.
 */
package com.velremex.bean;

import com.velremex.utils.DateUtils;
import com.velremex.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * 旅程
 *
 */
@Table(TableName = "Journey")
public class Journey implements Serializable, Cloneable {
    /**
     * Primary key with the DEFINE type. reset sets it to -1, and equals, hashCode and toMap all
     * key on it, so a journey whose id is not yet set stays distinct from every other instance.
     */
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
    @ColumnInt
    private int id;
    /**
     * Text column that reset sets to the empty string rather than null.
     */
    @ColumnText
    private String json;
    //分组id
    @ColumnInt
    private int groupId;
    private String iconLink;//封面url
    /**
     * Classify list whose element ids toMap joins into the theme entry. The getter returns this
     * live list, so changes made through it skip addClassify's null and duplicate checks.
     */
    private final List<JourneyParam.Classify> Classifys = new ArrayList<>();
    private double integrity;//完整度
    @ColumnString(length = 32)
    private String subject;//主题
    private String address;

    private VelremexUser authorInfo;//作者信息
    private String contact;//联系人
    private String openOn;//是否开放 ，值为 Y or N
    private String theme;
    private String itinerary; //行程
    /**
     * String status that reset sets to "-1". It is separate from the int pubStatus, which reset
     * sets to -1.
     */
    private String publishStatus;//是否已发布
    private String journeyStatus;
    private String ismember; //是否会员
    private String phone;//联系电话
    /**
     * toMap sends contacts and customs as indexed entries, or as a clear flag when the list is
     * empty.
     */
    private final List<CustomContact> contacts = new ArrayList<>();
    private final List<CustomText> customs = new ArrayList<>();
    private String description;//旅行描述
    private int author;//作者：用户id
    private int replies;//回复数
    private int icon;//图标
    private int expenses;//费用
    private int mileage;//里程
    private int day;
    private String depCityName;
    private String desCityName;
    private double distance;
    private Date pubDate;
    private Date gooff;//出发时间
    private String applyStatus;
    private Date arriveDate; //到达时间
    private int roleValue;
    private int fromType;
    private int jnyRate;
    private int jnyRateTimes;
    private int pubStatus;
    private Date endDate;

    private boolean isDataLoaded;
    private final List<Schedule> schedules = new ArrayList<>();
    private final List<ImageBean> photos = new ArrayList<>();
    /**
     * Kept apart from photos: addPhotoLink feeds this list and addImageBean feeds photos. Neither
     * drops duplicates.
     */
    private final List<ImageBean> photoLinks = new ArrayList<>();
    //出发的行政区
    private String depDistrictName;
    private String depDetailAddress;
    //目的地的行政区
    private String desDistrictName;
    private String desDetailAddress;
    /**
     * Cached by getDepRegion on its first call; null until then unless setDepRegion supplies one.
     */
    private Region depRegion;


    /**
     * Field initializers run before this body, so the final lists already exist when reset clears
     * them.
     */
    public Journey() {
        reset();
    }

    /**
     * Returns the journey to blank defaults: -1 for id, groupId, pubStatus, roleValue and
     * fromType; zero rating, rating times and integrity; ismember "Y"; openOn "N"; empty json; no
     * icon link; empty child lists; not loaded. Subject, text, dates, counts, route fields and the
     * cached depRegion keep their values, so a reused instance carries those over.
     */
    public void reset() {
        setId(-1);
        setGroupId(-1);
        setIntegrity(0);
        setPubStatus(-1);
        setJnyRate(0);
        setJnyRateTimes(0);
        setIsmember("Y");
        setOpenOn("N");
        setRoleValue(-1);
        setPublishStatus("-1");
        setJson("");
        setFromType(-1);
        setIconLink(null);

        Classifys.clear();
        contacts.clear();
        customs.clear();
        schedules.clear();
        photos.clear();
        photoLinks.clear();
        setDataLoaded(false);
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setDataLoaded(boolean isDataLoaded) {
        this.isDataLoaded = isDataLoaded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the live list, so edits made through it change this journey directly.
     */
    public List<ImageBean> getPhotoLinks() {
        return photoLinks;
    }

    /**
     * Drops null but keeps duplicates, unlike addContacts and addClassify.
     */
    public void addPhotoLink(ImageBean item) {
        if (item != null) photoLinks.add(item);
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getJnyRate() {
        return jnyRate;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public void setJnyRate(int jnyRate) {
        this.jnyRate = jnyRate;
    }

    public int getJnyRateTimes() {
        return jnyRateTimes;
    }

    public void setJnyRateTimes(int jnyRateTimes) {
        this.jnyRateTimes = jnyRateTimes;
    }

    public int getPubStatus() {
        return pubStatus;
    }

    public void setPubStatus(int pubStatus) {
        this.pubStatus = pubStatus;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getRoleValue() {
        return roleValue;
    }

    public void setRoleValue(int roleValue) {
        this.roleValue = roleValue;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public double getIntegrity() {
        return integrity;
    }

    public void setIntegrity(double integrity) {
        this.integrity = integrity;
    }

    public String getSubject() {
        return subject;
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

    /**
     * Replaces the cached region. Passing null makes the next getDepRegion call rebuild it from
     * the departure fields.
     */
    public void setDepRegion(Region depRegion){
        this.depRegion=depRegion;

    }

    /**
     * On the first call, builds the region from depCityName, depDistrictName and depDetailAddress,
     * then caches it. Departure fields set later are not reflected here until setDepRegion clears
     * or replaces the cache.
     */
    public Region getDepRegion(){
        if (null==depRegion){
            depRegion=new Region();
            depRegion.setCityName(getDepCityName());
            depRegion.setDistrictName(getDepDistrictName());
            depRegion.setDetailAddress(getDepDetailAddress());
        }
        return depRegion;
    }


    public VelremexUser getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(VelremexUser authorInfo) {
        this.authorInfo = authorInfo;
    }

    public String getDepCityName() {
        return depCityName;
    }

    public void setDepCityName(String depCityName) {
        this.depCityName = depCityName;
    }

    public String getDesCityName() {
        return desCityName;
    }

    public void setDesCityName(String desCityName) {
        this.desCityName = desCityName;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public int getAuthor() {
        return author;
    }

    public String getItinerary() {
        return itinerary;
    }

    public String getJourneyStatus() {
        return journeyStatus;
    }

    public void setJourneyStatus(String journeyStatus) {
        this.journeyStatus = journeyStatus;
    }

    public void setItinerary(String itinerary) {
        this.itinerary = itinerary;
    }

    public void setAuthor(int author) {
        this.author = author;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getExpenses() {
        return expenses;
    }

    public void setExpenses(int expenses) {
        this.expenses = expenses;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public Date getGooff() {
        return gooff;
    }

    public void setGooff(Date gooff) {
        this.gooff = gooff;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsmember() {
        return ismember;
    }

    public void setIsmember(String ismember) {
        this.ismember = ismember;
    }

    public Date getArriveDate() {
        return arriveDate;
    }

    public void setArriveDate(Date arriveDate) {
        this.arriveDate = arriveDate;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getOpenOn() {
        return openOn;
    }

    public void setOpenOn(String openOn) {
        this.openOn = openOn;
    }

    /**
     * Never returns null: an unset description reads as the empty string, so toMap always sends a
     * description entry.
     */
    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CustomContact> getContacts() {
        return contacts;
    }

    /**
     * Skips null and any contact already present by its equals, so the list keeps at most one of
     * each.
     */
    public void addContacts(CustomContact contact) {
        if (contact != null && !contacts.contains(contact)) contacts.add(contact);
    }

    public List<CustomText> getCustoms() {
        return customs;
    }

    /**
     * Accepts only a non-null custom with a non-empty title that is not already in the list. A
     * custom with a null or "" title is dropped without any signal to the caller.
     */
    public void addCustoms(CustomText custom) {
        if (custom != null && custom.getTitle() != null && !"".equals(custom.getTitle()) && !customs.contains(custom)) {
            customs.add(custom);
        }
    }

    public List<JourneyParam.Classify> getClassifys() {
        return Classifys;
    }

    /**
     * Same null and duplicate filter as addContacts.
     */
    public void addClassify(JourneyParam.Classify bean) {
        if (bean != null && !Classifys.contains(bean)) Classifys.add(bean);
    }


    public List<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * Filters only nulls, so the same schedule can be added twice.
     */
    public void addSchedule(Schedule bean) {
        if (bean != null) schedules.add(bean);
    }

    public List<ImageBean> getPhotos() {
        return photos;
    }

    /**
     * Appends to photos, not photoLinks, and filters only nulls.
     */
    public void addImageBean(ImageBean bean) {
        if (bean != null) photos.add(bean);
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    @Override
    public boolean equals(Object o) {
        // A journey equals itself; other journeys match only by ids of 0 or more. Anything not a
        // Journey, null included, is not equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof Journey)) {
            return false;
        }
        int tid = ((Journey) o).getId();
        // Example: ids 5 and 5 match. Two fresh journeys with id -1 do not, because the other's -1
        // fails the first test.
        return tid >= 0 && getId() == tid;
    }

    @Override
    public int hashCode() {
        // Uses the id directly, so equal journeys share a hash. Changing the id while the journey
        // sits in a hash-based collection means that collection no longer finds it.
        return getId();
    }

    /**
     * Shallow copy through Object.clone: the final lists, depRegion, authorInfo and the dates are
     * the same objects in both copies. Adding to the clone's schedules therefore also changes the
     * original's. The class implements Cloneable, so the catch is not reached in practice; if it
     * were, this same instance would come back.
     */
    @Override
    public Journey clone() {
        Journey journey;
        try {
            journey = (Journey) super.clone();
        } catch (CloneNotSupportedException e) {
            journey = this;
        }
        return journey;
    }

    /**
     * Builds a HashMap, so key order is not kept.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        // Leaves out ids of 0 or below, including the -1 sentinel.
        if (getId() > 0) map.put("id", getId());
        // subject is always put, even when null. The optional text fields below are put only when
        // StringUtils.isEmpty reports them non-empty.
        map.put("subject", getSubject());

        if (!StringUtils.isEmpty(getDepCityName())) {
            map.put("depCityName", getDepCityName());
        }
        if (!StringUtils.isEmpty(getDepDistrictName())) {
            map.put("depDistrictName", getDepDistrictName());
        }
        if (!StringUtils.isEmpty(getDepDetailAddress())) {
            // The detail address goes out under the key depName.
            map.put("depName", getDepDetailAddress());
        }
        // Departure time as text with minute precision, formatted by DateUtils.
        map.put("goOff", DateUtils.toDateString(getGooff(), "yyyy-MM-dd HH:mm"));
        map.put("expenses", getExpenses());
        map.put("mileage", getMileage());

        if (!StringUtils.isEmpty(getContact())) {
            map.put("contact", getContact());
        }
        if (!StringUtils.isEmpty(getPhone())) {
            map.put("phone", getPhone());
        }
        if (!StringUtils.isEmpty(getAddress())) {
            map.put("address", getAddress());
        }

        map.put("ismember", getIsmember());

        // The theme entry comes from classify ids, not from the theme field. Ids 3 and 7 give
        // "3,7", a single id gives just that id, and no classifies give "".
        StringBuilder str = new StringBuilder();
        for (int i = 0, size = Classifys.size(); i < size; i++) {
            if (i > 0) str.append(",");
            str.append(Classifys.get(i).getId());
        }
        map.put("theme", str.toString());
        map.put("openOn", getOpenOn());

        if (getDescription() != null) map.put("description", getDescription());
        // An empty contact list sends clearContacts=true instead of entries. Otherwise each
        // contact i adds contacts[i].name and contacts[i].phone, so two contacts yield four keys,
        // from contacts[0].name to contacts[1].phone.
        if (contacts.size() == 0) {
            map.put("clearContacts", true);
        } else {
            for (int i = 0, size = contacts.size(); i < size; i++) {
                map.put("contacts[" + i + "].name", contacts.get(i).getUsername());
                map.put("contacts[" + i + "].phone", contacts.get(i).getUserPhone());
            }
        }
        // Same scheme for customs: the title goes to customs[i].name and the content to
        // customs[i].template, or clearCustoms=true is sent when there are none.
        if (customs.size() == 0) {
            map.put("clearCustoms", true);
        } else {
            for (int i = 0, size = customs.size(); i < size; i++) {
                map.put("customs[" + i + "].name", customs.get(i).getTitle());
                map.put("customs[" + i + "].template", customs.get(i).getContent());
            }
        }
        return map;
    }


}
