/*
 * Listener for the error alert: pressing the button reruns loadDetail, which retries the detail
 * load.
 */
package net.synero.shzh.xqcheck;

import android.content.DialogInterface;

final class PwkActivity$2 implements DialogInterface.OnClickListener {
	final PwkActivity activity;

	PwkActivity$2(PwkActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.loadDetail();
	}

}
