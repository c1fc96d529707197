/*
 * Chrome client for the upload activity's WebView. It grants geolocation requests, and it shows
 * JavaScript alert and confirm calls as native dialogs titled with a shortened page origin. For
 * file inputs it builds an accept string and wraps the page's multi-URI callback in a single-URI
 * one. It then stores a new FileChooser on the activity, whose onActivityResult routes the picked
 * result back to it.
 */
package net.synero.shzh.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URL;

final class UploadChromeClient extends WebChromeClient {

	final WebViewUploadActivity activity;
	
	public UploadChromeClient(WebViewUploadActivity activity){
		this.activity = activity;
	}
	
	private static String simplifyUrl(String url) {
		try {
			URL u = new URL(url);
			String host = u.getHost();
			if (host != null && !host.isEmpty()) {
				url = u.getProtocol() + "://" + host;
			} else if (url.startsWith("file:")) {
				String file = u.getFile();
				if (file != null && !file.isEmpty()) {
					url = file;
				}
			}
		} catch (Exception e) {
		}
		return url;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

	    // Grants every origin without asking; the false means the grant is not retained.
	    callback.invoke(origin, true, false);

		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        String origin = simplifyUrl(url);
        new AlertDialog.Builder(activity)
        .setTitle(origin)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok,
           new AlertDialog.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   result.confirm();
               }
           })
        .setCancelable(false)
        .create()
        .show();
        // Returning true tells WebView the dialog is handled; the JsResult completes only on OK,
        // and the non-cancelable dialog cannot be dismissed without an answer.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        String origin = simplifyUrl(url);
        new AlertDialog.Builder(activity)
        .setTitle(origin)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok,
           new AlertDialog.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   result.confirm();
               }
           })
        .setNegativeButton(android.R.string.cancel,
           new AlertDialog.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   result.cancel();
               }
           })
        .setCancelable(false)
        .create()
        .show();
        return true;
    }
    
    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams params) {
    	String[] accepts = params.getAcceptTypes();
    	String largeAccept = "";
    	for(int i=0; i<accepts.length; i++){
    		if(accepts[i]!= null  &&accepts[i].length()!= 0)
    			largeAccept += accepts[i]+";";
    	}
    	if(largeAccept.length() == 0)
    		largeAccept = "*/*";

    	ValueCallback<Uri> VCallback = new ValueCallback<Uri>() {

            @Override
            public void onReceiveValue(Uri t) {
            	Uri[] resultUri = null;
            	// A null Uri (nothing chosen) is passed on as a null array, not an array holding
            	// null.
            	if(t != null)
            		resultUri = new Uri[]{t};
                callback.onReceiveValue(resultUri);
            }
        };
    	
    	// A fresh chooser replaces any earlier one on the activity.
    	activity.fileChooser = new FileChooser(new ActivityHolder(activity));
    	activity.fileChooser.showChooser(VCallback, largeAccept, "filesystem");			
        return true;
    }
}
