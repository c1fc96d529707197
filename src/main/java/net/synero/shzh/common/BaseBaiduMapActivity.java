/*
 * Base for map screens built on the AMap 2D map. After BaseActivity.onCreate has run the hooks, if
 * mapView has been set by then, it creates the map, registers this activity as the marker-click,
 * map-click and info-window handler, and schedules route overlays. It forwards pause, resume and
 * destroy to the map view and remembers the last clicked marker so a map click can hide its info
 * window.
 */
package net.synero.shzh.common;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import net.synero.shzh.common.route.RouteOverlay;

public abstract class BaseBaiduMapActivity extends BaseActivity implements
		InfoWindowAdapter, OnMapClickListener, OnMarkerClickListener {
	protected UiSettings uiSettings;
	public static int defaultZoom = 10;
	public AMap aMap;
	protected MapView mapView;

	protected Marker selectedMarker;

	final public void moveCameraTo(double lat, double lng, float zoom) {
		animateCameraTo(new LatLng(lat, lng), zoom);
	}

	protected final void moveCamera(LatLng loc) {
		CameraUpdate cu = CameraUpdateFactory.newLatLng(loc);
		aMap.moveCamera(cu);

	}

	/**
	 * The move and the zoom are one animation: a second animation would stop the first.
	 */
	protected final void animateCameraTo(LatLng loc, float zoom) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(loc, zoom);
		aMap.animateCamera(cu);
	}

	public abstract void onMapReady();

	public final void initMapOverlays() {
		RouteOverlay loader = new RouteOverlay(this, aMap);
		loader.scheduleDraw();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView must be assigned during the hooks run by super.onCreate; otherwise no map is
		// created and aMap stays null.
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapClickListener(this);
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomPosition(1);
			initMapOverlays();
		}

		// Called even without a map view, so implementations must allow a null aMap.
		onMapReady();
	}

	@Override
	public void onDestroy() {
		// The map view is paused, resumed and destroyed before the base class handles the same
		// lifecycle step.
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
	}

	public boolean onMarkerClick(Marker paramMarker) {
		this.selectedMarker = paramMarker;
		// Returning false lets the map's default marker handling run as well.
		return false;
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}
}
