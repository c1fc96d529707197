/*
 * Displays the URL passed as the "fileurl" extra in a WebView, with a progress bar during loads
 * and a title-bar button back to MainActivity. Followed links stay inside the WebView. Downloads
 * go to FileDownloadListener, which saves and opens the file and then finishes this activity.
 * onHide depends on the views bound in onShow.
 */
package net.synero.shzh.xgzl.sy.yacx;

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
	private String fileUrl;
	private WebView webView;
	ProgressBar loadingBar;
	// 网页是否正在加载
	boolean pageLoading;

	private View.OnClickListener homeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(XGZLDetailActivity.this,
					MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task comes to the front with the
			// activities above it removed; finish also closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.webFile);
		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
	}

	@Override
	public final void onHide() {
		// 显示标题栏
		setTitle2(appInfo.optString("APPNAME"));
		// 显示后退按钮
		showBackButton();

		// 右上角设置按钮--返回首页
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		settingButton.setOnClickListener(homeButtonListener);

		// 接收上一个界面传递来的文件地址
		this.fileUrl = getIntent().getStringExtra("fileurl");

		// 清除缓存
		webView.clearCache(false);
		// 设置支持JavaScript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置可以缩放
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs starting with "tel:" are swallowed without loading, and every other URL is
				// loaded in this same WebView. Returning true stops the default handling in both
				// cases.
				if (url.indexOf("tel:") != 0) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

		// 设置Web视图加载进度
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Multiplying by 100 maps WebView progress from 0-100 onto the window progress
				// range of 0-10000.
				XGZLDetailActivity.this.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS, progress * 100);

				// 判断页面加载过程
				if (progress < 100 && !pageLoading) {
					loadingBar.setVisibility(View.VISIBLE);
					pageLoading = true;
				} else if (progress == 100) {
					loadingBar.setVisibility(View.INVISIBLE);
					pageLoading = false;
				}
			}
		});

		// Web视图加载文件
		webView.setDownloadListener(new FileDownloadListener(this));
		webView.loadUrl(fileUrl);
		webView.requestFocus();
	}

}
