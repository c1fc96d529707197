/*
 * Retry button: reset clears the table and sets stage back to 1, so query sends the request again.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.DialogInterface;

final class ZXYQActivity$4 implements DialogInterface.OnClickListener {
	final ZXYQActivity activity;

	ZXYQActivity$4(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.reset();
		this.activity.query();
	}
}
