/*
 * Tests each module of the engineering sub-menu, picked by row position, from list or table
 * through to the detail screen. The helpers share one Host per test. open logs in and taps a
 * sub-menu row, rows counts a list's adapter, tapCell sends a down and up touch to a table cell,
 * and assertDetail waits for the detail screen and checks its title and one key and value pair in
 * the view dump. One test starts the seawall screen directly with an app extra, so that its
 * no-data notice can close on its own.
 */
package net.synero.shzh.gqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.gqcx.nantong.SZActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class GqcxTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with a fresh
     * Host.
     */
    private final Host host = new Host();

    /** Logs in and opens the module in that row of the engineering sub-menu. */
    private void open(int module) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("工情信息");
        // Rows are chosen by position, so reordering the sub-menu changes which module each test
        // opens.
        host.item("lvSonMenu", module);
    }

    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        // -1 stands for no adapter yet, so a wait for a count cannot pass before the list is
        // loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Waits for the detail screen of the named object, then checks the value shown for the key. */
    private void assertDetail(String name, String key, String value) {
        // The row count keeps the checks below from running before the detail list has loaded.
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity && rows("gq_detail_list") > 0, 8000));
        // The title is the detail string resource formatted with the object's name.
        assertEquals(host.current().getString(R.string.detail, name), host.text("tvGqName"));
        // The expected text is a tvKey line followed directly by its tvValue line, which ties the
        // value to that key; on failure the whole dump is the message.
        assertTrue(host.dump(), host.dump().contains("tvKey: " + key + "\ntvValue: " + value + "\n"));
    }

    /** Taps the table cell showing the text, as a finger would (down and up on the table). */
    private void tapCell(String text) {
        ViewGroup table = (ViewGroup) host.view("table");
        assertTrue(host.waitFor(() -> table.getChildCount() > 0, 8000));
        // A short settle after the cells appear, so that they have their layout bounds before
        // their centres are taken.
        host.settle(200);
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            if (text.equals(((TextView) cell.findViewById(R.id.tvValue)).getText().toString())) {
                // The cell's centre in the table's coordinates; for example, left 0 and right 200
                // give x 100.
                float x = (cell.getLeft() + cell.getRight()) / 2f;
                float y = (cell.getTop() + cell.getBottom()) / 2f;
                long now = SystemClock.uptimeMillis();
                // The touches go to the table, not the cell, so the table's own touch handling
                // decides which row was hit.
                table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                host.settle(200);
                return;
            }
        }
        // No cell showed the text, even after its rows appeared.
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void riversSearchAndDetail() {
        open(0);
        // Three rivers load, and the search leaves the two that match; row 1 is the second of
        // those.
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 3, 8000));
        host.type("gq_edit_seach", "运河");
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 2, 2000));
        host.item("gq_detail_list", 1);
        assertDetail("如泰运河", "河长(km)", "91.2");
    }

    @Test
    public void reservoirGroupsSearchAndDetail() {
        open(1);
        ExpandableListView list = (ExpandableListView) host.view("gq_sk_list");
        assertTrue(host.waitFor(() -> list.getExpandableListAdapter() != null, 8000));
        // The group headers show their counts, and the search recounts them, which empties the
        // first group.
        assertTrue(host.dump().contains("中型水库(1)\n") && host.dump().contains("小(1)型水库(2)\n"));
        host.type("gq_edit_seach", "剑");
        assertTrue(host.dump().contains("中型水库(0)\n") && host.dump().contains("小(1)型水库(1)\n"));
        // Flat position 1 must show the matching reservoir's capacity line, and position 2 then
        // opens its detail.
        host.item("gq_sk_list", 1);
        assertTrue(host.dump(), host.dump().contains("gq_sk_fldcp: 正常库容：240\n"));
        host.item("gq_sk_list", 2);
        assertDetail("剑山水库", "正常库容(万m³)", "240");
    }

    @Test
    public void sluiceTableRowOpensDetail() {
        open(2);
        tapCell("焦港闸");
        assertDetail("焦港闸", "闸孔数", "5");
    }

    @Test
    public void dangerZoneTableRowOpensDetail() {
        open(3);
        tapCell("小海镇");
        assertDetail("小海镇", "区内房屋(间)", "265");
    }

    @Test
    public void basinTableRowOpensDetail() {
        open(4);
        tapCell("九圩港流域");
        assertDetail("九圩港流域", "上级流域", "长江");
    }

    @Test
    public void seawallTableRowOpensDetail() {
        open(5);
        tapCell("启东东海堤");
        assertDetail("启东东海堤", "海堤（段）类型", "混凝土堤");
    }

    @Test
    public void seawallsNoDataNoticeClosesAfterFourSeconds() {
        // The module is given as JSON in the app extra instead of being reached through the menu.
        Intent intent = new Intent().putExtra("app", "{\"APPNAME\":\"海堤\",\"APPURL\":"
                + "\"http://shzh.example:45043/gqcx/list?type=seawall&area=chenzhou\"}");
        host.launch(HTActivity.class, intent);
        // The no-data notice must appear within eight seconds and then close by itself within
        // five, with no tap.
        assertTrue(host.waitFor(() -> host.dialogView() != null && host.dump().contains(host.current().getString(R.string.qxdw_nodata)), 8000));
        assertTrue(host.waitFor(() -> host.dialogView() == null, 5000));
    }

    @Test
    public void projectListSearchAndDetail() {
        open(6);
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 2, 8000));
        host.type("gq_edit_seach", "泵站");
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 1, 2000));
        host.item("gq_detail_list", 0);
        assertDetail("狼山泵站", "工程类型", "泵站");
    }

    @Test
    public void dikeListSearchAndDetail() {
        open(7);
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 2, 8000));
        host.type("gq_edit_seach", "运河");
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 1, 2000));
        host.item("gq_detail_list", 0);
        assertDetail("通吕运河堤防", "保护人口(万人)", "35");
    }

    @Test
    public void floodDikeTableRowOpensDetail() {
        open(8);
        tapCell("海门防洪堤");
        assertDetail("海门防洪堤", "堤段长度(m)", "7200");
    }

    @Test
    public void stationTableRowOpensDetail() {
        open(9);
        tapCell("吕四站");
        assertDetail("吕四站", "站址", "启东市吕四港镇");
    }

    @Test
    public void chenzhouRiversAndReservoirs() {
        open(10);
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 2, 8000));
        host.type("gq_edit_seach", "耒");
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 1, 2000));
        host.item("gq_detail_list", 0);
        assertDetail("耒水", "流域面积(km²)", "11905");
        // Two backs leave the detail and the list for the sub-menu, where row 11 opens the
        // reservoir groups.
        host.back();
        host.back();
        host.item("lvSonMenu", 11);
        ExpandableListView list = (ExpandableListView) host.view("gq_sk_list");
        assertTrue(host.waitFor(() -> list.getExpandableListAdapter() != null, 8000));
        host.type("gq_edit_seach", "山河");
        // The search empties the large group and leaves one reservoir in the medium group.
        assertTrue(host.dump().contains("大型水库(0)\n") && host.dump().contains("中型水库(1)\n"));
        host.item("gq_sk_list", 1);
        assertTrue(host.dump(), host.dump().contains("gq_sk_fldcp: 总库容：5040\n"));
        host.item("gq_sk_list", 2);
        assertDetail("山河水库", "总库容(万m³)", "5040");
    }

    @Test
    public void nantongSluiceMap() {
        open(12);
        assertTrue(host.waitFor(() -> rows("listview") == 3, 8000));
        assertEquals("水闸列表（共3座）", host.text("title_data_show"));
        host.item("listview", 0);
        // Tapping a row centres the map camera on that sluice; its position is checked to within
        // 0.001 degrees.
        LatLng sluice = ((SZActivity) host.current()).aMap.getCameraPosition().target;
        assertEquals(32.061, sluice.latitude, 0.001);
        assertEquals(120.812, sluice.longitude, 0.001);
        assertTrue(host.dump(), host.dump().contains("stnm: 九圩港闸\n"));
        // The dump must show the open-gate count and one line per gate, either its opening or that
        // it is closed.
        assertTrue(host.dump().contains("opennum: 2\n") && host.dump().contains("tv: 2号闸开度：0.8m\ntv: 3号闸(关闭)\n"));
    }
}
