/*
 * Draws a fixed warning-area outline from the bundled asset ttarea.txt onto an AMap. scheduleDraw
 * posts the work to a Handler on the calling thread's looper. The posted work parses the asset
 * with RouteParser, moves the camera to fit a sample of the points through zoomToPoints, and then
 * adds a purple polyline whose width comes from a dimension resource.
 */
package net.synero.shzh.common.route;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.R;

/**
 * 绘制assets中的警戒区域文件
 */
public final class AssetRouteOverlay {

	private final String tag = getClass().getSimpleName();
	RouteParser parser;
	AMap map;
	Context context;

	/**
	 * 取样点数量
	 */
	int sampleCount = 10;

	/**
	 * 
	 * AssetRouteOverlay 构造函数
	 * 
	 * @param context
	 * @param map
	 */
	public AssetRouteOverlay(Context context, AMap map) {
		super();
		this.context = context;
		this.map = map;
		if (parser == null) {
			parser = new RouteParser();
		}
	}

	/**
	 * 绘制预警区域
	 */
	public final void scheduleDraw() {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				PolylineOptions optline = new PolylineOptions();

				ArrayList<LatLng> points = null;
				try {
					points = parser.parseStream(context.getAssets().open(
							"ttarea.txt"));
				} catch (IOException e) {
					e.printStackTrace();
				}

				zoomToPoints(points);
				optline.addAll(points);
				optline.width(
						context.getResources().getDimensionPixelSize(
								R.dimen.map_draw_line_width))
						.color(Color.rgb(129, 2, 128)).visible(true);
				map.addPolyline(optline);
			}
		});
	}

	/**
	 * 地图上聚焦图形区域
	 * 
	 * @param points
	 */
	public final void zoomToPoints(List<LatLng> points) {
		if (points != null && points.size() > 0) {
			LatLngBounds.Builder latbuilder = new LatLngBounds.Builder();
			if (points.size() > sampleCount) {
				// 智能抽取
				int xOffSet = (points.size() - 1) / sampleCount;
				if (xOffSet > 0) {
					for (int i = 1; i < sampleCount; i++) {
						latbuilder.include(points.get(i * xOffSet));
					}
				}
			} else {
				for (LatLng point : points) {
					latbuilder.include(point);
				}
			}

			LatLngBounds bounds = latbuilder.build();
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}
}
