package com.velremex.bean;

import java.io.Serializable;

import org.zw.android.framework.db.ColumnInt;
import org.zw.android.framework.db.ColumnString;
import org.zw.android.framework.db.Table;
import org.zw.android.framework.db.core.ColumnPrimaryKey;

/**
 * A place: city, district and detail address, as picked for a journey, a schedule day or a
 * convoke. Rows of the Region table (RegionDao) are the provinces and cities to pick from, with
 * the name in cityName, the server's code and the code of the province (0 for a province).
 */
@Table(TableName = "Region")
public class Region implements Serializable {

	@ColumnPrimaryKey(Type = ColumnPrimaryKey.PrimaryKeyType.DEFINE)
	@ColumnInt
	private int code;
	@ColumnInt
	private int pcode;
	@ColumnString(length = 64)
	private String cityName;
	private String districtName;
	private String detailAddress;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setPcode(int pcode) {
		this.pcode = pcode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
}
