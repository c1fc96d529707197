/*
 * Records location fixes from the AMap SDK while a collection session is active. An Intent with op
 * 1001 starts periodic location requests and empties the record list. Each later successful fix
 * appends a "lat,lon" string and updates the static latitude and longitude. Op 1002 stops the
 * requests and broadcasts every recorded point joined into one string, together with the point
 * count. The locating flag lets onRebind resume requests.
 */
package net.synero.shzh.dmt;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;

import org.apache.commons.lang3.math.NumberUtils;

public class LocationService extends Service implements AMapLocationListener {
	private static final String TAG = LocationService.class.getSimpleName();

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int op = intent.getIntExtra("op", -1);
			// "times" is a string extra holding seconds; NumberUtils.toInt returns 15 when it is
			// missing or not a number, so "10" gives 10 and "abc" gives 15.
			int times = NumberUtils.toInt(intent.getStringExtra("times"), 15);
			if (op != -1) {
				switch (op) {
				case 1001:// 开始并记录采集
					startLocating(times);
					// Emptied after start() so each session keeps only the fixes from that
					// session.
					locationRecords.clear();
					break;
				case 1002:// 停止采集
					stopLocating();
					// 通过广播传递采集点列表中
					Intent in = new Intent();
					in.setAction("inspction_refresh_listview_action");
					// Two fixes give "30.1,120.2;30.3,120.4;" with count 2; a session with no
					// fixes sends "" and 0.
					in.putExtra("jwd", joinRecords(locationRecords));
					in.putExtra("count", locationRecords.size());
					sendBroadcast(in);
					break;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public final IBinder binder = new LocationBinder(this);// 绑定
	/**
	 * Static, so other code reads the last fix without binding. They hold only a float's
	 * precision, about seven significant digits, and stay null until the first successful fix.
	 */
	public static Float latitude;// 纬度坐标
	public static Float longitude;// 经度坐标

	public ArrayList unusedRecords = new ArrayList();
	public ArrayList locationRecords = new ArrayList();
	public boolean locating = false;

	private LocationManagerProxy locationManager;

	/**
	 * 组装经纬度数组
	 * */
	private static String joinRecords(ArrayList records) {
		StringBuffer ret = new StringBuffer();
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				String lonlat = (String) records.get(i);
				ret.append(lonlat + ";");
			}
		}
		return ret.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;// 绑定，返回定义的binder对象
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		if (locating) {
			startLocating(5000);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocating();
	}

	/**
	 * Clears the flag first so onRebind will not restart requests. It is a no-op if start was
	 * never called.
	 */
	private void stopLocating() {
		locating = false;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
	}

	/**
	 * 启动定位与地图追点
	 * */
	private void startLocating(int times) {
		locating = true;
		locationManager = LocationManagerProxy.getInstance(getApplicationContext());
		// 每 times 秒定位一次
		locationManager.requestLocationData("lbs",
				times * 1000, 15.0F, this);
		locationManager.setGpsEnable(true);
	}

	@Override
	public void onLocationChanged(AMapLocation btrawlocation) {
		// Only fixes whose AMap error code is 0 are stored; failed fixes change neither the list
		// nor the static coordinates.
		if (btrawlocation != null
				&& btrawlocation.getAMapException().getErrorCode() == 0) {
			latitude = (float) btrawlocation.getLatitude();
			longitude = (float) btrawlocation.getLongitude();
			// 记录坐标
			locationRecords.add(latitude + "," + longitude);
		}
	}

	/**
	 * 不使用google的
	 * */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
