/*
 * Covers the materials modules of the resources menu: the unit list and its search, the map
 * variant's list and map bubble, and the depot map, whose markers follow the search box.
 * detailShows scans the detail rows for one key and value pair and works as a wait condition. Each
 * path ends on a detail screen that shows one expected row.
 */
package net.synero.shzh.fxwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;

import net.synero.shzh.MiscMenu;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.fxwz.map.WzActivity;
import net.synero.shzh.fxwz.map.WzDetailActivity;
import net.synero.shzh.fxwz.map.WzMapActivity;
import net.synero.shzh.gqcx.GQDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class FXWZTest {

    /**
     * Reads each adapter item as JSON with KEY and VALUE. While the adapter is null it returns
     * false, so it can sit inside waitFor.
     */
    static boolean detailShows(Host host, String key, String value) {
        ListView rows = (ListView) host.view("gq_detail_list");
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            JSONObject row = (JSONObject) rows.getAdapter().getItem(i);
            if (key.equals(row.optString("KEY")) && value.equals(row.optString("VALUE"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void searchFindsTheUnitAndRowOpensItsStock() {
        Host host = MiscMenu.open("防灾资源", "防汛物资");
        ListView list = (ListView) host.view("list");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 6000));
        host.type("gq_edit_seach", "临海");
        // Typing filters the three units down to the one that matches.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 2000));
        host.item("list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity, 4000));
        assertTrue(host.waitFor(() -> detailShows(host, "土工布", "8000平方米 (300g)"), 6000));
    }

    @Test
    public void zhongshanDrawerRowAndBubbleOpenTheUnit() {
        Host host = MiscMenu.open("防灾资源", "防汛物资地图");
        ListView list = (ListView) host.view("list");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 6000));
        // Row 1 is the second of the three units.
        host.item("list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity, 4000));
        assertTrue(host.waitFor(() -> detailShows(host, "冲锋舟", "2艘 (5.2m)"), 6000));
        host.back();
        // Taps just above the unit's map position, on its marker; the label tapped next belongs to
        // what that tap shows.
        MiscMenu.tapMap(host, "map", ((BaseBaiduMapActivity) host.current()).aMap, new LatLng(28.86, 121.14));
        host.tapText("单位:临海市防汛物资仓库");
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity, 4000));
        assertTrue(host.waitFor(() -> detailShows(host, "发电机", "12台 (5kW)"), 6000));
    }

    @Test
    public void depotMarkerOpensItsMaterialsAndRowTheDetail() {
        Host host = MiscMenu.open("防灾资源", "物资仓库");
        WzMapActivity map = (WzMapActivity) host.current();
        // Centres the map between both depots at zoom 10 so that both markers fall within the
        // screen.
        map.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.19, 121.065), 10));
        assertTrue(host.waitFor(() -> map.aMap.getMapScreenMarkers().size() == 2, 6000));
        host.type("gq_edit_seach", "石梁");
        // No wait: the marker count must drop to one straight after typing.
        assertEquals(1, map.aMap.getMapScreenMarkers().size());
        // Taps the remaining depot, which should open its materials screen.
        MiscMenu.tapMap(host, "yq_map", map.aMap, new LatLng(29.24, 121.11));
        assertTrue(host.waitFor(() -> host.current() instanceof WzActivity, 4000));
        assertEquals("石梁镇仓库", host.text("tvTitle"));
        ListView list = (ListView) host.view("gq_detail_list");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 6000));
        host.type("gq_edit_seach", "抽水");
        // Typing filters the depot's two materials down to one.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 2000));
        host.item("gq_detail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof WzDetailActivity, 4000));
        // Checked without a wait, so the spec rows must be in place as soon as the detail screen
        // opens.
        assertTrue(detailShows(host, "规格", "100m³/h"));
    }
}
