// Stand-in for the Baidu map SDK: a change of the map's centre.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
