// Stand-in for the Baidu location SDK: reports the fix set by system properties o2o.lat, o2o.lng,
// o2o.addr (street), o2o.city, o2o.district; o2o.nofix=true reports TypeNetWorkException instead,
// and o2o.noaddr=true a fix whose address has not been looked up yet (coordinates only).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	// Like the SDK: one fix right after start(), then one every scan span (>= 1000 ms) until stop().
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation loc = fix();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored here, while the SDK's client uses it to reach its location service.
	 */
	public LocationClient(Context context) {}

	public void registerLocationListener(BDLocationListener listener) { listeners.add(listener); }

	public void setLocOption(LocationClientOption option) { this.option = option; }

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	static BDLocation fix() {
		BDLocation loc = new BDLocation();
		if (Boolean.getBoolean("o2o.nofix")) {
			loc.locType = BDLocation.TypeNetWorkException;
			return loc;
		}
		loc.locType = BDLocation.TypeGpsLocation;
		loc.latitude = Double.parseDouble(System.getProperty("o2o.lat", "30.2741"));
		loc.longitude = Double.parseDouble(System.getProperty("o2o.lng", "120.1551"));
		if (Boolean.getBoolean("o2o.noaddr")) {
			return loc;
		}
		// The address is filled whatever setIsNeedAddress was given, and the province is set to
		// the city name; the SDK returns the real province, and an address only when one was
		// requested.
		loc.province = loc.city = System.getProperty("o2o.city", "杭州市");
		loc.district = System.getProperty("o2o.district", "下城区");
		loc.street = System.getProperty("o2o.addr", "武林路100号");
		loc.streetNumber = "";
		return loc;
	}
}
