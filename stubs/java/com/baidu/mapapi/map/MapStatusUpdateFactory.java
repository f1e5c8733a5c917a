// Stand-in for the Baidu map SDK: makes map status updates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	/**
	 * The point is not kept, so an update carries no centre.
	 */
	public static MapStatusUpdate newLatLng(LatLng latLng) { return new MapStatusUpdate(); }
}
