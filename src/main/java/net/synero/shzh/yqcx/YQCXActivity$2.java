package net.synero.shzh.yqcx;

import android.app.AlertDialog;

/**
 * Closes the no-data notice when the delayed post fires.
 */
final class YQCXActivity$2 implements Runnable {
	final YQCXActivity activity;
	private final AlertDialog dialog;

	YQCXActivity$2(YQCXActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		if (!activity.isDestroyed()) dialog.dismiss();
	}
}
