/*
 * Negative button of the error alert. It only dismisses the dialog, with no reload and no other
 * change.
 */
package net.synero.shzh.yqcx;

import android.content.DialogInterface;

/**
 * Cancel only closes the dialog.
 */
final class YQCXActivity$4 implements DialogInterface.OnClickListener {
	final YQCXActivity activity;

	YQCXActivity$4(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
