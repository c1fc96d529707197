/*
 * Cancel listener for the download dialog. When the activity holds a download task, the task is
 * cancelled and then the activity's reference to it is cleared through clearDownloadTask; with no
 * task held, nothing happens.
 */
package net.synero.shzh.xqcheck;

import android.content.DialogInterface;

/**
 * Cancelling the download dialog stops the download.
 */
final class MediaDetailActivity$8 implements DialogInterface.OnCancelListener {
	final MediaDetailActivity activity;

	MediaDetailActivity$8(MediaDetailActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		if (activity.downloadTask != null) {
			activity.downloadTask.cancel();
			MediaDetailActivity.clearDownloadTask(activity);
		}
	}
}
