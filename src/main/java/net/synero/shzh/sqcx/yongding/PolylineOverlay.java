/*
 * Draws one or more polylines on an AMap map from a JSON description. The constructor reads color,
 * width and the coordinate array once; drawPolylines then adds one map polyline per entry of that
 * array, all with the same color and width.
 */
package net.synero.shzh.sqcx.yongding;

import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.PolylineOptions;

import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据给定的json数据、地图图层生成多折线图。
 *
 */
public final class PolylineOverlay {
	
	private String color;
	
	private int width;
	
	private JSONArray points;
	
	private AMap map;
	
	/**
	 * 初始化多折线图示图层需要显示的线的颜色、宽度以及线的坐标点。
	 * @param map 地图图层。
	 * @param line 构造线的json数据，例：{"LINECOLOR":"#ffff0000","LINEWIDTH":10,"XYS":[[[116.185599,39.93516],[116.522785,39.92767]]]}
	 */
	public PolylineOverlay(AMap map, JSONObject line) {
		this.map = map;
		// Missing keys fall back to opaque blue in Color.parseColor's #AARRGGBB form and width 20;
		// XYS is null when absent.
		this.color = line.optString("LINECOLOR", "#FF0000FF");
		this.width = line.optInt("LINEWIDTH", 20);
		this.points = line.optJSONArray("XYS");
	}
	
	public final void drawPolylines() {
		int size = JsonUtils.safeLength(this.points);
		for (int i = 0; i < size; i++) {
			PolylineOptions pOptions = new PolylineOptions();
			pOptions.color(Color.parseColor(color));
			pOptions.width(width);
			
			JSONArray line = this.points.optJSONArray(i);
			int linePieces = line == null ? 0 : line.length();
			for (int j = 0; j < linePieces; j++) {
				JSONArray piece = line.optJSONArray(j);
				// Each point is [longitude, latitude] while LatLng takes latitude first, so
				// [116.185599,39.93516] becomes LatLng(39.93516, 116.185599).
				LatLng latLng = new LatLng(piece.optDouble(1), piece.optDouble(0));
				pOptions.add(latLng);
			}
			
			this.map.addPolyline(pOptions);
		}
		
	}
}
