// Stand-in for the Baidu location SDK: request options (only the scan span is used).
package com.baidu.location;

public class LocationClientOption {
	/**
	 * The SDK's enum also has Battery_Saving and Device_Sensors.
	 */
	public enum LocationMode { Hight_Accuracy }

	int scanSpan;

	public void setOpenGps(boolean open) {}
	public void setIsNeedAddress(boolean need) {}
	public void setCoorType(String type) {}
	public void setScanSpan(int ms) { scanSpan = ms; }
	public void setLocationMode(LocationMode mode) {}
}
