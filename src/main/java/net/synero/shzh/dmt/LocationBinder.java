/*
 * A Binder that carries the LocationService it was created with.
 */
package net.synero.shzh.dmt;

import android.os.Binder;

public final class LocationBinder extends Binder {
	final LocationService service;

	public LocationBinder(LocationService paramMapPointService) {
		this.service = paramMapPointService;
	}
}
