/*
 * Delayed task posted by showNoDataDialog. It dismisses the dialog unless the activity has already
 * been destroyed by the time it runs.
 */
package net.synero.shzh.sqcx.zss;

import android.app.AlertDialog;

final class SQCXActivity$8 implements Runnable {
    final SQCXActivity activity;
    private final AlertDialog dialog;
    
    SQCXActivity$8(SQCXActivity activity, AlertDialog dialog) {
    	this.activity = activity;
    	this.dialog = dialog;
    }
    
	@Override
	public final void run() {
		if (!activity.isDestroyed()) dialog.dismiss();
	}
}
