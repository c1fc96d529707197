/*
 * Cancel button of the retry dialog: it only dismisses the dialog, so no new query starts.
 */
package net.synero.shzh.sqcx.nantong;

import android.content.DialogInterface;

final class SQCXActivity$10 implements DialogInterface.OnClickListener {

	final SQCXActivity activity;

	SQCXActivity$10(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}
}
