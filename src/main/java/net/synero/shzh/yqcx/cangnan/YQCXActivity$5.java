/*
 * Camera listener installed in onMapReady. When a camera move ends at a new zoom level and a layer
 * URL is configured, the layer features are reloaded for that zoom; the stored zoom is then
 * updated in every case.
 */
package net.synero.shzh.yqcx.cangnan;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.CameraPosition;

final class YQCXActivity$5 implements AMap.OnCameraChangeListener
{
	final YQCXActivity activity;
	
	YQCXActivity$5(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onCameraChange(CameraPosition cameraposition)
	{
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraposition)
	{
		if(activity.zoomLevel != cameraposition.zoom && !activity.layerUrl.equals(""))
		{
			activity.loadLayerForZoom(cameraposition.zoom);
			System.out.println((new StringBuilder("zoom:")).append(cameraposition.zoom).toString());
		}
		activity.zoomLevel = cameraposition.zoom;
	}
}
