/*
 * Delayed task from showNoDataDialog that dismisses the prompt only while the activity has not
 * been destroyed.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.app.AlertDialog;

final class SQCXActivity$12 implements Runnable {
	
	SQCXActivity$12(SQCXActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		if (!activity.isDestroyed()) dialog.dismiss();
	}

	private final SQCXActivity	activity;
	private final AlertDialog	dialog;
}
