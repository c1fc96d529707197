/*
 * Delayed task that closes the no-data dialog, skipping the dismiss once the activity has been
 * destroyed.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.app.AlertDialog;

final class YQCXActivity$8 implements Runnable {
final YQCXActivity activity;
private final AlertDialog dialog;

YQCXActivity$8(YQCXActivity activity, AlertDialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
}

public void run() {
	if (!activity.isDestroyed()) this.dialog.dismiss();
}
}
