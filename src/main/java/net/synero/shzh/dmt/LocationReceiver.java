package net.synero.shzh.dmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the latest coordinate string from location broadcasts for use in the report and shows the
 * number of collected points.
 */
final class LocationReceiver extends BroadcastReceiver {

	final DMTUploadActivity activity;

	LocationReceiver(DMTUploadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取定位
		activity.lonlats = intent.getStringExtra("jwd");
		int count = intent.getIntExtra("count", 0);
		activity.collectCountText.setText("(已采集" + count + ")");
		// 调试信息
		System.out.println("BroadCastReceive! JWD :" + activity.lonlats);
	}
}
