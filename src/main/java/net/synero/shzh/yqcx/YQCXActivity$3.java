/*
 * Positive button of the error alert. It calls loadLayer again, repeating the whole request for
 * the current start and end times.
 */
package net.synero.shzh.yqcx;

import android.content.DialogInterface;

/**
 * Retry: reloads the current range.
 */
final class YQCXActivity$3 implements DialogInterface.OnClickListener {
	final YQCXActivity activity;

	YQCXActivity$3(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadLayer();
	}
}
