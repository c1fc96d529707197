// Stand-in for the old AMap location SDK (device location service): error state of a fix, 0 = ok.
package com.amap.api.location;

public class AMapLocException {
	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
