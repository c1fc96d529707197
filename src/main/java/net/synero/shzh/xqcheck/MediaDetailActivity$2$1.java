/*
 * Dialog click listener that closes the activity's progress dialog, reached through the owning
 * MediaDetailActivity$2, only when that dialog exists and is still showing.
 */
package net.synero.shzh.xqcheck;

import android.content.DialogInterface;

final class MediaDetailActivity$2$1 implements DialogInterface.OnClickListener {
	final MediaDetailActivity$2 outer;

	MediaDetailActivity$2$1(MediaDetailActivity$2 handler) {
		outer = handler;
	}

	public final void onClick(DialogInterface dialog,
			int which) {
		if ((outer.activity.progressDialog != null)
				&& (outer.activity.progressDialog.isShowing()))
			outer.activity.progressDialog.dismiss();
	}
}
