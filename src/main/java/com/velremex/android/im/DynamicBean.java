package com.velremex.android.im;

import com.velremex.bean.ForumBean;
import com.velremex.bean.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnText;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * One item of the friends' feed (a "dynamic"): its type code (1100 joined a journey, 1101 posted,
 * 1102 viewed a post, 1103 replied, 1104 saved a journey, 1105 viewed and 1106 commented a travel
 * note), its sender and the journey, convoke or travel note it is about (obj, raw in objjson) with
 * a reply (otherobj, raw in otherstr). Stored in the DynamicBean table as the raw item (jsonstr),
 * which is parsed again when read.
 */
@Table(TableName = "DynamicBean")
public class DynamicBean implements Serializable {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.AUTO)
	@ColumnInt
	private int id;
	@ColumnText
	private String jsonstr;
	/** The account the item was sent to. */
	@ColumnInt
	private int accepter;
	/** Send time in seconds since 1970, which orders the stored items. */
	@ColumnInt
	private int timecode;
	private int type;
	private boolean readed;
	private String paper;
	/** Send time as shown, yyyy-MM-dd HH:mm. */
	private String sendTime;
	private int senderId;
	private String sendername;
	private String sendericon;
	private String sendertype;
	private int forumid;
	private int postid;
	private String objjson;
	private Serializable obj;
	private String otherstr;
	private ForumBean otherobj;
	private String imgstr;
	private final List<ImageBean> images = new ArrayList<ImageBean>();

	public String getJsonstr() {
		return jsonstr;
	}

	public void setJsonstr(String jsonstr) {
		this.jsonstr = jsonstr;
	}

	public void setAccepter(int accepter) {
		this.accepter = accepter;
	}

	public void setTimecode(int timecode) {
		this.timecode = timecode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSendericon() {
		return sendericon;
	}

	public void setSendericon(String sendericon) {
		this.sendericon = sendericon;
	}

	public void setSendertype(String sendertype) {
		this.sendertype = sendertype;
	}

	public int getForumid() {
		return forumid;
	}

	public void setForumid(int forumid) {
		this.forumid = forumid;
	}

	public int getPostid() {
		return postid;
	}

	public void setPostid(int postid) {
		this.postid = postid;
	}

	public void setObjjson(String objjson) {
		this.objjson = objjson;
	}

	public Serializable getObj() {
		return obj;
	}

	public void setObj(Serializable obj) {
		this.obj = obj;
	}

	public String getOtherstr() {
		return otherstr;
	}

	public void setOtherstr(String otherstr) {
		this.otherstr = otherstr;
	}

	public ForumBean getOtherobj() {
		return otherobj;
	}

	public void setOtherobj(ForumBean otherobj) {
		this.otherobj = otherobj;
	}

	public void setImgstr(String imgstr) {
		this.imgstr = imgstr;
	}

	/**
	 * Null images are skipped.
	 */
	public void addImageBean(ImageBean image) {
		if (image != null) {
			images.add(image);
		}
	}
}
