/*
 * Shows the page named by appInfo's APPURL in a WebView. Followed links stay inside the view, and
 * a loading bar is toggled while pages load. onShow inflates the layout and finds the views;
 * onHide configures the WebView and loads the page, so onShow must have run first. The setting
 * button is relabelled to open YJXYActivity with the same appInfo. Back steps through the WebView
 * history before it closes the activity.
 */
package net.synero.shzh.yjxy.shengze;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

public class SZWebActivity extends BaseActivity {

  /**
   * Set when a load below 100% begins and cleared at 100%, so the bar's visibility changes once
   * per load instead of at every progress step.
   */
  boolean loading; // 标识浏览器是否正在加载

  @Override
  public final void onOpen() {
  }

  @Override
  public final void onClose() {
  }

  private WebView webView;
  ProgressBar progressBar;

  @Override
  public final void onShow() {
    setContentView(R.layout.web);
    webView = (WebView) findViewById(R.id.webFile);
    progressBar = (ProgressBar) findViewById(R.id.loadingBar);
  }

  private String appUrl;

  @Override
  public final void onHide() {
    setTitle2(this.appInfo.optString("APPNAME"));
    showBackButton();
    showSettingButton();

    this.appUrl = this.appInfo.optString("APPURL");
    // Passing false clears only the in-memory cache and leaves cached files on disk.
    webView.clearCache(false);

    final WebSettings settings = webView.getSettings();

    // 设计为true,可以支持javascript
    settings.setJavaScriptEnabled(true);

    // 设计为true,可以支持zoom放大
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);

    webView.setWebViewClient(new WebViewClient() {

      @Override
      public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 当有新连接时,使用当前的webview进行显示,而不是打开系统的浏览器
        if (url.indexOf("tel:") != 0) {
          view.loadUrl(url);
        }

        return true;
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public final void onProgressChanged(WebView view, int newProgress) {
        // Window progress runs from 0 to 10000, so 45% becomes 4500.
        final int result = newProgress * 100;

        SZWebActivity.this.getWindow().setFeatureInt(
                Window.FEATURE_PROGRESS, result);

        if ((newProgress < 100) && !SZWebActivity.this.loading) {
          SZWebActivity.this.progressBar.setVisibility(View.VISIBLE);
          SZWebActivity.this.loading = true;

        } else if (newProgress == 100) {
          SZWebActivity.this.progressBar.setVisibility(View.INVISIBLE);
          SZWebActivity.this.loading = false;
        }
      }
    });

    webView.loadUrl(this.appUrl);
    webView.requestFocus();
  }

  @Override
  protected final void findSettingButton() {
    super.findSettingButton();

    this.settingButton.setText("新增");
    this.settingButton.setOnClickListener(new OnClickListener() {

      @Override
      public final void onClick(View v) {
        Intent intent = new Intent(SZWebActivity.this, YJXYActivity.class);
        // YJXYActivity receives the app info as its string form under the key "app".
        intent.putExtra("app", SZWebActivity.this.appInfo.toString());
        startActivity(intent);
      }

    });

  }

  @Override
  public void onBackPressed() {

    // Back first walks the page history; the activity closes only when there is no earlier page.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      this.finish();
    }
  }

}
