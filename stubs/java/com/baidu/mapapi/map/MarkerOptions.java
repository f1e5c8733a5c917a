// Stand-in for the Baidu map SDK: a marker at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions title(String title) { this.title = title; return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public LatLng getPosition() { return position; }
	public String getTitle() { return title; }
	public BitmapDescriptor getIcon() { return icon; }
}
