/*
 * Cancel button of the retry dialog: only closes the dialog and leaves stage and the table as they
 * are.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.DialogInterface;

final class ZXYQActivity$5 implements DialogInterface.OnClickListener {
	final ZXYQActivity activity;

	ZXYQActivity$5(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
