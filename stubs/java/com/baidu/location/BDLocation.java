// Stand-in for the Baidu location SDK: one location fix.
package com.baidu.location;

/**
 * A location fix without the SDK's setters, so its fields can be set only from inside this
 * package.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	double latitude, longitude;
	String province, city, district, street, streetNumber;

	public int getLocType() { return locType; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
	public String getDistrict() { return district; }
	public String getStreet() { return street; }
	public String getStreetNumber() { return streetNumber; }
}
