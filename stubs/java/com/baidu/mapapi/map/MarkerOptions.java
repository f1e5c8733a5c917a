// Stand-in for the Baidu map SDK: a marker; its position, title and icon are not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	public MarkerOptions position(LatLng position) { return this; }
	public MarkerOptions title(String title) { return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { return this; }
}
