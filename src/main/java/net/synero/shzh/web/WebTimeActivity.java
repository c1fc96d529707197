/*
 * Shows a web page for a date-time range, with a panel to pick the range again. onShow inflates
 * the layout and binds the views. onHide then wires the buttons, works out a default range, sets
 * up the WebView and loads the first page. Later queries run through confirmListener, which checks
 * the range and reloads the stored URL template, while panelListener opens and closes the range
 * panel.
 */
package net.synero.shzh.web;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.util.DateUtil;

/**
 * 查询时间段的 WebView
 */
public class WebTimeActivity extends BaseActivity{
	
    String appUrl;

    WebView webView;
    ProgressBar progressBar;
    /**
     * Lets onProgressChanged show the bar once per load, not on every progress step.
     */
    boolean progressShowing;
    // 查询日期时间段
    EditText endEdit;
    EditText beginEdit;
    private Button confirmButton;
    private Button cancelButton;
    LinearLayout timeLayout;
    
    /**
     * The range in use, rebuilt from the two text fields on each confirm.
     */
    Date beginTime;
    Date endTime;
    DateRangeWatcher rangeValidator;
    
	@Override
	public final void onOpen(){
	}

	@Override
	public final void onShow(){
		setContentView(R.layout.web_time);
		
		webView = (WebView)findViewById(R.id.webFile);
        progressBar = (ProgressBar)findViewById(R.id.loadingBar);
        timeLayout = (LinearLayout)findViewById(R.id.rlTime);
        endEdit = (EditText)findViewById(R.id.editEnd);
        beginEdit = (EditText)findViewById(R.id.editBegin);
        confirmButton = (Button)findViewById(R.id.time_set_wc_btn);
        cancelButton = (Button)findViewById(R.id.time_set_qx_btn);
        
        // The rgType group is hidden because this screen only needs the time fields.
        findViewById(R.id.rgType).setVisibility(View.GONE);
	}

	@Override
	public final void onHide(){
		setTitle2(appInfo.optString("APPNAME"));
		
		showBackButton();
		showSettingButton();
		
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// The setting button and the cancel button share panelListener, which tells them apart by
		// view id.
		settingButton.setOnClickListener(panelListener);
		
		// 验证日期段
		rangeValidator = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(rangeValidator);
		endEdit.setOnFocusChangeListener(rangeValidator);
		
		confirmButton.setOnClickListener(this.confirmListener);
		cancelButton.setOnClickListener(this.panelListener);
		
		appUrl = appInfo.optString("APPURL");
		// 起止时间
        Calendar calendar = Calendar.getInstance();
    	String startTime, endTime;
    	// Before noon the range begins yesterday at 08:00; from noon on it begins today at 08:00.
    	// The end is always the next whole hour. At 14:35 the range is today 08:00 to 15:00, and
    	// at 09:20 it is yesterday 08:00 to today 10:00.
    	if(calendar.get(Calendar.HOUR_OF_DAY) >= 12){
    		// 起始为当天8点
    		Calendar temp = Calendar.getInstance();
    		temp.set(Calendar.HOUR_OF_DAY, 8);
    		// The pattern writes the minutes as a literal 00, so the time is cut to the whole hour
    		// without clearing the Calendar's minute field.
    		startTime = DateUtil.formatDate(temp.getTime(), "yyyy-MM-dd HH:00");
    		// 结束时间加1小时
    		calendar.add(Calendar.HOUR_OF_DAY, 1);
        	endTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
    	}else{
        	// 当前时间加1小时
        	calendar.add(Calendar.HOUR_OF_DAY, 1);
        	endTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
    		// 起始到昨天8点
    		calendar.set(Calendar.HOUR_OF_DAY, 8);
    		calendar.set(Calendar.MINUTE, 0);
    		calendar.set(Calendar.SECOND, 0);
    		calendar.set(Calendar.MILLISECOND, 0);
    		calendar.add(Calendar.DAY_OF_YEAR, -1);
            startTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
    	}
        
        // Adding ":00" turns the "HH:00" text into the "HH:mm:ss" form that the parser expects.
        this.beginTime = DateUtil.parseDate(startTime +":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
        this.endTime = DateUtil.parseDate(endTime +":00", "yyyy-MM-dd HH:mm:ss", (Date) null);
        
        // 显示时间
        beginEdit.setText(startTime);
        endEdit.setText(endTime);
        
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
                // A URL that starts with "tel:" is not loaded anywhere. Returning true stops the
                // WebView's default handling for every URL.
                if(url.indexOf("tel:") != 0) 
                	view.loadUrl(url);
                return true;
            }

        });
        this.webView.setWebChromeClient(new WebChromeClient(){
            public void onProgressChanged(WebView view, int progress)
            {
                // The progress value, 0 to 100, is multiplied by 100 before it goes to the window
                // feature.
                WebTimeActivity.this.getWindow().setFeatureInt(2, progress * 100);
                if(progress < 100 && !WebTimeActivity.this.progressShowing)
                {
                    WebTimeActivity.this.progressBar.setVisibility(View.VISIBLE);
                    WebTimeActivity.this.progressShowing = true;
                } else
                if(progress == 100)
                {
                    WebTimeActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    WebTimeActivity.this.progressShowing = false;
                }
            }
        });
        
        // 带有时间参数的AppUrl，在此把@时间段@替换掉
        if(appUrl.contains(".htm")){
        	this.webView.loadUrl(appUrl);
        	appUrl = appUrl.replace(".htm", ".do?startTime=@startTime@&endTime=@endTime@");
        }else{
        	this.webView.loadUrl(appUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(this.beginTime, "yyyy-MM-dd HH:mm:ss"))).replace(
                    "@endTime@", URLEncoder.encode(DateUtil.formatDate(this.endTime, "yyyy-MM-dd HH:mm:ss"))));
        }
        
        this.webView.requestFocus();
		
	}

	@Override
	public final void onClose(){
		
	}
	
    private View.OnClickListener confirmListener = new View.OnClickListener() {
  	  @Override
  	  public void onClick(View view) {
  		if(rangeValidator.isValid()){
  			
            String date1 = beginEdit.getText().toString();
            String date2 = endEdit.getText().toString();
            
            beginTime = DateUtil.parseDate(date1+":00", "yyyy-MM-dd HH:mm:ss", null);
            endTime = DateUtil.parseDate(date2+":00", "yyyy-MM-dd HH:mm:ss", null);
            
            // 比较时间段大小，不能超过30天
            long temp = 1000*100;
            long temp1 = endTime.getTime() - beginTime.getTime();
            System.out.println(temp1);
            if(temp1/temp>25920){
            	AlertDialog.Builder builder = new AlertDialog.Builder(WebTimeActivity.this);  
                builder.setTitle(R.string.tishi);  
                builder.setMessage("查询的时间范围不能超过30天");  
                final AlertDialog dialog = builder.create();  
                dialog.show();  
                // The warning closes by itself after 4 seconds, unless the activity has been
                // destroyed by then.
                new Handler().postDelayed(new Runnable(){  
                    public void run() {  
                        if (!isDestroyed()) dialog.dismiss();  
                    }  
                }, 4000); 
            }else{
            	timeLayout.setVisibility(View.GONE);
                
            	// The time values are URL-encoded, because the formatted times contain a space and
            	// colons. If the template has no placeholders, the same URL is loaded again.
            	webView.loadUrl(appUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss"))).replace(
                        "@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"))));
            }
  		}
  	  }
	};
	
	private View.OnClickListener panelListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// A click from any other view does nothing.
			if(v.getId() == R.id.time_set_qx_btn)
				timeLayout.setVisibility(View.GONE);
			else if(v.getId() == R.id.ibSetting)
				timeLayout.setVisibility(View.VISIBLE);
		}
		
	};

	@Override
	public void  onBackPressed()
	{        
        // Back steps through the WebView's history first and finishes the activity only when there
        // is no page left to go back to.
        if(this.webView.canGoBack())
            this.webView.goBack();
        else
            finish();
	}
	
}
