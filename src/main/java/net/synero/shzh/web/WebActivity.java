/*
 * Shows one web app page in a WebView with a progress bar and opens files downloaded from it.
 * onShow inflates the layout and finds the views; onHide then configures the WebView, attaches the
 * clients and a download listener, and loads APPURL from appInfo, so onShow must run first. While
 * the activity is resumed, a DownloadReceiver is registered and reads the downloadManager and
 * downloadId fields to open the finished file.
 */
package net.synero.shzh.web;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

public class WebActivity extends BaseActivity{
	
    private String appUrl;

    private WebView webView;
    ProgressBar progressBar;
    boolean progressShowing;
    DownloadManager downloadManager;
    long downloadId;
    private BroadcastReceiver downloadReceiver;
    
	@Override
	public final void onOpen(){
		
	}

	@Override
	public final void onShow(){
		setContentView(R.layout.web);
		
		webView = (WebView)findViewById(R.id.webFile);
        progressBar = (ProgressBar)findViewById(R.id.loadingBar);
		
	}
	
	@Override
	public final void onHide(){
		setTitle2(this.appInfo.optString("APPNAME"));
		showBackButton();
		
		this.appUrl = this.appInfo.optString("APPURL");
		
        this.webView.clearCache(false);
        
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        this.webView.setWebViewClient(new android.webkit.WebViewClient(){
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link stays in this WebView; tel: links are neither loaded nor passed on,
                // since true is returned in both cases.
                if(url.indexOf("tel:") != 0) 
                	view.loadUrl(url);
                return true;
            }

        });
        this.webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress runs 0 to 100 and is scaled by 100 for the window feature, so 50
                // becomes 5000.
                WebActivity.this.getWindow().setFeatureInt(2, progress * 100);
                // The bar is shown once when a load starts and hidden only at exactly 100;
                // progressShowing stops repeated setVisibility calls in between.
                if(progress < 100 && !WebActivity.this.progressShowing)
                {
                    WebActivity.this.progressBar.setVisibility(View.VISIBLE);
                    WebActivity.this.progressShowing = true;
                } else
                if(progress == 100)
                {
                    WebActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    WebActivity.this.progressShowing = false;
                }
            }
        });
        this.webView.setDownloadListener(new FileDownloadListener(this, (byte) 0));
        
        this.webView.loadUrl(this.appUrl);
        this.webView.requestFocus();
		
	}

	@Override
	public final void onClose(){
		
	}
	

	@Override
	public void  onBackPressed()
	{        
        // Back walks the WebView history first and closes the activity only when no earlier page
        // remains.
        if(this.webView.canGoBack())
            this.webView.goBack();
        else
            finish();
	}
	
	@Override
    public void onPause(){
		// onResume always sets downloadReceiver, so the null check only matters for a pause before
		// any resume.
		if(downloadReceiver != null){
			unregisterReceiver(downloadReceiver);
		}
		super.onPause();
	    
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    public void onResume(){
		// A new receiver is registered on each resume and released in onPause, so completion
		// broadcasts are handled only while the activity is in the foreground.
		downloadReceiver = new DownloadReceiver(this, (byte) 0);
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, intentFilter);
		super.onResume();
	}

}
