/*
 * Exercises the web-based modules opened from CoreMenu. No page script runs, so the tests call the
 * WebView's chrome client and download listener directly through Robolectric shadows and check how
 * each activity responds. The upload screen turns a JS confirm into a native dialog and hands a
 * picked photo to the page callback through onActivityResult. The rain screen checks a begin/end
 * range before reloading its page with both times as query parameters. The files screen queues a
 * link in DownloadManager and, on the completion broadcast, starts a view intent while staying
 * open.
 */
package net.synero.shzh.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.Calendar;

import net.synero.shzh.CoreMenu;
import net.synero.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class WebModulesTest {

    @Test
    public void webModuleShowsJsDialogsAndTakesAFile() {
        Host host = CoreMenu.open("网页与图片", "险情上报");
        WebViewUploadActivity activity = (WebViewUploadActivity) host.current();
        WebView web = (WebView) host.view("webview");
        assertEquals("http://shzh.example:45043/core/web?area=", shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] confirmed = new boolean[1];
        chrome.onJsConfirm(web, "http://shzh.example:45043/core/web", "确定上报险情？",
                new JsResult(result -> confirmed[0] = result.getResult()));
        host.settle(50);
        assertEquals("确定上报险情？", host.text("android:message"));
        host.dialog("OK");
        assertTrue(confirmed[0]);

        // Array holders let the lambdas store results that the test reads afterwards.
        Uri[][] chosen = new Uri[1][];
        // The params ask for a single image file; the accept type is what the picker intent below
        // must carry.
        chrome.onShowFileChooser(web, uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        host.settle(50);
        // The picker is wrapped in another intent, and the inner intent under EXTRA_INTENT holds
        // the MIME type.
        Intent picker = host.outside.peek().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", picker.getType());
        Uri photo = Uri.parse("content://media/external/images/7");
        // The result is delivered with request code 4, and its data Uri must reach the page
        // callback as the first chosen file.
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);
    }

    @Test
    public void timeRangeReloadsThePageAndIsChecked() throws Exception {
        Host host = CoreMenu.open("网页与图片", "时段雨量");
        WebView web = (WebView) host.view("webFile");
        assertEquals("http://shzh.example:45043/core/rain.htm", shadowOf(web).getLastLoadedUrl());
        host.click("ibSetting");
        assertEquals(View.VISIBLE, host.view("rlTime").getVisibility());
        String end = host.text("editEnd");
        Calendar begin = Calendar.getInstance();
        begin.setTime(DateUtil.parseDate(end, "yyyy-MM-dd HH:mm", null));
        // Thirty-one days before the end is one day past the 30-day limit, so OK must be refused
        // with the limit message.
        begin.add(Calendar.DAY_OF_YEAR, -31);
        host.type("editBegin", DateUtil.formatDate(begin.getTime(), "yyyy-MM-dd HH:mm"));
        host.click("time_set_wc_btn");
        assertEquals("查询的时间范围不能超过30天", host.text("android:message"));
        // Back closes the error dialog and leaves the time panel open for the next try.
        host.back();

        // Moving forward 29 days puts the begin two days before the end, inside the limit.
        begin.add(Calendar.DAY_OF_YEAR, 29);
        String start = DateUtil.formatDate(begin.getTime(), "yyyy-MM-dd HH:mm");
        host.type("editBegin", start);
        host.click("time_set_wc_btn");
        assertEquals(View.GONE, host.view("rlTime").getVisibility());
        // Both times are sent with ":00" seconds appended and URL-encoded, so the space becomes
        // "+" and each colon becomes "%3A".
        assertEquals("http://shzh.example:45043/core/rain.do?startTime=" + URLEncoder.encode(start + ":00", "UTF-8")
                + "&endTime=" + URLEncoder.encode(end + ":00", "UTF-8"), shadowOf(web).getLastLoadedUrl());

        // The picker writes into the field that opened it: a year back on the end makes it early.
        host.click("ibSetting");
        // Focusing editEnd makes it the field that the wheel picker writes to, so editBegin must
        // stay as typed.
        host.view("editEnd").requestFocus();
        host.settle(100);
        View year = host.view("year");
        long now = SystemClock.uptimeMillis();
        // The tap lands a fifth of the wheel's height above its centre, on the row above the
        // selected year. The assertions below expect the end year to drop by one.
        float y = year.getHeight() / 2f - year.getHeight() / 5f;
        year.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        host.settle(50);
        assertEquals(start, host.text("editBegin"));
        assertEquals(Integer.parseInt(end.substring(0, 4)) - 1, Integer.parseInt(host.text("editEnd").substring(0, 4)));
        host.click("time_set_wc_btn");
        // This order error is set on editEnd and the panel stays open, unlike the 30-day case,
        // which shows a dialog.
        assertEquals("开始时间不能晚于结束时间", String.valueOf(((EditText) host.view("editEnd")).getError()));
        assertEquals(View.VISIBLE, host.view("rlTime").getVisibility());
    }

    @Test
    public void downloadLinkGoesToTheDownloadManagerAndOpensTheFile() {
        Host host = CoreMenu.open("网页与图片", "防汛文件");
        WebActivity activity = (WebActivity) host.current();
        WebView web = (WebView) host.view("webFile");
        assertEquals("http://shzh.example:45043/core/docs", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getDownloadListener().onDownloadStart("http://shzh.example:45043/core/download/notice.txt",
                "", null, "text/plain", 120);
        // The request is looked up by the id the activity kept, which shows that the listener
        // enqueued exactly this URL.
        DownloadManager.Request request = shadowOf(activity.downloadManager).getRequest(activity.downloadId);
        assertEquals("http://shzh.example:45043/core/download/notice.txt", shadowOf(request).getUri().toString());
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId));
        // The view intent is started from the completion broadcast's handler, so it is awaited.
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 2000));
        assertEquals(Intent.ACTION_VIEW, host.outside.peek().getAction());
        // Opening the downloaded file leaves the web screen running.
        assertFalse(activity.isFinishing());
    }
}
