/*
 * Holds one user's profile as a bean mapped to the UserInfo table, keyed by username, with photo,
 * group and journey lists and extra state (session, friend and loading flags, distance) that
 * carries no column annotation. toMap turns most annotated fields into an ordered map, skipping
 * nulls and formatting dates as text. toString prints a dump with the password masked, and
 * convertUserType builds bare users from Friendly items. getChineseName returns nickname and falls
 * back to username. No equals or hashCode override exists, so two instances are equal only when
 * they are the same object.
 */
package com.velremex.android.api;

import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IChineseComparator;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Table(name = "UserInfo")
public class VelremexUser implements Serializable, IChineseComparator {

	private static final long serialVersionUID = 8432252053701611748L;
	/** 用户名(主键) * */
	@PrimaryKey(type="varchar")
	private String username;
	/** 昵称* */
	@Column(type="varchar")
	private String nickname;
	/** 简拼* */
	@Column(type="varchar")
	private String spell;
	/** 性别* */
	@Column(type="char")
	private String sex;
	/** 生日* */
	@Column(type="timestamp")
	private Date birthday;
	/** 个性签名* */
	@Column(type="varchar")
	private String signature;
	/** 特长* */
	@Column(type="varchar")
	private String skill;
	/** 头像* */
	@Column(type="varchar")
	private String icon;
	/** 好友头像* */
	@Column(type="varchar")
	private String ficon;
	/** 相册图像* */
	@Column(type="varchar")
	private String photo;
	/** 原图* */
	@Column(type="varchar")
	private String original;
	/** 背景图片* */
	@Column(type="varchar")
	private String bgimage;
	/** 密码* */
	@Column(type="varchar")
	private String password;
	/** 等级* */
	@Column(type="integer")
	private Long ulevel = 1L;
	/** 会员* */
	@Column(type="char")
	private String isvip = "0";
	/** 经度* */
	@Column(type="numeric")
	private Double lot = 0.0;
	/** 纬度* */
	@Column(type="numeric")
	private Double lat = 0.0;
	/** 登录时间* */
	@Column(type="timestamp")
	private Date logintime;
	/** 注册时间* */
	@Column(type="timestamp")
	private Date registrationtimestamp;
	/** 年龄* */
	@Column(type="integer")
	private Long age = 0l;
	/**
	 * The three lists start empty rather than null, so their getters return a usable list unless a
	 * setter was given null. The setters keep the caller's list itself, so later changes to it
	 * show here.
	 */
	private List<UserPhotos> photos = new ArrayList<UserPhotos>();
	private List<VelremexGroup> groups = new ArrayList<VelremexGroup>();
	private List<Journey> journeys = new ArrayList<Journey>();
	/** 点赞* */
	@Column(type="integer")
	private Long praise = 0l;
	/** 关注* */
	@Column(type="integer")
	private Long heat = 0l;

	/**
	 * ispraise has no column annotation and appears in neither toMap nor toString. Being an
	 * Integer, it stays null until set.
	 */
	private Integer ispraise;
	@Column(type="varchar")
	private String voice;

	/**
	 * session, isFriend, isLoading and distance carry no column annotation and appear in neither
	 * toMap nor toString.
	 */
	private String session = null;
	private boolean isFriend = false;
	private boolean isLoading = false;
	/**
	 * 距离
	 */
	private double distance;
	
	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * distance is a primitive double starting at 0.0. This class never computes it and only
	 * returns what setDistance stored.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public Integer getIspraise() {
		return ispraise;
	}

	public void setIspraise(Integer ispraise) {
		this.ispraise = ispraise;
	}

	/**
	 * duration is a primitive int that starts at 0, and toMap treats 0 as absent, so a duration of
	 * 0 never reaches the map.
	 */
	private int duration;

	public int getDuration() {
		return duration;
	}

	/**
	 * 这个字段是为了区分好友是否有资料的
	 */
	private boolean isDetail;

	/**
	 * isDetail carries no column annotation and appears in neither toMap nor toString.
	 */
	public void setDetail(boolean isDetail) {
		this.isDetail = isDetail;
	}

	public boolean isDetail() {
		return isDetail;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getSpell() {
		return spell;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getSkill() {
		return skill;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getOriginal() {
		return original;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public String getBgimage() {
		return bgimage;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Setting ulevel, isvip, lot, lat or age to null drops that key from toMap. Otherwise their
	 * non-null defaults keep the key present.
	 */
	public void setUlevel(Long ulevel) {
		this.ulevel = ulevel;
	}

	public Long getUlevel() {
		return ulevel;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setLot(Double lot) {
		this.lot = lot;
	}

	public Double getLot() {
		return lot;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLat() {
		return lat;
	}

	public void setLogintime(Date logintime) {
		this.logintime = logintime;
	}

	public Date getLogintime() {
		return logintime;
	}

	public void setRegistrationtimestamp(Date registrationtimestamp) {
		this.registrationtimestamp = registrationtimestamp;
	}

	public Date getRegistrationtimestamp() {
		return registrationtimestamp;
	}

	public void setAge(Long age) {
		this.age = age;
	}

	public Long getAge() {
		return age;
	}

	public List<UserPhotos> getPhotos() {
		return photos;
	}

	public void setPhotos(List<UserPhotos> photos) {
		this.photos = photos;
	}

	public Long getPraise() {
		return praise;
	}

	public void setPraise(Long praise) {
		this.praise = praise;
	}

	public Long getHeat() {
		return heat;
	}

	public void setHeat(Long heat) {
		this.heat = heat;
	}

	@SuppressWarnings("deprecation")
	public Map<String, Object> toMap() {
		// Keys go in field order, and each null field is skipped. ulevel, isvip, lot, lat and age
		// start non-null (1, "0", 0.0, 0.0, 0), so a new user's map already holds those five keys
		// even without a username. ficon, voice, praise and heat have columns but are never put.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (username != null) {
			data.put("username", username);
		}
		if (nickname != null) {
			data.put("nickname", nickname);
		}
		if (spell != null) {
			data.put("spell", spell);
		}
		if (sex != null) {
			data.put("sex", sex);
		}
		if (birthday != null) {
			// birthday, logintime and registrationtimestamp all go in as text in the pattern
			// yyyy-MM-dd HH:mm:ss rather than as Date objects.
			data.put("birthday", DateUtils.toDateString(birthday, "yyyy-MM-dd HH:mm:ss"));
		}
		if (signature != null) {
			data.put("signature", signature);
		}
		if (skill != null) {
			data.put("skill", skill);
		}
		if (icon != null) {
			data.put("icon", icon);
		}
		if (photo != null) {
			data.put("photo", photo);
		}
		if (original != null) {
			data.put("original", original);
		}
		if (bgimage != null) {
			data.put("bgimage", bgimage);
		}
		if (password != null) {
			// The password goes into the map as stored whenever it is non-null, whereas toString
			// masks it.
			data.put("password", password);
		}
		if (ulevel != null) {
			data.put("ulevel", ulevel);
		}
		if (isvip != null) {
			data.put("isvip", isvip);
		}
		if (lot != null) {
			data.put("lot", lot);
		}
		if (lat != null) {
			data.put("lat", lat);
		}
		if (logintime != null) {
			data.put("logintime", DateUtils.toDateString(logintime, "yyyy-MM-dd HH:mm:ss"));
		}
		if (registrationtimestamp != null) {
			data.put("registrationtimestamp", DateUtils.toDateString(registrationtimestamp, "yyyy-MM-dd HH:mm:ss"));
		}
		if (age != null) {
			data.put("age", age);
		}
		// The primitive is compared to 0 instead of null. For example, a duration of 30 adds the
		// key duration=30, while 0 adds nothing.
		if (duration != 0) {
			data.put("duration", duration);
		}
		return data;
	}

	public List<VelremexGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<VelremexGroup> groups) {
		this.groups = groups;
	}

	public List<Journey> getJourneys() {
		return journeys;
	}

	public void setJourneys(List<Journey> journeys) {
		this.journeys = journeys;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getFicon() {
		return ficon;
	}

	public void setFicon(String ficon) {
		this.ficon = ficon;
	}

	@Override
    public String toString() {
        // The password prints as ****** when set and as null when not, never as its value.
        // Printing photos, groups and journeys calls each item's toString, and every VelremexGroup
        // toString rebuilds its own map, so a user with many groups gives a long string.
        return "VelremexUser [username=" + username + ", nickname=" + nickname + ", spell=" + spell + ", sex=" + sex
                + ", birthday=" + birthday + ", signature=" + signature + ", skill=" + skill + ", icon=" + icon
                + ", ficon=" + ficon + ", photo=" + photo + ", original=" + original + ", bgimage=" + bgimage
                + ", password=" + (password == null ? null : "******") + ", ulevel=" + ulevel + ", isvip=" + isvip + ", lot=" + lot + ", lat="
                + lat + ", logintime=" + logintime + ", registrationtimestamp=" + registrationtimestamp + ", age="
                + age + ", praise=" + praise + ", heat=" + heat+ ", voice="
                + voice + ", photos=" + photos + ", groups=" + groups + ", journeys=" + journeys + "]";
    }

	/**
	 * Returns null for a null list and an empty list for an empty one. Each item gives one user,
	 * with order and duplicates kept. Only username is copied; every other field keeps the
	 * defaults of a new VelremexUser.
	 */
	public static List<VelremexUser> convertUserType(List<Friendly> list) {
		if (list == null) {
			return null;
		}
		List<VelremexUser> resultList = new ArrayList<VelremexUser>();
		// A null element makes item.getUsername() throw NullPointerException, so the method
		// returns no list at all.
		for (Friendly item : list) {
			VelremexUser user = new VelremexUser();
			user.setUsername(item.getUsername());
			resultList.add(user);
		}
		return resultList;
	}

    /**
     * Returns nickname when StringUtils.isEmpty does not reject it, else username, else an empty
     * string. For example, nickname "" and username "u1" give "u1", and both empty give "".
     */
    @Override
    public String getChineseName() {
        String name = "";
        if (!StringUtils.isEmpty(nickname)) {
            name = nickname;
        } else if (!StringUtils.isEmpty(username)) {
            name = username;
        }
        return name;
    }
}
