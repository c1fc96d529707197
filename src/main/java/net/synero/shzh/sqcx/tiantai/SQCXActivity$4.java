/*
 * Camera listener that toggles station bubbles by zoom level against APPEXT SHOWSCALE, and records
 * each final zoom in mapZoom for the next comparison.
 */
package net.synero.shzh.sqcx.tiantai;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;

import org.json.JSONObject;

final class SQCXActivity$4 implements AMap.OnCameraChangeListener {
	final SQCXActivity activity;

	SQCXActivity$4(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onCameraChange(CameraPosition cameraposition) {
	}

	@Override
	public final void onCameraChangeFinish(CameraPosition position) {
		JSONObject appExt = activity.getAppExt();
		int showScale = appExt.optInt("SHOWSCALE");// 超过多大才显示出气泡
		if (position.zoom > showScale) {
			SQCXActivity.showBubbles(activity, true);
		} else if (activity.mapZoom >= position.zoom && position.zoom == (float)(showScale - 1)) {
			SQCXActivity.showBubbles(activity, false);
		}
		activity.mapZoom = position.zoom;
	}
}
