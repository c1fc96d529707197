/*
 * Callback that makes sure the image attachments are on local storage before the attachment list
 * is built. onStart shows a loading dialog. runInBackground downloads the images that are missing,
 * one after another. onResult closes the dialog, binds a new MediaListAdapter2 over the same
 * attachments list and refreshes the selection count. All of these share the activity's
 * progressDialog and attachments fields.
 */
package net.synero.shzh.xqcheck;

import java.io.File;
import java.util.HashMap;

import net.synero.shzh.common.TaskCallback;
import net.synero.util.FileChecker;

/**
 * Loads an existing media set: remote images not yet on the card are downloaded, then listed.
 */
final class MediaDetailActivity$7 implements TaskCallback {
	final MediaDetailActivity activity;

	MediaDetailActivity$7(MediaDetailActivity activity) {
		this.activity = activity;
	}

	public final void onStart() {
		activity.progressDialog = activity.createLoadingDialog();
		activity.progressDialog.show();
	}

	public final Object runInBackground(Object... params) {
		for (Object each : activity.attachments) {
			HashMap item = (HashMap) each;
			String path = (String) item.get("PATH");
			// Only images are fetched. A video, a path that already exists, or an entry with no
			// URL is left as it is.
			if ("image".equals(item.get("TYPE")) && !new File(path).exists() && item.get("URL") != null) {
				FileChecker.downloadFile(path, (String) item.get("URL"), false);
			}
		}
		return null;
	}

	public final void onResult(Object result) {
		activity.progressDialog.dismiss();
		activity.attachmentAdapter = new MediaListAdapter2(activity, activity.attachments, activity.type);
		activity.attachmentList.setAdapter(activity.attachmentAdapter);
		activity.updateSelectCount();
	}

	public final void onProgress(Object... values) {
	}
}
