package net.synero.shzh.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Lets the user pick a file for a web page's file input and hands the choice back to the page.
 */
final class FileChooser {
	private final ActivityHolder holder;
	/**
	 * Only the most recent page callback is kept; onResult answers that one.
	 */
	private ValueCallback<Uri> callback;

	FileChooser(ActivityHolder holder) {
		this.holder = holder;
	}

	/** acceptTypes is a ';'-joined list of MIME types, as UploadChromeClient builds it. */
	void showChooser(ValueCallback<Uri> callback, String acceptTypes, String capture) {
		this.callback = callback;
		String[] types = acceptTypes.split(";");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(types.length == 1 ? types[0] : "*/*");
		if (types.length > 1) {
			intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
		}
		// Request code 4; the activity's result for it has to reach onResult.
		holder.activity.startActivityForResult(Intent.createChooser(intent, null), 4);
	}

	/** Passes the chosen file, or null when the choice was cancelled. */
	void onResult(int resultCode, Intent intent) {
		// A cancelled pick or a missing result intent gives null, and the page still receives it
		// so its file input is released.
		Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
		// callback comes from the last showChooser, so showChooser must have run before this.
		callback.onReceiveValue(uri);
	}
}
