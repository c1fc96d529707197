/*
 * Cancel button of the retry alert: it only dismisses the dialog, so nothing is reloaded.
 */
package net.synero.shzh.sqcx.tiantai;

import android.content.DialogInterface;

final class SQCXActivity$2 implements DialogInterface.OnClickListener {
	final SQCXActivity activity;

	SQCXActivity$2(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		di.dismiss();
	}
}
