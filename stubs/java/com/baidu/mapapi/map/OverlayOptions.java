// Stand-in for the Baidu map SDK: what can be drawn over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
