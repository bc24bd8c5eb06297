/*
 * Holds one journey record for the local database and for building key-value parameter maps. The
 * @Table, @PrimaryKey and @Column annotations map most fields to columns, while toMap copies the
 * non-null fields into an ordered map. Identity for equals and hashCode rests only on the numeric
 * id, so the string uniqueId key plays no part in equality. getChineseName supplies the title, or
 * the id as text, for the IChineseComparator contract, and clone gives a shallow copy.
 */
package com.velremex.android.api;

import com.velremex.android.api.util.CollectionUtils;
import com.velremex.android.api.util.DateUtils;
import com.velremex.android.api.util.StringUtils;
import com.velremex.android.api.v2.IChineseComparator;
import com.velremex.android.lib.db.core.Column;
import com.velremex.android.lib.db.core.PrimaryKey;
import com.velremex.android.lib.db.core.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Table
public class Journey implements Serializable, Cloneable, IChineseComparator {

	private static final long serialVersionUID = 5099686506140216486L;
	/**
	 * uniqueId is the table's primary key, separate from the numeric id that equals, hashCode and
	 * toMap use; toMap never emits it.
	 */
	@PrimaryKey(type = "varchar")
	private String uniqueId;
	@Column(type = "integer")
	private Long id;
	@Column(type = "varchar")
	private String title;
	@Column(type = "varchar")
	private String spell;// 拼音
	/**
	 * Starts at 0, so toMap always writes a type key unless setType(null) is called; heat and
	 * isopen below behave the same way.
	 */
	@Column(type = "integer")
	private Long type = 0L;// 类型
	@Column(type = "integer")
	private Long departure;// 出发地方的 SERIAL
	@Column(type = "timestamp")
	private Date gooff;// 出发时间
	@Column(type = "integer")
	private Long days;// 天数
	@Column(type = "varchar")
	private String itinerary;// 行程
	@Column(type = "varchar")
	private String remark;// 备忘录
	@Column(type = "varchar")
	private String voice;// 音频
	private Long duration;// 音频长度
	@Column(type = "varchar")
	private String bgimage;// 背景图片
	@Column(type = "varchar")
	private String icon;// 图标
	@Column(type = "varchar")
	private String state;// 状态
	@Column(type = "integer")
	private Long heat = 0L;// 热度
	@Column(type = "varchar")
	private String organizer;// 组织者
	@Column(type = "integer")
    private Long isopen=0L;//是否公开(0:不公开,1:公开)
	/**
	 * praise and ispraise start at 0, but toMap never includes them; only toString shows them.
	 */
	@Column(type = "integer")
    private Long praise=0L;//该行程的点赞数
	@Column(type = "integer")
    private Long ispraise=0L;//是否已点赞(0:没有点赞,1:已点赞)
	@Column(type = "varchar")
	private String groupname;// 组织者姓名
	/**
	 * scheduleList, departurePosition and organizerData have no column annotation; of the three,
	 * only departurePosition reaches toMap.
	 */
	private List<Schedule> scheduleList;// 日程列表
	private Position departurePosition;// 出发地方的对象
	@Column(type = "integer")
	private Long flag;// 是否被收藏或拷贝
	/**
	 * These numbers match the string codes in JourneyRoleType ("0", "1", "15"). role is stored but
	 * never written by toMap.
	 */
	@Column(type = "integer")
	private Long role;// 角色(0.普通用户，1.财务，15.团长或发起人)
	@Column(type = "varchar")
	private String owner;// 该记录属于用户
	@Column(type = "integer")
	private Long mileage;// 里程
	@Column(type = "integer")
	private Long cost;// 费用
	private VelremexUser organizerData;// 组织者信息

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMileage() {
		return mileage;
	}

	public void setMileage(Long mileage) {
		this.mileage = mileage;
	}

	public Long getCost() {
		return cost;
	}

	public void setCost(Long cost) {
		this.cost = cost;
	}

	public Long getId() {
		return id;
	}

	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getSpell() {
		return spell;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getType() {
		return type;
	}

	public void setDeparture(Long departure) {
		this.departure = departure;
	}

	public Long getDeparture() {
		return departure;
	}

	public void setGooff(Date gooff) {
		this.gooff = gooff;
	}

	public Date getGooff() {
		return gooff;
	}

	public void setDays(Long days) {
		this.days = days;
	}

	public Long getDays() {
		return days;
	}

	public void setItinerary(String itinerary) {
		this.itinerary = itinerary;
	}

	public String getItinerary() {
		return itinerary;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVoice() {
		return voice;
	}

	public List<Schedule> getScheduleList() {
		return scheduleList;
	}

	public void setScheduleList(List<Schedule> scheduleList) {
		this.scheduleList = scheduleList;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public String getBgimage() {
		return bgimage;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	public void setHeat(Long heat) {
		this.heat = heat;
	}

	public Long getHeat() {
		return heat;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setFlag(Long flag) {
		this.flag = flag;
	}

	public Long getFlag() {
		return flag;
	}

	public Position getDeparturePosition() {
		return departurePosition;
	}

	public void setDeparturePosition(Position departurePosition) {
		this.departurePosition = departurePosition;
	}

	public Long getRole() {
		return role;
	}

	public void setRole(Long role) {
		this.role = role;
	}

	public VelremexUser getOrganizerData() {
		return organizerData;
	}

	public void setOrganizerData(VelremexUser organizerData) {
		this.organizerData = organizerData;
	}

    public Long getIsopen() {
        return isopen;
    }

    public void setIsopen(Long isopen) {
        this.isopen = isopen;
    }

    public Long getPraise() {
        return praise;
    }

    public void setPraise(Long praise) {
        this.praise = praise;
    }

    public Long getIspraise() {
        return ispraise;
    }

    public void setIspraise(Long ispraise) {
        this.ispraise = ispraise;
    }

    /**
     * The LinkedHashMap keeps keys in the order written below, and every null field is skipped.
     * For example, a journey with only id 7 and title "Trip" set yields {id=7, title=Trip, type=0,
     * heat=0, isopen=0}, because those three fields start at 0.
     */
    public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (id != null) {
			map.put("id", id);
		}
		if (title != null) {
			map.put("title", title);
		}
		if (spell != null) {
			map.put("spell", spell);
		}
		if (type != null) {
			map.put("type", type);
		}
		if (departure != null) {
			map.put("departure", departure);
		}
		// The date goes out as text in the yyyy-MM-dd HH:mm:ss pattern, not as a Date object.
		if (gooff != null) {
			map.put("gooff",
					DateUtils.toDateString(gooff, "yyyy-MM-dd HH:mm:ss"));
		}
		if (days != null) {
			map.put("days", days);
		}
		if (itinerary != null) {
			map.put("itinerary", itinerary);
		}
		if (remark != null) {
			map.put("remark", remark);
		}
		if (voice != null) {
			map.put("voice", voice);
		}
		if (duration != null) {
			map.put("duration", duration);
		}
		if (bgimage != null) {
			map.put("bgimage", bgimage);
		}
		if (icon != null) {
			map.put("icon", icon);
		}
		if (state != null) {
			map.put("state", state);
		}
		if (heat != null) {
			map.put("heat", heat);
		}
		if (organizer != null) {
			map.put("organizer", organizer);
		}
		if (groupname != null) {
			map.put("groupname", groupname);
		}
		if (flag != null) {
			map.put("flag", flag);
		}
        if (isopen != null) {
            map.put("isopen", isopen);
        }
		// The position's own map is passed to CollectionUtils.toObjMap under the name
		// departurePosition, and the result is merged in. putAll overwrites any key that is
		// already present.
		if (departurePosition != null) {
			map.putAll(CollectionUtils.toObjMap(departurePosition.toMap(),
					"departurePosition"));
		}
		if (mileage != null) {
			map.put("mileage", mileage);
		}
		// The cost field is written under the key expenses, not cost.
		if (cost != null) {
			map.put("expenses", cost);
		}
		return map;
	}

	@Override
	public String toString() {
		return "Journey [id=" + id + ", title=" + title + ", spell=" + spell
				+ ", type=" + type + ", departure=" + departure + ", gooff="
				+ gooff + ", days=" + days + ", itinerary=" + itinerary
				+ ", remark=" + remark + ", voice=" + voice + ", bgimage="
				+ bgimage + ", icon=" + icon + ", state=" + state + ", heat="
				+ heat + ", organizer=" + organizer + ", groupname="
				+ groupname + ", flag=" + flag + ", role=" + role + ", isopen="
                + isopen+", praise="
                +praise+", ispraise="+ispraise+", departurePosition="
				+ departurePosition + ", organizerData=" + organizerData + "]";
	}

	@Override
	public boolean equals(Object obj) {
		// Two journeys are equal when they are the same object, or when both ids are non-null and
		// hold the same number. A journey with a null id equals only itself.
		if (this == obj) {
			return true;
		}
		// Callers must pass a Journey or null, because the cast runs before any type check. A null
		// obj casts without error and then fails the des != null test.
		Journey des = (Journey) obj;
		// Comparing longValue() avoids Long reference equality, so two distinct Long objects that
		// both hold 5 still match.
		return id != null && des != null && des.getId() != null
				&& id.longValue() == des.getId().longValue();
	}

	@Override
	public int hashCode() {
		// Agrees with equals: journeys with equal ids share Long.hashCode, and every journey
		// without an id hashes to 0.
		return id != null ? id.hashCode() : 0;
	}

	@Override
	public Journey clone() {
		try {
			// Object.clone copies fields one by one. The clone therefore shares scheduleList,
			// departurePosition, organizerData and the gooff Date with this journey, and a change
			// to the list shows in both.
			return (Journey) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here; this branch
			// would return the same instance rather than a copy.
			return this;
		}
	}

	@Override
	public String getChineseName() {
		// Falls back from a non-empty title to the id as decimal text, then to an empty string.
		// With a null title and id 42 it returns "42"; with both null it returns "".
		if (!StringUtils.isEmpty(title)) {
			return title;
		}
		return id != null && !StringUtils.isEmpty(id.toString()) ? id.toString() : "";
	}
}
