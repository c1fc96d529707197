/*
 * Handler that copies download progress messages into the activity's progress dialog. At the end
 * it either shows the error in an alert or opens the downloaded file.
 */
package net.synero.shzh.xqcheck;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import net.synero.shzh.R;
import net.synero.util.FileOpener;

/**
 * Download progress from FileDownloadThread (what 2: total %, message, iserror, file).
 */
final class MediaDetailActivity$2 extends Handler {
	final MediaDetailActivity activity;

	MediaDetailActivity$2(MediaDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 2) {
			return;
		}
		Bundle data = msg.getData();
		// Progress and message are applied first, so an error text also appears in the dialog
		// behind the alert.
		activity.progressDialog.setProgress(data.getInt("total"));
		activity.progressDialog.setMessage(data.getString("message"));
		if (data.getInt("iserror") == 1) {
			new AlertDialog.Builder(activity).setTitle(R.string.tishi).setMessage(data.getString("message"))
					.setPositiveButton(R.string.ok, new MediaDetailActivity$2$1(this)).show();
			MediaDetailActivity.clearDownloadTask(activity);
		} else if (data.getInt("total") == 100) {
			activity.progressDialog.dismiss();
			MediaDetailActivity.clearDownloadTask(activity);
			FileOpener.openFile(new File(data.getString("file")), activity);
		}
	}
}
