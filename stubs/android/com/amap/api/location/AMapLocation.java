// Stand-in for the old AMap location SDK (device location service): a fix with its error state.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception;

	public AMapLocation(Location location, int errorCode) {
		super(location);
		exception = new AMapLocException(errorCode);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
