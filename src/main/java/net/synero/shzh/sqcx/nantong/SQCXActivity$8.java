/*
 * Delayed task that closes the no-data dialog. It skips the dismiss once the activity is
 * destroyed.
 */
package net.synero.shzh.sqcx.nantong;

import android.app.AlertDialog;

final class SQCXActivity$8 implements Runnable {

	final SQCXActivity activity;
	private final AlertDialog dialog;

	SQCXActivity$8(SQCXActivity sqcxactivity, AlertDialog alertdialog) {
		activity = sqcxactivity;
		dialog = alertdialog;
	}

	@Override
	public final void run() {
		if (!activity.isDestroyed()) dialog.dismiss();
	}
}
