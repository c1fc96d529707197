package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the latest location string from the "jwd" extra on the upload activity and shows the
 * number of collected points.
 */
final class LocationReceiver extends BroadcastReceiver {

	final DMTUploadActivity activity;

	LocationReceiver(final DMTUploadActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onReceive(final Context context, final Intent intent) {
		this.activity.lonLats = intent.getStringExtra("jwd");;
		final int count = intent.getIntExtra("count", 0);
		this.activity.collectCountText.setText("(已采集" + count + ")");
		System.out.println("BroadCastReceive!" + " JWD :"
				+ this.activity.lonLats);
	}
}
