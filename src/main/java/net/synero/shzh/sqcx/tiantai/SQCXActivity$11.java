/*
 * Posted to run four seconds after the no-data dialog appears. It dismisses that dialog unless the
 * activity has already been destroyed.
 */
package net.synero.shzh.sqcx.tiantai;

import android.app.AlertDialog;

final class SQCXActivity$11 implements Runnable {
	final SQCXActivity activity;
	private final AlertDialog dialog;

	SQCXActivity$11(SQCXActivity shzhactivity, AlertDialog dialog) {
		activity = shzhactivity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		if (!activity.isDestroyed()) dialog.dismiss();
	}
}
