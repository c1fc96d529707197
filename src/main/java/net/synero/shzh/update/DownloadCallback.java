/*
 * Callback that DownloadTask calls with the saved file path once a download ends in STATE_DONE.
 */
package net.synero.shzh.update;

public interface DownloadCallback {
	void onResult(final Object... params);
}
