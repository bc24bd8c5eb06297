package com.velremex.bean;

import java.io.Serializable;

/**
 * A promotion of the home screen. Its type tells what it opens: S-01 a web link (url), S-02 a
 * journey (jnyid), S-03 a travel note (tid), S-04 a convoke (cid); the target comes from remark.
 */
public class AdvertiseBean implements Serializable {

	private long id;
	private String name;
	private String type;
	private String remark;
	private String beginTime;
	private String endTime;
	private String clientImage;
	private String webImage;
	private String vaildFlag;
	private String url;
	private int jnyid;
	private int tid;
	private int cid;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getClientImage() {
		return clientImage;
	}

	public void setClientImage(String clientImage) {
		this.clientImage = clientImage;
	}

	public String getWebImage() {
		return webImage;
	}

	public void setWebImage(String webImage) {
		this.webImage = webImage;
	}

	public void setVaildFlag(String vaildFlag) {
		this.vaildFlag = vaildFlag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getJnyid() {
		return jnyid;
	}

	public void setJnyid(int jnyid) {
		this.jnyid = jnyid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
}
