/*
 * Cancel button of the retry dialog: only closes it, leaving the current list and map as they are.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.content.DialogInterface;

final class SQCXActivity$2 implements DialogInterface.OnClickListener {

	SQCXActivity$2(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int paramInt) {
		dialog.dismiss();
	}

	private final SQCXActivity	activity;
}
