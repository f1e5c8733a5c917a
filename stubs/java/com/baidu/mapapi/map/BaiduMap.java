// Stand-in for the Baidu map SDK: keeps the overlays and map status it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	public MapStatusUpdate mapStatus;
	public int mapType = MAP_TYPE_NORMAL;

	public void setMapType(int type) { mapType = type; }
	public void addOverlay(OverlayOptions options) { overlays.add(options); }
	public void setMapStatus(MapStatusUpdate update) { mapStatus = update; }
}
