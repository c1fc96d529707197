package net.synero.shzh.yqcx;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;

/**
 * Reloads the label layer when the zoom changed and a layer URL is configured.
 */
final class YQCXActivity$6 implements AMap.OnCameraChangeListener {
	final YQCXActivity activity;

	YQCXActivity$6(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Reloads only on a zoom change; a pan keeps the labels. Without a layer URL there is
		// nothing to fetch.
		if (activity.zoomLevel != position.zoom && !activity.layerUrl.equals("")) {
			activity.loadLayerForZoom(position.zoom);
		}
		// Updated after every move, so the next comparison is against the last zoom seen.
		activity.zoomLevel = position.zoom;
	}
}
