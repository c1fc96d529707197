/*
 * Gives activities periodic refresh. On resume, if the AUTO_REFRESH preference is on (default
 * true), it registers a local receiver for the auto-refresh action that calls refresh() and starts
 * AutoRefreshService with the PERIOD preference in minutes; otherwise it stops the service. On
 * pause the receiver is unregistered, so refresh() only runs while the activity is in front.
 */
package net.synero.shzh.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AutoRefreshBaseActivity extends BaseActivity implements Refreshable {

	private IntentFilter receiverFilter;
	private BroadcastReceiver refreshReceiver;
	private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onPause() {
        super.onPause();
        // The manager is fetched here as well, because onResume sets it only when auto refresh is
        // on.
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
            // A new receiver is made on every resume and the field keeps only the latest, which is
            // the one onPause unregisters.
            refreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refresh();
                }
            };
            // 注册广播
            localBroadcastManager.registerReceiver(refreshReceiver, receiverFilter);
            // 获取刷新时间
            int period = sp.getInt("PERIOD", 3);
            // A repeated start reaches onStartCommand again, where the service replaces its timer
            // rather than adding a second one.
            Intent serviceIntent = new Intent(this, AutoRefreshService.class);
            serviceIntent.putExtra("OPERATE",
                    AutoRefreshService.OPERATE_START);
            serviceIntent.putExtra("PERIOD", period);
            startService(serviceIntent);
        } else {

            Intent serviceIntent = new Intent(this, AutoRefreshService.class);
            stopService(serviceIntent);
        }
    }

}
