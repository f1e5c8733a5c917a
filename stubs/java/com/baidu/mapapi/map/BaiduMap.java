// Stand-in for the Baidu map SDK: keeps the overlays it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	public void setMapType(int type) {}
	public void addOverlay(OverlayOptions options) { overlays.add(options); }
	/**
	 * Ignored here, while the SDK moves the map to the update.
	 */
	public void setMapStatus(MapStatusUpdate update) {}
}
