/*
 * Object registered with the upload activity's WebView under the JavaScript name Android.
 */
package net.synero.shzh.web;

public final class JsBridge {

	final WebViewUploadActivity activity;

	public JsBridge(WebViewUploadActivity activity) {
		this.activity = activity;
	}
}
