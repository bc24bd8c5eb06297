package com.velremex.android.api;

import java.io.Serializable;
import java.util.Date;

/**
 * The forecast for one region and day.
 */
public class Weather implements Serializable {

	private static final long serialVersionUID = 1241394913162679122L;
	private Long id;
	private int rgnid;
	private String wind;
	private int ofday;
	private Date ofdate;
	private String icon1;
	private String icon2;
	private String weather;
	private String temperature;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setRgnid(int rgnid) {
		this.rgnid = rgnid;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public void setOfday(int ofday) {
		this.ofday = ofday;
	}

	public void setOfdate(Date ofdate) {
		this.ofdate = ofdate;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

}
