/*
 * Carries a WebViewUploadActivity reference; UploadChromeClient hands one to each new FileChooser.
 */
package net.synero.shzh.web;

final class ActivityHolder {

	final WebViewUploadActivity activity;

	ActivityHolder(WebViewUploadActivity activity) {
		this.activity = activity;
	}
}
