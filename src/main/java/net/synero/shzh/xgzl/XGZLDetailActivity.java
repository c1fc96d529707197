/*
 * Displays the file URL passed in the "fileurl" extra inside a WebView. onShow inflates the
 * layout, and onHide then sets up the header, WebView settings, link handling, progress indicator
 * and download handling before loading the URL. The header button returns to MainActivity, and
 * downloads go to FileDownloadListener.
 */
package net.synero.shzh.xgzl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.main.MainActivity;

public class XGZLDetailActivity extends BaseActivity {
	private WebView webView;
	ProgressBar loadingBar;
	/**
	 * True while the progress bar is shown, so its visibility changes once per load rather than on
	 * every progress event.
	 */
	boolean loading;
	
	private String fileUrl;
	
	private View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(XGZLDetailActivity.this, MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity, and finish also
			// closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};    
	
	@Override
	public void onOpen() {
		
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.webFile);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		// 返回键可见
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		//设置按钮背景
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(homeClickListener);
		
		fileUrl = getIntent().getStringExtra("fileurl");
		// This setting is overwritten by the GBK setting just before the load, so GBK is the one
		// in effect.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		//清理缓存
		webView.clearCache(false);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Only URLs that start with "tel:" are left unloaded. Every other URL is loaded in
				// this same view, and returning true keeps the WebView from handling any URL
				// itself.
				if (url.indexOf("tel:") != 0) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Window progress runs from 0 to 10000, so the 0–100 page progress is multiplied
				// by 100.
				XGZLDetailActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
				// For example, progress 30 while idle shows the bar, 60 changes nothing and 100
				// hides it again.
				if(progress < 100 && !loading){
					loadingBar.setVisibility(View.VISIBLE);
					loading = true;
				}else if(progress == 100){
					loadingBar.setVisibility(View.INVISIBLE);
					loading = false;
				}
				
			}
		});
		
		// The byte argument only selects the package-visible constructor.
		webView.setDownloadListener(new FileDownloadListener(this, (byte) 0));
		webView.getSettings().setDefaultTextEncodingName("GBK");  
		// fileUrl is null if the "fileurl" extra was not supplied.
		webView.loadUrl(fileUrl);
		webView.requestFocus();
	}

}
