/*
 * Confirm button of the retry dialog: it reruns queryData with the current grouping selection and
 * time range.
 */
package net.synero.shzh.sqcx.nantong;

import android.content.DialogInterface;

final class SQCXActivity$9 implements DialogInterface.OnClickListener {

	final SQCXActivity activity;

	SQCXActivity$9(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.queryData();
	}
}
