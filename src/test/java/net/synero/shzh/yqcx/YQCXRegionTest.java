/*
 * Checks four regional variants of the rain-query screen, each opened from its own row of the
 * regional sub-menu and each a different YQCXActivity class. The tests reuse login, cell, drp,
 * sumOfRows and parse from YQCXTest. They run with native graphics on a fixed 360x640 dp screen,
 * which the on-screen marker counts are measured against. Across the tests, the list regroups by
 * area or basin, the detail regroups hours, the auto-refresh broadcast rebuilds adapters, the area
 * spinner and quick range filter rows, and the title reports maximum and average rain.
 */
package net.synero.shzh.yqcx;

import static net.synero.shzh.yqcx.YQCXTest.cell;
import static net.synero.shzh.yqcx.YQCXTest.drp;
import static net.synero.shzh.yqcx.YQCXTest.sumOfRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.main.menu.SonMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YQCXRegionTest {

    /** Logs in and opens row of the regional group; waits for the rain title. */
    static Host open(int row, Class<? extends Activity> screen) {
        // Reuses YQCXTest's login and waits for the sub-menu screen before picking the row.
        Host host = YQCXTest.login();
        host.tapText("区域雨水情");
        assertTrue(host.waitFor(() -> host.current() instanceof SonMenuActivity, 8000));
        host.item("lvSonMenu", row);
        // A title starting with the maximum-rain label shows that the first load is done, so
        // callers can read the list at once.
        assertTrue(host.waitFor(() -> screen.isInstance(host.current())
                && host.text("title_data_show").startsWith("最大雨量"), 8000));
        return host;
    }

    @Test
    public void chenzhouListsByAreaOrBasinAndRegroupsTheDetail() {
        Host host = open(0, net.synero.shzh.yqcx.chenzhou.YQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(5, list.getAdapter().getCount());
        // Rows are grouped by area at first, so the first row names a district.
        assertEquals("隆阳区", cell(list, 0, R.id.tvAddvcd));
        // the basin choice applies at the next OK
        host.click("rbBsnm");
        // The basin radio is clicked before the panel opens, and it still takes effect when OK is
        // pressed.
        host.click("ibSetting");
        host.click("time_set_wc_btn");
        assertTrue(host.waitFor(() -> cell(list, 0, R.id.tvAddvcd).equals("怒江"), 8000));
        String rain = cell(list, 0, R.id.tvDrp);
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.chenzhou.YQCXDetailActivity
                && host.text("tvStnm").contains(rain), 8000));
        ListView hours = (ListView) host.view("yq_detail_list");
        int hourly = hours.getAdapter().getCount();
        host.click("rg3");
        // Three-hour grouping rounds up: for example, 7 hourly rows give (7 + 2) / 3 = 3 rows.
        assertEquals((hourly + 2) / 3, hours.getAdapter().getCount());
        String day = host.text("tvTimeShow");
        host.click("ibBackTime");
        // ibBackTime steps the time window back, which changes the shown time text.
        assertTrue(host.waitFor(() -> !host.text("tvTimeShow").equals(day), 8000));
        // an area picked in 系统管理 › 保山地区 is sent as its code: that area's stations are listed
        host.back();
        // Three back presses leave the detail, the list and the sub-menu to reach the main screen.
        host.back();
        host.back();
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.main.MainActivity, 8000));
        host.tapText("系统管理");
        net.synero.shzh.CoreMenu.tap(host, "保山地区");
        // Row 2 of the area list picks the district named in the trailing comment.
        host.item("list", 2); // 隆阳区
        host.back();
        host.back();
        host.tapText("区域雨水情");
        assertTrue(host.waitFor(() -> host.current() instanceof SonMenuActivity, 8000));
        host.item("lvSonMenu", 0);
        // With that area set, only its two stations are listed.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.chenzhou.YQCXActivity
                && ((ListView) host.view("yq_sddetail_list")).getAdapter() != null
                && ((ListView) host.view("yq_sddetail_list")).getAdapter().getCount() == 2, 8000));
        assertEquals("隆阳区", cell((ListView) host.view("yq_sddetail_list"), 0, R.id.tvAddvcd));
    }

    @Test
    public void hangzhouLegendBubbleAndAutoRefresh() {
        Host host = open(1, net.synero.shzh.yqcx.hangzhou.YQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(5, list.getAdapter().getCount());
        host.click("ivtuli_btn");
        assertEquals(View.VISIBLE, host.view("tuli").getVisibility());
        // the auto-refresh tick reloads the list
        Adapter before = list.getAdapter();
        // The app's auto-refresh action is sent through LocalBroadcastManager. A new adapter
        // object with the same five rows shows a reload, since the data itself does not change.
        LocalBroadcastManager.getInstance(host.current()).sendBroadcast(new Intent("net.synero.action.auto_refresh_data"));
        assertTrue(host.waitFor(() -> list.getAdapter() != before && list.getAdapter().getCount() == 5, 8000));
        // the camera is fitted to the stations, so the bubble opens the detail
        assertTrue(host.waitFor(() -> ((BaseBaiduMapActivity) host.current()).aMap.getMapScreenMarkers().size() == 5, 8000));
        host.tapMarker(0);
        // The marker tap must lead to the detail screen, whose title carries the accumulated rain.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.hangzhou.YQCXDetailActivity
                && host.text("tvStnm").contains("累计雨量"), 8000));
        ListView hours = (ListView) host.view("yq_detail_list");
        Adapter shown = hours.getAdapter();
        LocalBroadcastManager.getInstance(host.current()).sendBroadcast(new Intent("net.synero.action.auto_refresh_data"));
        assertTrue(host.waitFor(() -> hours.getAdapter() != shown, 8000));
    }

    @Test
    public void heyuanAreaSpinnerAndQuickRange() {
        Host host = open(2, net.synero.shzh.yqcx.heyuan.YQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(5, list.getAdapter().getCount());
        Spinner areas = (Spinner) host.view("sprArea");
        // The area spinner is filled from the server, and four entries mark it as loaded.
        assertTrue(host.waitFor(() -> areas.getAdapter().getCount() == 4, 8000));
        host.item("sprArea", 2);
        host.click("ibSetting");
        // btn6 sets a six-hour range: parse gives milliseconds, and the end minus the begin,
        // divided by 3600000, must equal 6.
        host.click("btn6");
        String end = host.text("editEnd");
        assertEquals(6, (YQCXTest.parse(end) - YQCXTest.parse(host.text("editBegin"))) / 3600000L);
        host.click("time_set_wc_btn");
        // The chosen area and the short range together leave two rows.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 2, 8000));
        assertEquals("余杭区", cell(list, 0, R.id.tvAddvcd));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.heyuan.YQCXDetailActivity
                && host.text("tvStnm").contains("累计雨量"), 8000));
    }

    @Test
    public void cangnanShowsAverageFitsCameraAndOpensDetail() {
        Host host = open(3, net.synero.shzh.yqcx.cangnan.YQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        // The title shows the first row's rain as the maximum and the mean of the five rows, both
        // to one decimal. For example, rows summing to 52.5 give an average of 10.5.
        assertEquals(String.format("最大雨量:临安区龙泉碧龙 %.1f毫米 平均雨量:%.1f毫米", drp(list, 0), sumOfRows(list) / 5),
                host.text("title_data_show"));
        // the camera goes to the stations: five markers and the layer's two labels at this zoom
        BaseBaiduMapActivity screen = (BaseBaiduMapActivity) host.current();
        assertTrue(host.waitFor(() -> screen.aMap.getMapScreenMarkers().size() == 7, 8000));
        host.click("ivtuli_btn");
        assertEquals(View.VISIBLE, host.view("tuli").getVisibility());
        host.item("yq_sddetail_list", 1);
        // The detail title is built from the station name, the accumulated-rain label, the row's
        // rain value and the unit, so it must match the list cell exactly.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.cangnan.YQCXDetailActivity
                && host.text("tvStnm").equals("双溪口累计雨量:" + cell(list, 1, R.id.tvDrp) + "毫米"), 8000));
    }
}
