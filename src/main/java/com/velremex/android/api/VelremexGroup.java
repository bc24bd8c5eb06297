/*
 * Holds one group's profile as a bean mapped to the GroupInfo table through column annotations,
 * with member and journey lists carried alongside. Identity rests on name alone: equals and
 * hashCode both use it, so two groups with the same name but different owners compare equal. toMap
 * builds an ordered map of most annotated fields, leaving nulls out and turning the creation date
 * into text. getChineseName, the IChineseComparator method, returns naturalname and falls back to
 * name. clone gives a shallow copy, or the same instance if copying fails.
 */
package com.velremex.android.api;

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

/**
 * 群组信息
 */
@Table(name="GroupInfo")
public class VelremexGroup implements Serializable, Cloneable, IChineseComparator {

	private static final long serialVersionUID = 726302010230926797L;
	public static final Integer VERSION_SIMPLE = 0;
	public static final Integer VERSION_DETAIL = 1;

	@PrimaryKey(type="varchar")
	private String name;
	@PrimaryKey(type="varchar")
	private String owner; // controller
	@Column(type="varchar")
	private String naturalname;
	@Column(type="varchar")
	private String description;
	@Column(type="integer")
	private Long serviceid;
	@Column(type="integer")
	private Long maxusers;
	@Column(type="varchar")
	private String subject;
	@Column(type="integer")
	private Long publicroom;
	@Column(type="integer")
	private Long roomid;
	@Column(type="timestamp")
	private Date creationdate;
	@Column(type="integer")
	private Long glevel = 1L;
	@Column(type="varchar")
	private String icon;
	@Column(type="varchar")
	private String spell;
	@Column(type="varchar")
	private String bgimage;
	@Column(type="varchar")
	private String voice;
	@Column(type="varchar")
	private String groupadmin;
	@Column(type="varchar")
	private String grouptype;
	@Column(type="integer")
	private Integer version;
	@Column(type="integer")
	private Integer boys;
	@Column(type="integer")
	private Integer girls;
	/**
	 * loading, groupMembers, groupActivites and isOwner carry no column annotation, and toMap
	 * never puts them.
	 */
	private boolean loading = false;
	private List<VelremexGroupMember> groupMembers;
	private List<Journey> groupActivites;
	/**
	 * This flag is separate from the owner string: setOwner(boolean) writes it and
	 * setOwner(String) writes owner.
	 */
	private boolean isOwner;
	/**
	 * duration is an Integer here, so toMap skips it only when null, whereas VelremexUser's
	 * primitive int duration is skipped when it is 0.
	 */
	@Column(type="integer")
	private Integer duration;

	public Integer getVersion() {
		return version;
	}
	

	public boolean isOwner() {
		return isOwner;
	}


	/**
	 * Overloads setOwner(String): a boolean argument lands here, while setOwner(null) can only
	 * bind to the String overload, since a primitive cannot hold null.
	 */
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}


	public void setVersion(Integer version) {
		this.version = version;
	}


	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}


	public List<VelremexGroupMember> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(List<VelremexGroupMember> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setNaturalname(String naturalname) {
		this.naturalname = naturalname;
	}

	public String getNaturalname() {
		return naturalname;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setServiceid(Long serviceid) {
		this.serviceid = serviceid;
	}

	public Long getServiceid() {
		return serviceid;
	}

	public void setMaxusers(Long maxusers) {
		this.maxusers = maxusers;
	}

	public Long getMaxusers() {
		return maxusers;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public List<Journey> getGroupActivites() {
		return groupActivites;
	}

	public void setGroupActivites(List<Journey> groupActivites) {
		this.groupActivites = groupActivites;
	}

	public void setPublicroom(Long publicroom) {
		this.publicroom = publicroom;
	}

	public Long getPublicroom() {
		return publicroom;
	}

	public void setRoomid(Long roomid) {
		this.roomid = roomid;
	}

	public Long getRoomid() {
		return roomid;
	}

	public void setCreationdate(Date creationdate) {
		this.creationdate = creationdate;
	}

	public Date getCreationdate() {
		return creationdate;
	}

	public void setGlevel(Long glevel) {
		this.glevel = glevel;
	}

	public Long getGlevel() {
		return glevel;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getSpell() {
		return spell;
	}

	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}

	public String getBgimage() {
		return bgimage;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVoice() {
		return voice;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Integer getBoys() {
		return boys;
	}

	public void setBoys(Integer boys) {
		this.boys = boys;
	}

	public Integer getGirls() {
		return girls;
	}

	public void setGirls(Integer girls) {
		this.girls = girls;
	}

	public String getGroupadmin() {
		return groupadmin;
	}

	public void setGroupadmin(String groupadmin) {
		this.groupadmin = groupadmin;
	}

	@SuppressWarnings("deprecation")
	public Map<String, Object> toMap() {
		// A LinkedHashMap keeps keys in the order they are put below, name first and duration
		// last. A null field is skipped rather than stored as null, so a missing key means the
		// field is null. owner, groupadmin, grouptype, version, boys and girls have columns but
		// are never put.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (name != null) {
			data.put("name", name);
		}
		if (naturalname != null) {
			data.put("naturalname", naturalname);
		}
		if (description != null) {
			data.put("description", description);
		}
		if (serviceid != null) {
			data.put("serviceid", serviceid);
		}
		if (maxusers != null) {
			data.put("maxusers", maxusers);
		}
		if (subject != null) {
			data.put("subject", subject);
		}
		if (publicroom != null) {
			data.put("publicroom", publicroom);
		}
		if (roomid != null) {
			data.put("roomid", roomid);
		}
		if (creationdate != null) {
			// The date goes in as text in the pattern yyyy-MM-dd HH:mm:ss rather than as the Date
			// object itself.
			data.put("creationdate", DateUtils.toDateString(creationdate, "yyyy-MM-dd HH:mm:ss"));
		}
		if (glevel != null) {
			data.put("glevel", glevel);
		}
		if (icon != null) {
			data.put("icon", icon);
		}
		if (spell != null) {
			data.put("spell", spell);
		}
		if (bgimage != null) {
			data.put("bgimage", bgimage);
		}
		if (voice != null) {
			data.put("voice", voice);
		}
		if (duration != null) {
			data.put("duration", duration);
		}
		return data;
	}

    @Override
    public int hashCode() {
        // An unnamed group hashes to 0, as equals() finds it equal to no other group.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null name makes the result false against every object, including this same instance,
        // so an unnamed group never matches itself in a list or set. instanceof also accepts
        // subclasses such as VelremexExtendGroup, and a null obj fails it.
        if (name != null && obj instanceof VelremexGroup) {
            VelremexGroup group = (VelremexGroup) obj;
            // Only name decides. Owner and every other field are ignored, so a group named "g1"
            // equals any other group named "g1".
            result = name.equals(group.getName());
        }
        return result;
    }

    @Override
    public VelremexGroup clone() {
        VelremexGroup result = null;
        try {
            // super.clone() copies field references, so the clone shares the member and journey
            // lists and the creation Date with the original. Adding a member through the clone's
            // list changes this object's list too.
            result = (VelremexGroup) super.clone();
        } catch (Exception e) {
            // If cloning throws, this same instance is returned, so a caller may get back the
            // object it started with rather than a separate copy.
            result = this;
        }
        return result;
    }

    /**
     * Neither groupMembers, groupActivites nor isOwner is printed.
     */
    @Override
    public String toString() {
        // Also calls toMap() and hashCode(), so every call rebuilds the map.
        return "VelremexGroup [name=" + name + ", owner=" + owner + ", naturalname=" + naturalname + ", description="
                + description + ", serviceid=" + serviceid + ", maxusers=" + maxusers + ", subject=" + subject
                + ", publicroom=" + publicroom + ", roomid=" + roomid + ", creationdate=" + creationdate
                + ", glevel=" + glevel + ", icon=" + icon + ", spell=" + spell + ", bgimage=" + bgimage + ", voice="
                + voice + ", groupadmin=" + groupadmin + ", grouptype=" + grouptype + ", version=" + version
                + ", boys=" + boys + ", girls=" + girls + ", loading=" + loading + ", hasDetail="
                + ", duration=" + duration + ", getVersion()=" + getVersion() + ", getDuration()=" + getDuration()
                + ", getGrouptype()=" + getGrouptype() + ", isLoading()=" + isLoading() + ", isHasDetail()="
                + ", getName()=" + getName() + ", getNaturalname()=" + getNaturalname() + ", getDescription()="
                + getDescription() + ", getServiceid()=" + getServiceid() + ", getMaxusers()=" + getMaxusers()
                + ", getSubject()=" + getSubject() + ", getPublicroom()=" + getPublicroom() + ", getRoomid()="
                + getRoomid() + ", getCreationdate()=" + getCreationdate() + ", getGlevel()=" + getGlevel()
                + ", getIcon()=" + getIcon() + ", getSpell()=" + getSpell() + ", getBgimage()=" + getBgimage()
                + ", getVoice()=" + getVoice() + ", getOwner()=" + getOwner() + ", getBoys()=" + getBoys()
                + ", getGirls()=" + getGirls() + ", getGroupadmin()=" + getGroupadmin() + ", toMap()=" + toMap()
                + ", hashCode()=" + hashCode() + ", getClass()=" + getClass() + ", toString()=" + super.toString()
                + "]";
    }

    /**
     * Returns naturalname when StringUtils.isEmpty does not reject it, else name, else an empty
     * string. For example, naturalname "" and name "g1" give "g1", and both empty give "". The
     * fields are read directly, so an overriding getter does not change the result here.
     */
    @Override
    public String getChineseName() {
        String name = "";
        if (!StringUtils.isEmpty(naturalname)) {
            name = naturalname;
        } else if (!StringUtils.isEmpty(this.name)) {
            name = this.name;
        }
        return name;
    }
}
