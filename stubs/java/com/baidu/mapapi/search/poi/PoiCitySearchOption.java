// Stand-in for the Baidu search SDK: a keyword search in a city, one page of it.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String keyword;
	int pageNum, pageCapacity = 10;

	public PoiCitySearchOption city(String city) { return this; }
	public PoiCitySearchOption keyword(String keyword) { this.keyword = keyword; return this; }
	public PoiCitySearchOption pageNum(int pageNum) { this.pageNum = pageNum; return this; }
	public PoiCitySearchOption pageCapacity(int pageCapacity) { this.pageCapacity = pageCapacity; return this; }
}
