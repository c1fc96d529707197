/*
 * Cancel button of the error dialog: closes the dialog and leaves the data on screen unchanged.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.DialogInterface;

final class YQCXDetailActivity$7 implements DialogInterface.OnClickListener {
	final YQCXDetailActivity activity;

	YQCXDetailActivity$7(YQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
