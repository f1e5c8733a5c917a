// Stand-in for the Baidu map SDK: a change of the map's centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	public final LatLng target;

	MapStatusUpdate(LatLng target) { this.target = target; }
}
