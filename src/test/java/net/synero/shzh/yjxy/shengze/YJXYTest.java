/*
 * Runs one emergency report from login until it appears on the responses page. The responses web
 * screen is opened from the documents menu, back is checked to step through the WebView's history
 * before leaving, and ibSetting opens the report form. The form takes its location from a faked
 * fix and its photo from a faked camera, rejects an incomplete report, then uploads a complete
 * one. The test finally fetches the responses page itself to find the new row.
 */
package net.synero.shzh.yjxy.shengze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class YJXYTest {

    @Test
    public void reportsAnEmergencyThatThenShowsInTheResponses() throws Exception {
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on before any screen starts, so the report form finds it
        // enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("资料与通讯");
        host.item("lvSonMenu", 3);
        WebView web = (WebView) host.view("webFile");
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.endsWith("/documents/responses"));
        // Two history entries let the WebView go back, so the one back press is spent inside the
        // page and the screen stays open.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).pushEntryToHistory(page + "?more");
        host.back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(host.current() instanceof SZWebActivity);
        host.click("ibSetting");
        assertTrue(host.current() instanceof YJXYActivity);
        // The department spinner is filled from the server, and three entries mark it as loaded.
        assertTrue(host.waitFor(() -> ((Spinner) host.view("spn_dep")).getCount() == 3, 8000));
        host.location(30.91, 120.64);
        // The first coordinate passed to location is what appears in edt_longX.
        assertEquals("30.91", host.text("edt_longX"));
        host.click("btn_takephoto");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside.peek().getAction());
        host.camera();
        host.click("ibSetting");
        // A report without a department, place and problem is refused with this dialog.
        assertTrue(((TextView) host.dialogView().findViewById(android.R.id.message)).getText().toString().startsWith("上传信息不正确或不完整"));
        host.dialog("确定");
        host.item("spn_dep", 1);
        host.type("edt_applocal", "平望镇梅堰路");
        host.type("edt_problem", "低洼处积水");
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.dialogView() != null
                && host.dialogView().findViewById(android.R.id.message) != null
                && "上传成功".equals(((TextView) host.dialogView().findViewById(android.R.id.message)).getText().toString()), 8000));
        // A successful upload clears the stored photo path.
        assertEquals("", ((YJXYActivity) host.current()).imageSavePath); // the next report sends no old photo
        // The responses page is read straight from its URL to confirm that the server now lists
        // the report's department, place and problem.
        try (InputStream in = new URL(page).openStream()) {
            String list = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(list.contains("<td>平望镇</td><td>平望镇梅堰路</td><td>低洼处积水</td>"));
        }
    }
}
