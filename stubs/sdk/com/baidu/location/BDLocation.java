/*
 * Stand-in for the Baidu location SDK: one position fix as LocationClient reports it
 * (degrees, accuracy radius in metres, direction, city and street address).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final String city;
	private final String address;

	BDLocation(double latitude, double longitude, float radius, float direction, String city,
			String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.city = city;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return address;
	}
}
