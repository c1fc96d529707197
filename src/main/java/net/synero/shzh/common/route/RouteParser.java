/*
 * Turns text lines of the form "longitude,latitude" into LatLng points, swapping the order because
 * LatLng takes latitude first; for example, "10.5,20.25" gives LatLng(20.25, 10.5). parseStream
 * reads a given stream and closes it, and parseFile opens the file itself; both then run the same
 * loop with the platform's default charset. Both methods always return a list, never null; a bad
 * line stops the reading, and the points parsed before it are kept.
 */
package net.synero.shzh.common.route;

import com.amap.api.maps2d.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 
 * 处理警戒区域文件的解析，每行为"经度,纬度"
 * 
 */
public final class RouteParser {
	private String tag = getClass().getSimpleName();

	/**
	 * 
	 * 解析输入流中的坐标文本，解析后关闭输入流
	 * 
	 * @param is
	 * @return 坐标点列表
	 */
	public static ArrayList<LatLng> parseStream(InputStream is) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String tmp;
			while ((tmp = br.readLine()) != null) {
				String[] items = tmp.split(",");
				// A line without a comma or with a non-numeric value throws; the catch below only
				// prints it and ends the loop.
				points.add(new LatLng(Double.valueOf(items[1]), Double
						.valueOf(items[0])));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				// The caller's stream is closed here as well, so it cannot be read again
				// afterwards.
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return points;
	}

	/**
	 * 解析缓存中的 txt文件， 路径文件
	 * 
	 * @param inputFile
	 * @return 坐标点列表
	 */
	public static ArrayList<LatLng> parseFile(String inputFile) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		FileInputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// 文件流
			is = new FileInputStream(new File(inputFile));
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String tmp;
			while ((tmp = br.readLine()) != null) {
				String[] items = tmp.split(",");
				points.add(new LatLng(Double.valueOf(items[1]), Double
						.valueOf(items[0])));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return points;
	}
}
