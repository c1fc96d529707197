/*
 * Draws the warning area from a cached config file named by the AREA_MAP_FILE preference, drawing
 * it the same way AssetRouteOverlay draws its asset. A missing file starts DownloadService with
 * the current app as "ext" and redownload false. A file that parses to no points starts the
 * service with redownload true. Only a file with points moves the camera and adds the polyline,
 * and all of this runs inside a runnable posted to a Handler on the calling thread.
 */
package net.synero.shzh.common.route;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.main.DownloadService;
import net.synero.util.FileChecker;

public final class RouteOverlay {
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
	 * RouteOverlay 构造函数
	 * 
	 * @param context
	 * @param map
	 */
	public RouteOverlay(Context context, AMap map) {
		super();
		this.context = context;
		this.map = map;

		if (parser == null) {
			parser = new RouteParser();
		}
	}

	/**
	 * 绘制预警区域，区域文件不存在或无效时转入下载服务重新下载
	 */
	public final void scheduleDraw() {
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				PolylineOptions optline = new PolylineOptions();
				// Only the file-name part of the preference value is kept, and it is joined to the
				// config dir.
				String file = ShzhCommon.getConfigDir(context)
						+ File.separator
						+ FileChecker.getFileName(ShzhCommon.getPrefString(
								context, "AREA_MAP_FILE"));

				File cacheFile = new File(file);

				if (!cacheFile.exists()) {
					// 转入到升级服务去下载这个数据
					Intent service = new Intent(context, DownloadService.class);
					service.putExtra("ext",
							ShzhCommon.getCurApp(context).toString());
					// false asks for a download because the file is absent; the empty-parse branch
					// below passes true to replace a file that exists but yields no points.
					service.putExtra("redownload", false);
					context.startService(service);
				} else {
					ArrayList<LatLng> points = parser.parseFile(file);
					if (points != null && points.size() > 0) {
						zoomToPoints(points);
						optline.addAll(points);
						optline.width(
								context.getResources().getDimensionPixelSize(
										R.dimen.map_draw_line_width))
								.color(Color.rgb(129, 2, 128)).visible(true);
						map.addPolyline(optline);
					} else {
						// 数据有问题转入到升级服务，重新下载这个区域文件
						Intent service = new Intent(context,
								DownloadService.class);
						service.putExtra("ext",
								ShzhCommon.getCurApp(context).toString());
						service.putExtra("redownload", true);
						context.startService(service);
					}
				}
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
			// The second argument is the padding, in pixels, kept around the bounds.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}
}
