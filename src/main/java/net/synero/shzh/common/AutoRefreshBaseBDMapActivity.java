/*
 * Adds the same periodic refresh to map activities. On resume, with AUTO_REFRESH on (default
 * true), a local receiver for the auto-refresh action logs and calls refresh(), and
 * AutoRefreshService is started with the PERIOD preference in minutes; with it off, the service is
 * stopped. The receiver is unregistered on pause, after the base class has paused the map view.
 */
package net.synero.shzh.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class AutoRefreshBaseBDMapActivity extends BaseBaiduMapActivity implements Refreshable {

	private IntentFilter receiverFilter;
	private BroadcastReceiver refreshReceiver;
	private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 注销广播
        if(refreshReceiver != null){
        	localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 是否开启自动刷新
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean autoRefresh = sp.getBoolean("AUTO_REFRESH", true);
        if (autoRefresh) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            receiverFilter = new IntentFilter(
                    "net.synero.action.auto_refresh_data");
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                	Log.d(tag, "----receive autoRefresh broadcast--");
                    refresh();
                }
            };
            // 注册广播
            localBroadcastManager.registerReceiver(refreshReceiver, receiverFilter);
            // 获取刷新时间
            int period = sp.getInt("PERIOD", 3);
            Intent serviceIntent = new Intent(this, AutoRefreshService.class);
            serviceIntent.putExtra("OPERATE",
                    AutoRefreshService.OPERATE_START);
            serviceIntent.putExtra("PERIOD", period);
            startService(serviceIntent);
        } else {

            // Stopping runs onDestroy in the service, which cancels its timer, so no further
            // refresh broadcasts are sent.
            Intent serviceIntent = new Intent(this, AutoRefreshService.class);
            stopService(serviceIntent);
        }
    }

}
