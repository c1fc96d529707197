/*
 * Camera listener that refetches layer features through refreshLayer when the zoom settles at a
 * new level.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;

final class SQCXActivity$4 implements AMap.OnCameraChangeListener {

	SQCXActivity$4(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCameraChange(CameraPosition position) {
	}

	@Override
	public final void onCameraChangeFinish(
			CameraPosition position) {
		// Needs a layer URL. For example, zoom 11 after 10 refreshes, while a pan at 10 does not.
		// zoomLevel is updated after every move.
		if (activity.zoomLevel != position.zoom && !activity.layerUrl.equals("")) {
			activity.refreshLayer(position.zoom);
			System.out.println("zoom:" + position.zoom);
		}
		activity.zoomLevel = position.zoom;
	}

	private final SQCXActivity	activity;
}
