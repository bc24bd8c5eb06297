/*
 * Holds a dated schedule entry stored as a row of the Schedule table. Each entry has a date, a day
 * number, a week label and an expand flag, plus a departure and a destination, each with city,
 * district, detail address, temperature, weather and two icon strings. Place names live in flat
 * column fields and are mirrored into two Region objects, which are built on first request and
 * kept in step by the place setters. toMap reads the places back through those Regions, so the
 * Regions decide what is sent.
 */
package com.velremex.bean;

import com.velremex.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zw.android.framework.db.ColumnBoolean;
import org.zw.android.framework.db.ColumnDate;
import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

@Table(TableName = "Schedule")
public class Schedule implements Serializable {
    /**
     * Primary key of the DEFINE type, unlike the AUTO keys of SearchKey and VelremexGroup; the
     * constructor starts it at -1, and toMap sends it only when it is above zero.
     */
    @ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
    @ColumnInt
    private int id;

    /**
     * toMap sends this unchanged under the key jnyid, including its default of 0 when never set.
     */
    @ColumnInt
    private int jnyid;
    @ColumnDate
    private Date ofDate;
    @ColumnInt
    private int ofDay;
    @ColumnString(length = 16)
    private String week;

    @ColumnBoolean
    private boolean expand;

    // -- 出发地信息
    @ColumnString(length = 256)
    private String depCityName;
    @ColumnString(length = 16)
    private String depTemp;
    @ColumnString(length = 16)
    private String depWeather;
    @ColumnString(length = 512)
    private String depIcon1;
    @ColumnString(length = 512)
    private String depIcon2;
    @ColumnString(length = 256)
    private String depDistrictName;
    @ColumnString(length = 256)
    private String depDetailAddress;
    /**
     * Region view of the departure place, with no column annotation; it stays null until
     * getDepRegion first runs, and until then the place setters update only the flat fields.
     */
    private Region depRegion;

    // -- 目的地信息
    @ColumnString(length = 256)
    private String desCityName;
    @ColumnString(length = 16)
    private String desTemp;
    @ColumnString(length = 16)
    private String desWeather;
    @ColumnString(length = 512)
    private String desIcon1;
    @ColumnString(length = 512)
    private String desIcon2;
    @ColumnString(length = 256)
    private String desDistrictName;
    @ColumnString(length = 256)
    private String desDetailAddress;
    /**
     * Destination counterpart of depRegion, built by getDesRegion and synced by the des place
     * setters in the same way.
     */
    private Region desRegion;

    // 行程列表
    private final List<ScheduleActivity> activities = new ArrayList<>();

    /**
     * Starts the id at -1 and the six place strings at empty text, so toMap sends empty strings
     * rather than nulls for places never set; the Regions are still null here, so these setter
     * calls touch only the flat fields.
     */
    public Schedule() {
        setId(-1);
        setDepCityName("");
        setDepDistrictName("");
        setDepDetailAddress("");
        setDesCityName("");
        setDesDistrictName("");
        setDesDetailAddress("");
        activities.clear();
    }

    public String getDepDistrictName() {
        return depDistrictName;
    }

    /**
     * Writes the flat field, then the Region only if it already exists; if it does not,
     * getDepRegion later copies the flat value in, so either order of calls ends with the same
     * values.
     */
    public void setDepDistrictName(String depDistrictName) {
        this.depDistrictName = depDistrictName;
        if (depRegion != null) {
            depRegion.setDistrictName(depDistrictName);
        }
    }

    public String getDepDetailAddress() {
        return depDetailAddress;
    }

    public void setDepDetailAddress(String depDetailAddress) {
        this.depDetailAddress = depDetailAddress;
        if (depRegion != null) {
            depRegion.setDetailAddress(depDetailAddress);
        }
    }

    public String getDesDistrictName() {
        return desDistrictName;
    }

    public void setDesDistrictName(String desDistrictName) {
        this.desDistrictName = desDistrictName;
        if (desRegion != null) {
            desRegion.setDistrictName(desDistrictName);
        }
    }

    public String getDesDetailAddress() {
        return desDetailAddress;
    }

    public void setDesDetailAddress(String desDetailAddress) {
        this.desDetailAddress = desDetailAddress;
        if (desRegion != null) {
            desRegion.setDetailAddress(desDetailAddress);
        }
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

    public int getOfDay() {
        return ofDay;
    }

    public void setOfDay(int ofDay) {
        this.ofDay = ofDay;
    }

    /**
     * Built once, on first call, from the flat dep fields. Setting depCityName, depDistrictName or
     * depDetailAddress later also updates the cached Region.
     */
    public Region getDepRegion() {
        if (depRegion == null) {
            depRegion = new Region();
            depRegion.setCityName(depCityName);
            depRegion.setDistrictName(depDistrictName);
            depRegion.setDetailAddress(depDetailAddress);
        }
        return depRegion;
    }

    /**
     * Same lazy build as getDepRegion, from the des fields. Later changes to those fields through
     * their setters are also applied to the Region once it exists.
     */
    public Region getDesRegion() {
        if (desRegion == null) {
            desRegion = new Region();
            desRegion.setCityName(desCityName);
            desRegion.setDistrictName(desDistrictName);
            desRegion.setDetailAddress(desDetailAddress);
        }
        return desRegion;
    }

    public void setJnyid(int jnyid) {
        this.jnyid = jnyid;
    }

    public Date getOfDate() {
        return ofDate;
    }

    public void setOfDate(Date ofDate) {
        this.ofDate = ofDate;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public String getDepCityName() {
        return depCityName;
    }

    public void setDepCityName(String depCityName) {
        this.depCityName = depCityName;
        if (depRegion != null) {
            depRegion.setCityName(depCityName);
        }
    }

    public String getDepTemp() {
        return depTemp;
    }

    public void setDepTemp(String depTemp) {
        this.depTemp = depTemp;
    }

    public String getDepWeather() {
        return depWeather;
    }

    public void setDepWeather(String depWeather) {
        this.depWeather = depWeather;
    }

    public String getDepIcon1() {
        return depIcon1;
    }

    public void setDepIcon1(String depIcon1) {
        this.depIcon1 = depIcon1;
    }

    public String getDepIcon2() {
        return depIcon2;
    }

    public void setDepIcon2(String depIcon2) {
        this.depIcon2 = depIcon2;
    }

    public String getDesCityName() {
        return desCityName;
    }

    public void setDesCityName(String desCityName) {
        this.desCityName = desCityName;
        if (desRegion != null) {
            desRegion.setCityName(desCityName);
        }
    }

    public String getDesTemp() {
        return desTemp;
    }

    public void setDesTemp(String desTemp) {
        this.desTemp = desTemp;
    }

    public String getDesWeather() {
        return desWeather;
    }

    public void setDesWeather(String desWeather) {
        this.desWeather = desWeather;
    }

    public String getDesIcon1() {
        return desIcon1;
    }

    public void setDesIcon1(String desIcon1) {
        this.desIcon1 = desIcon1;
    }

    public String getDesIcon2() {
        return desIcon2;
    }

    public void setDesIcon2(String desIcon2) {
        this.desIcon2 = desIcon2;
    }

    /**
     * Returns the live list, so callers can change it directly and bypass the null check in
     * addActivity.
     */
    public List<ScheduleActivity> getActivities() {
        return activities;
    }


    /**
     * Null beans are dropped silently; duplicates are not checked.
     */
    public void addActivity(ScheduleActivity bean) {
        if (bean != null) {
            activities.add(bean);
        }
    }

    /**
     * The place values come through the cached Regions, which the place setters keep up to date.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> param = new HashMap<>();

        // An id of 0 or below, such as the -1 from the constructor, leaves the id key out of the
        // map entirely; for id 7 the map gets id=7.
        if (id > 0) {
            param.put("id", id);
        }

        param.put("jnyid", jnyid);
        // The date goes out as text in the pattern yyyy-MM-dd HH:mm, so seconds and time zone are
        // not sent.
        param.put("ofDate", DateUtils.toDateString(getOfDate(), "yyyy-MM-dd HH:mm"));

        // Calling getDepRegion here builds the Region if nothing asked for it before. Values set
        // directly on the returned Region appear in this map but not in getDepCityName and the
        // other flat getters, since nothing copies Region values back.
        param.put("depCityName", getDepRegion().getCityName());
        param.put("depDistrictName", getDepRegion().getDistrictName());
        // The detail address is sent under depName, and likewise under desName below.
        param.put("depName", getDepRegion().getDetailAddress());

        param.put("desCityName", getDesRegion().getCityName());
        param.put("desDistrictName", getDesRegion().getDistrictName());
        param.put("desName", getDesRegion().getDetailAddress());
        return param;
    }


}
