/*
 * Handles the retry dialog's cancel button; it only dismisses the dialog, so no new query is
 * started.
 */
package net.synero.shzh.sqcx;

import android.content.DialogInterface;

/**
 * 取消按钮
 * 
 */
final class SQCXActivity$10 implements DialogInterface.OnClickListener {
	final SQCXActivity	activity;

	SQCXActivity$10(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
