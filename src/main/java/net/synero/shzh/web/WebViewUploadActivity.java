/*
 * Opens a configurable URL in a WebView set up for file uploads, JavaScript dialogs and
 * geolocation. onOpen reads the key list APPEXT.cfg from appInfo and fills each @key@ placeholder
 * in APPURL from JSON saved in shared preferences. It may instead hand the URL to an external
 * viewer and finish. onShow then inflates the layout, and onHide configures the WebView and loads
 * the URL. fileChooser is set by UploadChromeClient when a page asks for a file, and it receives
 * the matching activity result.
 */
package net.synero.shzh.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUploadActivity extends BaseActivity {
	private WebView webView;
	private String url;

	private Handler handler;
	
	// 同WebView一起加载的关键字
	ArrayList<String> cfgKeys = new ArrayList<String>(20);
	
	FileChooser fileChooser;
	
	public final void onOpen() {
		// cfgKeys数组读出来
		JSONArray keys= null;
		try {
			// A missing APPEXT object or cfg array leaves cfgKeys empty, so no placeholders are
			// replaced.
			keys = this.appInfo.optJSONObject("APPEXT") == null ? null : this.appInfo.optJSONObject("APPEXT").optJSONArray("cfg");
			
			if(keys != null){
	            int cnt = keys.length() ;
	            for (int i =0 ;i<cnt ;i++){
	            	cfgKeys.add(((String)keys.get(i)));
	            }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    // The title bar is removed only when APPEXT exists and its showWindowTitle is false or
	    // absent; with no APPEXT the title stays.
	    if(this.appInfo.optJSONObject("APPEXT")!=null && !this.appInfo.optJSONObject("APPEXT").optBoolean("showWindowTitle", false)){
	    	markCustomTitle();
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    }
	    
		url = this.appInfo.optString("APPURL");
		int cnt = cfgKeys.size();
		for(int i=0; i<cnt; i++){
			// For key uid with saved value 42, a URL ending ?u=@uid@ becomes ?u=42; a key with no
			// saved value is replaced by an empty string.
			url = url.replace("@"+cfgKeys.get(i)+"@", getRsltValue(cfgKeys.get(i)));

		}
		//在使用的手机为安卓系统4.4版本时，直接弹出浏览器应用打开url，结束本界面
        if(Build.VERSION.SDK_INT==19){
			Intent intent=new Intent();    
	        intent.setAction("android.intent.action.VIEW");    
	        Uri content_url = Uri.parse(url);   
	        intent.setData(content_url);
		 	this.startActivity(intent);
		 	this.finish();
        }
	}

	public final void onShow() {
		handler = new Handler();
		setContentView(R.layout.web_upload_file);
		webView = (WebView) findViewById(R.id.webview);
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
	}

	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		
		showBackButton();
		WebView webView = this.webView;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true); // 关键点
		webSettings.setSupportZoom(true);
		webSettings.setDatabaseEnabled(true);
		// Geolocation permission data is kept in the app's private database directory.
		final String dbPath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(dbPath);
		webSettings.setBuiltInZoomControls(true); // 显示放大缩小

		webSettings.setDomStorageEnabled(true);

		// invokeSetting calls these by name through reflection, so a method absent from this
		// WebSettings only prints a stack trace.
		invokeSetting(webSettings, "setPluginsEnabled", new Object[] { true });

		invokeSetting(webSettings, "setPluginState",
				new Object[] { WebSettings.PluginState.ON });

		invokeSetting(webSettings, "setPluginsEnabled", new Object[] { true });

		invokeSetting(webSettings, "setAllowUniversalAccessFromFileURLs",
				new Object[] { false });
		invokeSetting(webSettings, "setAllowFileAccessFromFileURLs",
				new Object[] { false });
		webView.setScrollBarStyle(0);
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
		webView.addJavascriptInterface(new JsBridge(this), "Android");
		webView.setWebChromeClient(new UploadChromeClient(this));
		webView.setWebViewClient(new WebViewClient() {
			// Every navigation is loaded in this WebView and logged.
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				webView.loadUrl(url);
				Log.i("WebViewUploadActivity", url);
				return true;
			}

		});
		webView.loadUrl(url);
	}

	public final void onClose() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * set enable attr of WebSettings
	 */
	private static final Object invokeSetting(Object webSettings,
			String methodName, Object[] parameters) {
		Class<?> cls = webSettings.getClass();
		// The lookup uses a single boolean parameter type; any failure is printed and swallowed,
		// and null is always returned.
		Class<?>[] types = {boolean.class};
		try {
			Method method = cls.getMethod(methodName, types);
			method.invoke(webSettings, parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    private String getRsltValue(String key){
    	SharedPreferences rslt = this.getSharedPreferences("SecondLGInfo", Context.MODE_PRIVATE) ;
        JSONObject rsltJson = null;
        try {
			// When rsltData is missing or not valid JSON, the parse fails, rsltJson stays null and
			// every key yields an empty string.
			rsltJson = new JSONObject(rslt.getString("rsltData", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return rsltJson != null ? rsltJson.optString(key, "") : "";
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only request code 4 with a live chooser is forwarded; the superclass still sees every
		// result.
		if(requestCode==4  && fileChooser != null){
			fileChooser.onResult(resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
		
	}


}
