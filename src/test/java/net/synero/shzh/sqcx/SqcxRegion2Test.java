/*
 * Drives the screens of the 区域水情二 sub-menu end to end through the Host harness. Every test calls
 * open() to log in and tap one row of lvSonMenu, then checks list sizes, titles, map markers, info
 * bubbles, pickers, detail screens and stored preferences against fixed expected values. rows()
 * reads a list's size and gives -1 when the list or its adapter is not there yet, so the waits
 * built on it keep polling instead of throwing. Each step waits on a condition, mostly for up to
 * 8000 ms, before the next step reads the screen.
 */
package net.synero.shzh.sqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.slidingmenu.lib.SlidingMenu;

import net.synero.shzh.common.SlidingBaiduMapActivity;
import net.synero.shzh.SummaryMenu;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SqcxRegion2Test {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    /** Logs in and opens the module in that row of the 区域水情二 sub-menu. */
    private void open(int module, Class<? extends Activity> screen) {
        // Starts at the login screen with an empty Intent; TXLTest and XqcheckTest log in with the
        // same credentials.
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        // A false result from waitFor fails the test here, so the sub-menu tap below only runs on
        // MainActivity.
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("区域水情二");
        // module is the zero-based row of lvSonMenu; the tests below use rows 0 to 7, and each row
        // opens a different regional screen.
        host.item("lvSonMenu", module);
        // isInstance also accepts a subclass of the expected screen class.
        assertTrue(host.waitFor(() -> screen.isInstance(host.current()), 8000));
    }

    /**
     * Returns the adapter's item count, or -1 when the list is null or has no adapter; -1 never
     * equals a count the tests wait for, so a wait keeps polling.
     */
    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void qingdaoCountsConcernPickerAndDetail() {
        open(0, net.synero.shzh.sqcx.jiangxi.qingdao.SQCXActivity.class);
        // The list has 4 rows but the title counts 3 stations, because one row is the summary row.
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 4, 8000));
        // the summary row (STCD 10000) is not a station, also when layer labels are drawn
        assertTrue(host.text("title_data_show"), host.text("title_data_show").startsWith("共3个站"));
        // before any reservoir is chosen the map shows every station
        java.util.List<Marker> markers = ((net.synero.shzh.common.BaseBaiduMapActivity) host.current()).aMap.getMapScreenMarkers();
        // Searches the on-screen markers for the one whose attached JSONObject has STNM 棘洪滩水库; if
        // none matches, get() goes past the end and throws IndexOutOfBoundsException, which fails
        // the test.
        int index = 0;
        while (!"棘洪滩水库".equals(((org.json.JSONObject) markers.get(index).getObject()).optString("STNM"))) {
            index++;
        }
        // tapMarker takes the marker's position in the getMapScreenMarkers list found above.
        host.tapMarker(index);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity, 8000));
        host.back();
        host.click("concern_sk_selector");
        assertTrue(host.waitFor(() -> host.current() instanceof ConcernSKSelectorActivity, 8000));
        // The pause lets the picker lay out its rows; ListView.getChildCount counts only child
        // views already laid out, not adapter items.
        host.settle(200);
        ListView picker = (ListView) host.view("sk_selector");
        assertEquals(3, picker.getChildCount());
        // The CheckBox with id stnm carries the reservoir name as its text.
        CheckBox first = (CheckBox) picker.getChildAt(0).findViewById(net.synero.shzh.R.id.stnm);
        assertEquals("崂山水库", first.getText().toString());
        first.setChecked(true);
        host.click("btn_positive");
        // Confirming the picker returns to the same SQCXActivity class with the choice stored.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.qingdao.SQCXActivity, 8000));
        host.settle(200);
        // The single chosen reservoir is the only key in that preferences file, and
        // keySet().toString() of a one-key set prints as "[崂山水库]".
        assertEquals("[崂山水库]", host.app().getSharedPreferences("SKConcernInSharedPreferences",
                Context.MODE_PRIVATE).getAll().keySet().toString());
        // Row 2 of the list opens station 41800300, which the detail screen receives in its stcd
        // extra.
        host.item("yq_sddetail_list", 2);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity, 8000));
        assertEquals("41800300", host.current().getIntent().getStringExtra("stcd"));
        host.back();
        host.click("concern_sk_selector");
        assertTrue(host.waitFor(() -> host.current() instanceof ConcernSKSelectorActivity, 8000));
        host.settle(200);
        // The picker is a new activity instance, so its ListView is looked up again instead of
        // reusing the earlier reference.
        picker = (ListView) host.view("sk_selector");
        ((CheckBox) picker.getChildAt(1).findViewById(net.synero.shzh.R.id.stnm)).setChecked(true);
        host.click("ibSetting"); // 全选 with one station left unchecked
        host.click("btn_positive");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.qingdao.SQCXActivity, 8000));
        // After 全选 all 3 reservoirs are keys, even though one box was still unchecked when it was
        // tapped.
        assertEquals(3, host.app().getSharedPreferences("SKConcernInSharedPreferences", Context.MODE_PRIVATE).getAll().size());
    }

    @Test
    public void quanzhouListDetailChartAndBaseInfo() {
        open(1, net.synero.shzh.sqcx.jiangxi.quanzhou.SQCXActivity.class);
        // The 泉州 list shows 2 stations.
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 2, 8000));
        host.item("yq_sddetail_list", 0);
        // The wait covers both the screen and its reading list, so the header and chart are read
        // only after the readings have loaded.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.quanzhou.SQCXDetailActivity
                && rows("yq_detail_list") > 0, 8000));
        assertEquals("山美水库", host.text("tvStnm"));
        assertTrue(host.text("tvHeji"), host.text("tvHeji").startsWith("当前水位:"));
        // Takes the text between the 5-character prefix 当前水位: and the first 米; for example
        // 当前水位:123.45米 parses to 123.45.
        double level = Double.parseDouble(host.text("tvHeji").substring(5, host.text("tvHeji").indexOf("米")));
        // The chart container holds exactly one child view.
        assertEquals(1, ((ViewGroup) host.view("vGraphic")).getChildCount());
        host.click("ibBackTime");
        // After ibBackTime the list holds 25 rows, and the shown window starts and ends at 08时.
        assertTrue(host.waitFor(() -> rows("yq_detail_list") == 25, 8000));
        assertTrue(host.text("tvTimeShow"), host.text("tvTimeShow").matches(".*08时 ~ .*08时"));
        host.click("btn_base");
        assertTrue(host.waitFor(() -> rows("lv_table") > 0, 8000));
        host.settle(200);
        // The dump is also passed as the failure message, so a failing check shows the whole
        // screen text.
        assertTrue(host.dump(), host.dump().contains("tv2: 泉州市水利局"));
        // the base info's current level is the station's current reading
        assertTrue(host.dump(), host.dump().contains("tv1: 当前水位\ntv2: " + level + "\n"));
    }

    @Test
    public void jiangxiProvincePagesAndFilterPanel() {
        open(2, net.synero.shzh.sqcx.jiangxi.sheng.SQCXActivity.class);
        // pages of 3: the second page comes when the list is scrolled to its end
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 5, 8000));
        // the map and the title follow every page loaded
        assertTrue(host.text("title_data_show"), host.text("title_data_show").startsWith("地图展示,全省,共5个站,超警"));
        // aMap is read straight from the activity; moving the camera to (28.63, 115.85) puts the
        // 外洲 marker among the screen markers.
        com.amap.api.maps2d.AMap map = ((SlidingBaiduMapActivity) host.current()).aMap;
        map.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.newLatLng(new com.amap.api.maps2d.model.LatLng(28.63, 115.85)));
        host.settle(300);
        // The instanceof guard skips markers that carry no JSONObject; findFirst().get() throws
        // NoSuchElementException when 外洲 is not on screen, which fails the test.
        Marker waizhou = map.getMapScreenMarkers().stream().filter(m -> m.getObject() instanceof org.json.JSONObject
                && "外洲".equals(((org.json.JSONObject) m.getObject()).optString("STNM"))).findFirst().get();
        // getInfoWindow is called directly, so the bubble is built without tapping the marker.
        View bubble = ((net.synero.shzh.sqcx.jiangxi.sheng.SQCXActivity) host.current()).getInfoWindow(waizhou);
        assertTrue(((TextView) bubble.findViewById(net.synero.shzh.R.id.map_bubbleTitle)).getText().toString().startsWith("站名:外洲\n水位:"));
        SlidingMenu panel = ((SlidingBaiduMapActivity) host.current()).getSlidingMenu();
        // The filter panel is already open when the screen arrives.
        assertTrue(panel.isMenuShowing());
        host.click("btnChao");
        // btnChao leaves 1 station and closes the panel.
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 1 && !panel.isMenuShowing(), 8000));
        // btnGroup opens the panel again for the basin filter, and this check does not wait.
        host.click("btnGroup");
        assertTrue(panel.isMenuShowing());
        host.click("btnLiuyu");
        // The basin list has 3 rows, and row 1 is the one whose name 修河 then appears in the title.
        assertTrue(host.waitFor(() -> rows("lvBsnms") == 3, 8000));
        host.item("lvBsnms", 1);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 1 && host.text("title_data_show").contains("修河"), 8000));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.sheng.SQCXDetailActivity
                && rows("yq_detail_list") > 0, 8000));
        // The only station in 修河 opens as 柘林水库.
        assertEquals("柘林水库", host.text("tvStnm"));
    }

    @Test
    public void soilMoistureGroupsAndDepthCurves() {
        open(3, net.synero.shzh.sqcx.jiangxi.sheng.TRSQActivity.class);
        // The soil list first shows 2 group rows.
        assertTrue(host.waitFor(() -> rows("trsq_list") == 2, 8000));
        host.item("trsq_list", 0);
        // Tapping group 0 expands it to 4 rows, checked at once without a wait.
        assertEquals(4, rows("trsq_list"));
        // After expanding, row 1 is the station 蒋巷.
        host.item("trsq_list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.sheng.TRSQDetailActivity, 8000));
        assertEquals("蒋巷", host.text("tvStnm"));
        assertTrue(host.waitFor(() -> host.text("tvHeji").contains("21.2"), 8000));
        // btn_trsq40 switches the depth shown, and the header changes from 21.2 to 27.2.
        host.click("btn_trsq40");
        assertTrue(host.waitFor(() -> host.text("tvHeji").contains("27.2"), 8000));
    }

    @Test
    public void nantongBandsIgnoreStationsWithoutReading() {
        open(4, net.synero.shzh.sqcx.nantong.SQCXActivity.class);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 4, 8000));
        // 启东 has no reading in the window: it is neither over normal nor over warning
        assertEquals("共4个站,超正常1个,超警戒1个", host.text("title_data_show"));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.nantong.SQCXDetailActivity
                && rows("yq_detail_list") > 0, 8000));
        // The current window text is kept so that the wait below can see it change.
        String window = host.text("tvTimeShow");
        host.click("ibBackTime");
        // Done only when the window text differs and the list has 25 rows.
        assertTrue(host.waitFor(() -> !host.text("tvTimeShow").equals(window) && rows("yq_detail_list") == 25, 8000));
    }

    /** Opens the sliding drawer and taps the table cell showing the text. */
    private void tapCell(String text) {
        ((SlidingDrawer) host.view("sdList")).open();
        // The pause gives the opened drawer time to lay out its table.
        host.settle(300);
        ViewGroup table = (ViewGroup) host.view("table");
        // Checks each table row for a tvValue TextView, skips rows without one, and clicks the
        // first row whose text matches exactly.
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView cell = (TextView) table.getChildAt(i).findViewById(net.synero.shzh.R.id.tvValue);
            if (cell != null && text.equals(cell.getText().toString())) {
                table.getChildAt(i).performClick();
                host.settle(100);
                return;
            }
        }
        // With no match, the test fails and the screen dump becomes the message.
        throw new AssertionError(host.dump());
    }

    @Test
    public void sanyaTableOpensReservoirDetail() {
        open(5, net.synero.shzh.sqcx.sanya.SQCXActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("共3个站"), 8000));
        // 大隆水库 is a reservoir, so its cell opens the reservoir detail screen SQCXSKDetailActivity.
        tapCell("大隆水库");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.sanya.SQCXSKDetailActivity, 8000));
        assertEquals("大隆水库", host.text("tvStnm"));
        // SKTYPE 1: the table shows the flood-limit columns
        assertTrue(host.waitFor(() -> host.dump().contains("汛限"), 8000));
    }

    @Test
    public void shengzeBubbleFlagsStationWithoutRecentReading() {
        open(6, net.synero.shzh.sqcx.shengze.SQCXActivity.class);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 2, 8000));
        net.synero.shzh.sqcx.shengze.SQCXActivity screen = (net.synero.shzh.sqcx.shengze.SQCXActivity) host.current();
        // A blank marker is added only to carry a list item as its object, so getInfoWindow can be
        // checked for any station without finding it on the map.
        Marker marker = screen.aMap.addMarker(new MarkerOptions());
        // Item 1 is 西白漾泵站, and its bubble shows 异常 for both the outer and inner river levels.
        marker.setObject(((ListView) host.view("yq_sddetail_list")).getAdapter().getItem(1));
        View bubble = screen.getInfoWindow(marker);
        assertEquals("站名:西白漾泵站\n外河水位:异常\n内河水位:异常",
                ((TextView) bubble.findViewById(net.synero.shzh.R.id.map_bubbleTitle)).getText().toString());
        // The same marker now carries item 0, and a click on its bubble opens that station's
        // detail.
        marker.setObject(((ListView) host.view("yq_sddetail_list")).getAdapter().getItem(0));
        screen.getInfoWindow(marker).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.shengze.SQCXDetailActivity
                && rows("yq_detail_list") > 0, 8000));
        // The chart container holds exactly one child view.
        assertEquals(1, ((ViewGroup) host.view("vGraphic")).getChildCount());
    }

    @Test
    public void taizhouRiverFilterAndStationAttributes() {
        open(7, net.synero.shzh.sqcx.taizhou.SQCXActivity.class);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 2, 8000));
        // btnChao cuts the 2 stations down to 1.
        host.click("btnChao");
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 1, 8000));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.taizhou.SQCXDetailActivity
                && rows("yq_detail_list") > 0, 8000));
        assertEquals("临海", host.text("tvStnm"));
        // On the detail screen, ibSetting opens the station attributes, which have 3 rows.
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.taizhou.StnmDetailActivity
                && rows("stnm_detail_list") == 3, 8000));
        // The attributes screen shows 临海 in tvStnm and 水文站 in tvValue.
        assertEquals("临海 水文站", host.text("tvStnm") + " " + host.text("tvValue"));
    }

    /** A reload that fails offers 重试, which loads the list again. */
    @Test
    public void taizhouRetryAfterAFailedReloadLoads() {
        open(7, net.synero.shzh.sqcx.taizhou.SQCXActivity.class);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 2, 8000));
        // network(null) is called before the reload, and the value it returned is passed back to
        // network() once the dialog is showing.
        NetworkInfo network = SummaryMenu.network(null);
        host.click("time_set_wc_btn");
        // The dialog has to be up before the network value is put back, so that 重试 is what reloads
        // the list.
        assertTrue(host.waitFor(() -> host.dialogView() != null, 8000));
        SummaryMenu.network(network);
        host.dialog("重试");
        // A successful 重试 fills the list with the same 2 stations again.
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 2, 8000));
    }
}
