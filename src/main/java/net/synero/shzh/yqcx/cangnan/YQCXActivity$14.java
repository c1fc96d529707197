/*
 * Delayed task that closes the no-data dialog after its timeout, and skips the dismiss once the
 * activity is destroyed.
 */
package net.synero.shzh.yqcx.cangnan;

import android.app.AlertDialog;

final class YQCXActivity$14 implements Runnable
{
	final YQCXActivity activity;
	private final AlertDialog dialog;
	
	YQCXActivity$14(YQCXActivity yqcxactivity, AlertDialog alertdialog)
	{
		activity = yqcxactivity;
		dialog = alertdialog;
	}

	@Override
	public void run()
	{
		if (!activity.isDestroyed()) dialog.dismiss();
	}
}
