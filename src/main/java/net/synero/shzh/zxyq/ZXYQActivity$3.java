/*
 * Retry-alert button handler: pressing it reruns the activity's data load.
 */
package net.synero.shzh.zxyq;

import android.content.DialogInterface;

final class ZXYQActivity$3 implements DialogInterface.OnClickListener {
	ZXYQActivity$3(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.loadData();
	}

	final ZXYQActivity activity;
}
