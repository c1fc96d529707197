/*
 * Runs a background service that, once started with OPERATE_START, sends the auto-refresh action
 * through LocalBroadcastManager every PERIOD minutes from a Timer thread. OPERATE_STOP or
 * destruction cancels the timer. The activities that start it receive the broadcast and call
 * refresh().
 */
package net.synero.shzh.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AutoRefreshService extends Service {

	private String tag = getClass().getSimpleName();
	private Timer timer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(tag, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(tag, "onDestroy()");
		if (timer != null){
			timer.cancel();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(tag, "intent=" + intent);
		// A null intent carries no operation, so nothing is scheduled.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// 操作键，开启或者关闭服务
		int operate = intent.getIntExtra("OPERATE", OPERATE_START);
		// 刷新时间间隔
		final int period = intent.getIntExtra("PERIOD", 3);
		Log.e(tag, "onStartCommand:  operate=" + operate
				+ " period=" + period + " startId=" + startId);
		switch (operate) {
		case OPERATE_START:
			if (timer != null){
				// Cancelling first means a repeated START, such as one from each activity resume,
				// replaces the schedule instead of running two timers.
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent intent = new Intent();
					intent.setAction("net.synero.action.auto_refresh_data");
					
					LocalBroadcastManager.getInstance(AutoRefreshService.this)
							.sendBroadcast(intent);
				}
			}, 60 * period * 1000, 60 * period * 1000);
			break;
		case OPERATE_STOP:
			if (timer != null) {
				// The cancelled timer object is kept; a later START cancels it again, which has no
				// effect, and then replaces it.
				timer.cancel();
			}
			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 服务操作标识符
	// 关闭服务
	public static final int OPERATE_STOP = 2;
	// 开启服务
	public static final int OPERATE_START = 1;

}
