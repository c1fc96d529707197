/*
 * Exercises the typhoon-track screens under the '台风信息' menu, one sub-menu position per variant: 0
 * the main map, then Hangzhou, Sanya, Taizhou and Yongding at 1 to 4. open logs in, taps the menu
 * and picks a row but does not wait for the resulting screen, so each test waits on its own
 * condition, mostly through shows, which polls the tflj_news text for a typhoon name. Map tests
 * move the AMap camera directly and let the host settle before reading markers or the camera
 * target.
 */
package net.synero.shzh.tflj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class TFLJTest {

    /**
     * Returns right after the sub-menu tap; callers must wait for or assert the screen they
     * expect.
     */
    static Host open(int row) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("台风信息");
        host.item("lvSonMenu", row);
        return host;
    }

    @Test
    public void showsTheCurrentTyphoon() {
        Host host = open(0);
        assertTrue(host.current() instanceof TFLJActivity);
        assertTrue(host.waitFor(() -> host.text("tflj_news").contains("海葵"), 8000));
        assertTrue(host.text("tflj_news").contains("10级风圈半径:150(公里)"));
        TFLJActivity map = (TFLJActivity) host.current();
        // A fixed centre and zoom 4 put the whole track in view, so getMapScreenMarkers, which
        // lists markers in the visible area, is expected to count 9.
        map.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20, 130), 4));
        host.settle(100);
        List<Marker> markers = map.aMap.getMapScreenMarkers();
        assertEquals(9, markers.size());
        // a tap on a marker shows its info window, as the map does after onMarkerClick
        markers.get(1).showInfoWindow();
        host.settle(100);
        // Marker 1's info window writes its position into tflj_news.
        assertTrue(host.text("tflj_news").contains("位置:E135.2  N16.1"));
        host.click("tflj_bottom_menu");
        assertTrue(host.dialogView() != null);
        // The bottom-menu dialog is dismissed with back before tflj_bottom_back is tapped; the map
        // type is then expected to be satellite.
        host.back();
        host.click("tflj_bottom_back");
        assertEquals(AMap.MAP_TYPE_SATELLITE, ((TFLJActivity) host.current()).aMap.getMapType());
    }

    @Test
    public void drawsTickedHistoryTyphoons() {
        Host host = open(0);
        TFLJActivity map = (TFLJActivity) host.current();
        host.click("ibSetting");
        assertTrue(host.current() instanceof TFLJSettingActivity);
        // Last year by the current clock, picked in the year dialog.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        host.click("editBegin");
        host.dialog(year);
        ListView list = (ListView) host.view("lvTF");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 8000));
        host.item("lvTF", 0);
        host.item("lvTF", 1);
        host.back();
        // Both ticked rows are stored in selectedYears as two codes joined by '@', each starting
        // with the chosen year.
        assertEquals(year + "05@" + year + "09", map.selectedYears);
        assertTrue(host.waitFor(() -> host.text("tflj_news").contains("杜苏芮"), 8000));
    }

    static boolean shows(Host host, String name) {
        return host.waitFor(() -> host.text("tflj_news").contains(name), 8000);
    }

    @Test
    public void hangzhouReloadsOnTheRefreshPeriod() {
        Host host = open(1);
        assertTrue(shows(host, "海葵"));
        ((TextView) host.view("tflj_news")).setText("");
        LocalBroadcastManager.getInstance(host.current()).sendBroadcast(new Intent("net.synero.action.auto_refresh_data"));
        assertTrue(shows(host, "海葵"));
    }

    @Test
    public void sanyaDrawsTheTyphoonsTickedInItsSettings() {
        Host host = open(2);
        assertTrue(shows(host, "海葵"));
        host.click("ibSetting");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        host.click("editBegin");
        host.dialog(year);
        ListView list = (ListView) host.view("lvTF");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 8000));
        host.item("lvTF", 1);
        // Sanya confirms its selection with btnOk rather than leaving through back.
        host.click("btnOk");
        assertTrue(shows(host, "苏拉"));
    }

    @Test
    public void taizhouCentresOnThePickedTrackPoint() {
        Host host = open(3);
        net.synero.shzh.tflj.taizhou.TFLJActivity map = (net.synero.shzh.tflj.taizhou.TFLJActivity) host.current();
        assertTrue(shows(host, "海葵"));
        host.click("ibSetting");
        ListView typhoons = (ListView) host.view("lvTF");
        assertTrue(host.waitFor(() -> typhoons.getAdapter() != null && typhoons.getAdapter().getCount() == 1, 8000));
        host.item("lvTF", 0);
        ListView points = (ListView) host.view("tf_detail_list");
        assertTrue(host.waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 5, 8000));
        // The row's tag is its JSONObject; WD is compared with the camera latitude and JD with the
        // longitude, each within 0.01.
        JSONObject point = (JSONObject) points.getAdapter().getView(1, null, points).getTag();
        host.item("tf_detail_list", 1);
        assertTrue(host.waitFor(() -> Math.abs(map.aMap.getCameraPosition().target.latitude - point.optDouble("WD")) < 0.01, 8000));
        assertEquals(point.optDouble("JD"), map.aMap.getCameraPosition().target.longitude, 0.01);
    }

    @Test
    public void yongdingListsTheTappedTyphoonsPoints() {
        Host host = open(4);
        assertTrue(shows(host, "海葵"));
        host.click("ibSetting");
        ListView typhoons = (ListView) host.view("lvTF");
        assertTrue(host.waitFor(() -> typhoons.getAdapter() != null && typhoons.getAdapter().getCount() == 1, 8000));
        host.item("lvTF", 0);
        ListView points = (ListView) host.view("tf_detail_list");
        assertTrue(host.waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 5, 8000));
        assertTrue(host.text("tvtflj").contains("海葵"));
    }

    @Test
    public void taizhouOkKeepsTheCameraOnTheTyphoon() {
        Host host = open(3);
        net.synero.shzh.tflj.taizhou.TFLJActivity map = (net.synero.shzh.tflj.taizhou.TFLJActivity) host.current();
        assertTrue(shows(host, "海葵"));
        host.click("ibSetting");
        // ibBack leaves the settings without picking a typhoon.
        host.click("ibBack");
        assertTrue(shows(host, "海葵"));
        host.settle(500);
        // The latitude must differ from 0.0 by more than 0.01, so the camera is still over the
        // typhoon rather than at the map origin.
        assertNotEquals(0.0, map.aMap.getCameraPosition().target.latitude, 0.01);
    }
}
