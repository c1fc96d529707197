/*
 * Positive button of the retry dialog: reruns loadData with the current range and grouping.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.content.DialogInterface;

final class SQCXActivity$13 implements DialogInterface.OnClickListener {
	
	SQCXActivity$13(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int paramInt) {
		activity.loadData();
	}

	private final SQCXActivity	activity;
}
