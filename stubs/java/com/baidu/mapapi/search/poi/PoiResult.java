// Stand-in for the Baidu search SDK: one page of places found (empty when none).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
	private final List<PoiInfo> pois;
	private final int pageNum;

	PoiResult(List<PoiInfo> pois, int pageNum) {
		this.pois = pois;
		this.pageNum = pageNum;
	}

	public List<PoiInfo> getAllPoi() { return pois; }
	public int getCurrentPageNum() { return pageNum; }
}
