package net.synero.shzh.fxwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;

import net.synero.shzh.MiscMenu;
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
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 2000));
        host.item("list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity, 4000));
        assertTrue(host.waitFor(() -> detailShows(host, "土工布", "8000平方米 (300g)"), 6000));
    }

    @Test
    public void zhongshanDrawerRowOpensTheUnit() {
        Host host = MiscMenu.open("防灾资源", "防汛物资地图");
        ListView list = (ListView) host.view("list");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 6000));
        host.item("list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity, 4000));
        assertTrue(host.waitFor(() -> detailShows(host, "冲锋舟", "2艘 (5.2m)"), 6000));
    }

    @Test
    public void depotMarkerOpensItsMaterialsAndRowTheDetail() {
        Host host = MiscMenu.open("防灾资源", "物资仓库");
        WzMapActivity map = (WzMapActivity) host.current();
        // the user pans the map to the depots (the 2D map's camera animation does not run here)
        map.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(29.19, 121.065), 10));
        assertTrue(host.waitFor(() -> map.aMap.getMapScreenMarkers().size() == 2, 6000));
        host.type("gq_edit_seach", "石梁");
        assertEquals(1, map.aMap.getMapScreenMarkers().size());
        Point at = map.aMap.getProjection().toScreenLocation(new LatLng(29.24, 121.11));
        View mapView = host.view("yq_map");
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        assertTrue(host.waitFor(() -> host.current() instanceof WzActivity, 4000));
        assertEquals("石梁镇仓库", host.text("tvTitle"));
        ListView list = (ListView) host.view("gq_detail_list");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 6000));
        host.type("gq_edit_seach", "抽水");
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1, 2000));
        host.item("gq_detail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof WzDetailActivity, 4000));
        assertTrue(detailShows(host, "规格", "100m³/h"));
    }
}
