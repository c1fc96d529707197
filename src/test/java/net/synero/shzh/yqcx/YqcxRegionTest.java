/*
 * Robolectric tests of the regional rainfall sub-menu. Each test logs in through menu(), picks a
 * sub-menu row with open(), and checks that the row leads to its own regional list screen, title,
 * map markers and detail screen. Sub-menu rows are addressed by index 0 to 9, and each index is
 * tied to one screen class, so reordering the menu changes which class each test expects. openRow
 * reads a station's name and rain from the list before tapping it, so each detail title is checked
 * against the list's own text.
 */
package net.synero.shzh.yqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;

import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.SummaryMenu;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YqcxRegionTest {

    /** Logs in and opens row of the 区域雨情 sub-menu, waiting for the screen of class cls. */
    private Host open(int row, Class<? extends Activity> cls) {
        // menu() has already logged in and tapped the sub-menu by its text.
        Host host = menu();
        host.item("lvSonMenu", row);
        // isInstance lets a subclass of cls pass as well.
        assertTrue(host.waitFor(() -> cls.isInstance(host.current()), 8000));
        return host;
    }

    /** Logs in and opens the 区域雨情 sub-menu. */
    private static Host menu() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        // settle gives the sub-menu list time to appear before a row is picked by index.
        host.tapText("区域雨情");
        host.settle(300);
        return host;
    }

    private static String cell(ListView list, int row, int id) {
        // Same row rendering as in the national test: a fresh view per call, readable off screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void jiangxiShowsTheWettestAndOpensTheDetail() {
        // Row 0 of the sub-menu opens this region's list screen.
        Host host = open(0, net.synero.shzh.yqcx.jiangxi.YQCXActivity.class);
        // Waiting on the title ensures the list has loaded before its count is read.
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("最大雨量:黄岩北洋 "), 8000));
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(6, list.getAdapter().getCount());
        // Both cells are read before the tap, so the expected detail title is built from the row
        // text.
        String name = cell(list, 0, R.id.tvStnm), rain = cell(list, 0, R.id.tvDrp);
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.jiangxi.YQCXDetailActivity
                && host.text("tvStnm").equals(name + "累计雨量:" + rain + "毫米"), 8000));
    }

    @Test
    public void qingdaoDistrictOpensItsStationsAndAStationDetail() {
        // Row 1 opens a district list of 4 entries; its first entry opens a district screen with 2
        // stations.
        Host host = open(1, net.synero.shzh.yqcx.jiangxi.qingdao.activity.YQCXActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 4, 8000));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.jiangxi.qingdao.activity.YQCXDetailActivityQD
                && ((ListView) host.view("yq_sddetail_list")).getCount() == 2, 8000));
        assertTrue(host.text("title_data_show").startsWith("椒江-平均雨量:"));
        // the map centres on the district's stations: their markers are there to tap
        host.tapMarker(0);
        // Station details from the district screen open in the nantong detail class.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.nantong.YQCXDetailActivity
                && host.text("tvStnm").contains("累计雨量:"), 8000));
    }

    /** Waits for the station list, opens its row and waits for detail of class cls titled with that station's range rain. */
    private static void openRow(Host host, int row, Class<? extends Activity> cls, String unit) {
        // Waits until the list holds more rows than row, so the index is valid.
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() > row, 8000));
        ListView list = (ListView) host.view("yq_sddetail_list");
        // Expected title is the name, the label, the rain text and the unit: a row 北洋 with 12.5
        // gives 北洋累计雨量:12.5毫米.
        String title = cell(list, row, R.id.tvStnm) + "累计雨量:" + cell(list, row, R.id.tvDrp) + unit;
        host.item("yq_sddetail_list", row);
        assertTrue(host.waitFor(() -> cls.isInstance(host.current()) && host.text("tvStnm").equals(title), 8000));
    }

    @Test
    public void shengPanelFiltersByBasin() {
        // Row 2 opens the province screen, whose title first names the whole province.
        Host host = open(2, net.synero.shzh.yqcx.jiangxi.sheng.YQCXActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("全省,最大雨量:黄岩北洋 "), 8000));
        // Opens the grouping panel and picks the basin list, which must show 4 entries.
        host.click("btnGroup");
        host.click("btnLiuyu");
        assertTrue(host.waitFor(() -> ((ListView) host.view("lvBsnms")).getCount() == 4, 8000));
        // Choosing the third basin narrows both the title and the list to that basin's 2 stations.
        host.item("lvBsnms", 2);
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("始丰溪,最大雨量:天台平桥 "), 8000));
        assertEquals(2, ((ListView) host.view("yq_sddetail_list")).getCount());
        // Row 1 is the second of those two stations.
        openRow(host, 1, net.synero.shzh.yqcx.jiangxi.sheng.YQCXDetailActivity.class, "毫米");
    }

    @Test
    public void nantongOpensDetail() {
        // Row 3 opens this region's screen.
        Host host = open(3, net.synero.shzh.yqcx.nantong.YQCXActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("最大雨量:黄岩北洋 "), 8000));
        assertEquals(6, ((ListView) host.view("yq_sddetail_list")).getCount());
        // 街头 had no rain: the plain icon, not the heaviest-rain one
        List<Marker> markers = ((BaseBaiduMapActivity) host.current()).aMap.getMapScreenMarkers();
        // One marker per row here: six rows and six markers, with no extra label markers.
        assertEquals(6, markers.size());
        for (Marker marker : markers) {
            // Each marker's attached JSON row decides whether its first icon must match the
            // no-rain bitmap.
            boolean plain = marker.getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.fromResource(R.drawable.yq_0).getBitmap());
            // optDouble gives NaN for a missing DRP, and NaN never equals 0, so such a marker must
            // not use the plain icon.
            assertEquals(((JSONObject) marker.getObject()).optDouble("DRP") == 0, plain);
        }
        openRow(host, 2, net.synero.shzh.yqcx.nantong.YQCXDetailActivity.class, "毫米");
    }

    @Test
    public void sanyaRainHeaderResortsOnTheServer() {
        // Row 4 opens this region's screen.
        Host host = open(4, net.synero.shzh.yqcx.sanya.YQCXActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 6, 8000));
        // The first row before sorting; tapping the rain header reorders the list, and the wait
        // below looks for the new first row.
        assertEquals("洪家", cell((ListView) host.view("yq_sddetail_list"), 0, R.id.tvStnm));
        host.click("tvDrp");
        assertTrue(host.waitFor(() -> cell((ListView) host.view("yq_sddetail_list"), 0, R.id.tvStnm).equals("北洋"), 8000));
        openRow(host, 0, net.synero.shzh.yqcx.sanya.YQCXDetailActivity.class, "毫米");
    }

    @Test
    public void shengzeMarkerOpensDetail() {
        // Row 5 opens this region's screen.
        Host host = open(5, net.synero.shzh.yqcx.shengze.YQCXActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 6, 8000));
        List<Marker> markers = ((BaseBaiduMapActivity) host.current()).aMap.getMapScreenMarkers();
        assertEquals(6, markers.size());
        int index = 0;
        // Searches the markers' JSON rows for STNM 藤桥; with no match, markers.get fails with
        // IndexOutOfBoundsException.
        while (!((JSONObject) markers.get(index).getObject()).optString("STNM").equals("藤桥")) {
            index++;
        }
        host.tapMarker(index);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.shengze.YQCXDetailActivity
                && host.text("tvStnm").startsWith("藤桥累计雨量:"), 8000));
    }

    @Test
    public void taizhouDetailOpensStationAttributes() {
        // Row 6 opens this region's screen.
        Host host = open(6, net.synero.shzh.yqcx.taizhou.YQCXActivity.class);
        openRow(host, 0, net.synero.shzh.yqcx.taizhou.YQCXDetailActivity.class, "毫米");
        // On this detail screen ibSetting opens the station attribute screen, which must list one
        // entry.
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.taizhou.StnmDetailActivity
                && ((ListView) host.view("stnm_detail_list")).getCount() == 1, 8000));
        // Joins the name and value texts with a space so one assertion checks both.
        assertEquals("北洋 水文站", host.text("tvStnm") + " " + host.text("tvValue"));
    }

    @Test
    public void zxyqTableShowsDistrictAverages() {
        // Row 7 opens the district table.
        Host host = open(7, net.synero.shzh.yqcx.taizhou.ZXYQActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 4, 8000));
        ListView table = (ListView) host.view("yq_sddetail_list");
        // Reads the district and wettest-station columns of row 1.
        assertEquals("黄岩 北洋", cell(table, 1, R.id.tvadnm) + " " + cell(table, 1, R.id.tvMaxStnm));
    }

    @Test
    public void zxyqRetryAfterAFailedLoadReloads() {
        Host host = menu();
        // The network state is set to null while the screen opens, and the returned value is
        // passed back below before the retry is tapped.
        NetworkInfo network = SummaryMenu.network(null);
        host.item("lvSonMenu", 7);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.taizhou.ZXYQActivity, 8000));
        SummaryMenu.network(network);
        // Taps 重试 in the dialog the failed load leaves open; the reload must then fill the 4-row
        // table.
        host.dialog("重试");
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 4, 8000));
    }

    @Test
    public void tiantaiTitleAndDetail() {
        // Row 8 opens this region's screen.
        Host host = open(8, net.synero.shzh.yqcx.tiantai.YQCXActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("最大雨量:黄岩北洋 "), 8000));
        assertTrue(host.text("title_data_show").contains("平均雨量:"));
        openRow(host, 0, net.synero.shzh.yqcx.tiantai.YQCXDetailActivity.class, "毫米");
    }

    @Test
    public void yongdingTitleAndDetail() {
        // Row 9 opens this region's screen.
        Host host = open(9, net.synero.shzh.yqcx.yongding.YQCXActivity.class);
        // The title leads with the station count and the count of stations with rain: 6 and 5
        // here.
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("共有6个站，有5个降雨站点，最大雨量:黄岩北洋 "), 8000));
        openRow(host, 3, net.synero.shzh.yqcx.yongding.YQCXDetailActivity.class, "毫米");
    }

    @Test
    public void qingdaoZoomKeepsDistrictMarkers() {
        // Same district screen as row 1, used here to test zooming.
        Host host = open(1, net.synero.shzh.yqcx.jiangxi.qingdao.activity.YQCXActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 4, 8000));
        AMap map = ((BaseBaiduMapActivity) host.current()).aMap;
        // Zooming out to 8 must keep all 4 markers; settle gives the camera change and any marker
        // refresh time to finish.
        map.moveCamera(CameraUpdateFactory.zoomTo(8));
        host.settle(3000);
        assertEquals(4, map.getMapScreenMarkers().size());
    }

    @Test
    public void taizhouNextPageKeepsTheFirstPageMarkers() {
        // Row 6 opens this region's paged list screen.
        Host host = open(6, net.synero.shzh.yqcx.taizhou.YQCXActivity.class);
        // the list shows all of the first page's 4 rows, so the second page is asked for at once
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 6, 8000));
        // Six rows are the first page's 4 plus 2 from the second page, and six markers show the
        // first page's markers were kept beside the new ones.
        assertEquals(6, ((BaseBaiduMapActivity) host.current()).aMap.getMapScreenMarkers().size());
        // the title counts the stations that matched (TOTAL), not the page's rows
        assertTrue(host.text("title_data_show"), host.text("title_data_show").contains("共6站,"));
    }
}
