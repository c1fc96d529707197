/*
 * Posted four seconds after the no-data dialog is shown. It dismisses that dialog only if the
 * activity has not been destroyed by then.
 */
package net.synero.shzh.sqcx;

import android.app.AlertDialog;

/**
 * 四秒后关闭提示信息
 * 
 */
final class SQCXActivity$8 implements Runnable {
	final SQCXActivity	activity;

	SQCXActivity$8(SQCXActivity activity, AlertDialog alertDialog) {
		this.activity = activity;
		dialog = alertDialog;
	}

	private final AlertDialog	dialog;

	@Override
	public final void run() {
		if (!activity.isDestroyed()) dialog.dismiss();
	}
}
