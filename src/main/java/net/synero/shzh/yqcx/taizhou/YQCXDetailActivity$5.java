/*
 * Delayed task that closes the auto-hiding no-data dialog, and skips the dismiss when the activity
 * is already destroyed.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.AlertDialog;

final class YQCXDetailActivity$5 implements Runnable {
	final YQCXDetailActivity activity;
	private final AlertDialog dialog;

	YQCXDetailActivity$5(YQCXDetailActivity activity,
			AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		if (!activity.isDestroyed()) this.dialog.dismiss();
	}
}
