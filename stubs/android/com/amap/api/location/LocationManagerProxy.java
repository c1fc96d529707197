// Stand-in for the old AMap location SDK (device location service): reports the newest last known
// location of the device's GPS and network providers (android.location.LocationManager) on the
// main thread, once (minTime -1, retried each second until a location is known) or every minTime ms.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	/** The provider name ("lbs") and minDistance are not used: both device providers are read. */
	public void requestLocationData(String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable update = new Runnable() {
			@Override
			public void run() {
				Location location = lastKnownLocation();
				if (location != null) {
					listener.onLocationChanged(new AMapLocation(location, 0));
				}
				if (requests.get(listener) != this) {
					return; // removed or replaced by the listener itself
				}
				if (minTime == -1 && location != null) {
					requests.remove(listener);
				} else {
					handler.postDelayed(this, minTime == -1 ? 1000 : minTime);
				}
			}
		};
		requests.put(listener, update);
		handler.post(update);
	}

	private Location lastKnownLocation() {
		Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return gps == null || network != null && network.getTime() > gps.getTime() ? network : gps;
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable update = requests.remove(listener);
		if (update != null) {
			handler.removeCallbacks(update);
		}
	}

	/** Stops every request and lets the next getInstance make a new proxy. */
	public void destroy() {
		for (Runnable update : requests.values()) {
			handler.removeCallbacks(update);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** GPS is always read alongside the network provider, so the switch changes nothing here. */
	public void setGpsEnable(boolean enable) {
	}
}
