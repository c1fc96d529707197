/*
 * Retry button of the retry alert: it reruns loadData with the current time range and sort order.
 */
package net.synero.shzh.sqcx.tiantai;

import android.content.DialogInterface;

final class SQCXActivity$12 implements DialogInterface.OnClickListener {
	final SQCXActivity activity;

	SQCXActivity$12(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onClick(DialogInterface di, int which) {
		activity.loadData();
	}
}
