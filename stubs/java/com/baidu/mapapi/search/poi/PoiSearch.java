// Stand-in for the Baidu search SDK: searches the places in the class-path file pois.txt
// (name|address|lat|lng per line) whose name or address contains the keyword; the city is ignored.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() { return new PoiSearch(); }

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) { this.listener = listener; }

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : places()) {
			if (p.name.contains(option.keyword) || p.address.contains(option.keyword)) {
				found.add(p);
			}
		}
		int from = Math.min(option.pageNum * option.pageCapacity, found.size());
		int to = Math.min(from + option.pageCapacity, found.size());
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, to)), option.pageNum);
		final OnGetPoiSearchResultListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() { l.onGetPoiResult(result); }
		});
		// Always true here, while the SDK returns false when the request cannot be sent.
		return true;
	}

	private static List<PoiInfo> places() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					PoiSearch.class.getResourceAsStream("pois.txt"), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\\|");
				if (f.length == 4) {
					PoiInfo p = new PoiInfo();
					p.name = f[0];
					p.address = f[1];
					p.location = new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
					list.add(p);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return list;
	}
}
