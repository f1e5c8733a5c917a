// Stand-in for the Baidu search SDK: POI detail result (never produced here).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
