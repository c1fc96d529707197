/*
 * Handles the error dialog's retry button: it calls queryData again with the current endTime,
 * which starts a fresh request.
 */
package net.synero.shzh.sqcx;

import android.content.DialogInterface;

/**
 * 重试按钮
 * 
 */
final class SQCXActivity$9 implements DialogInterface.OnClickListener {
	final SQCXActivity	activity;

	SQCXActivity$9(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.queryData();
	}
}
