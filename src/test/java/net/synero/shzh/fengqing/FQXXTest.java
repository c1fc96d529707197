/*
 * Walks the wind module. The station list loads four rows labelled by region. The basin radio
 * button relabels the column and reloads the rows. A row opens the station's readings, whose
 * summary comes from the newest reading, and the time window steps back. Back on the map, tapping
 * a named station's marker opens that station.
 */
package net.synero.shzh.fengqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;


import net.synero.shzh.MiscMenu;
import net.synero.shzh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class FQXXTest {

    @Test
    public void sortRadioRequeriesAndRowOpensWindReadingsWithSummary() {
        Host host = MiscMenu.open("防汛信息", "风情信息");
        ListView list = (ListView) host.view("yq_sddetail_list");
        // The row count is part of the condition, so the wait passes only after the data has
        // filled the adapter.
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 6000));
        assertEquals("行政区", host.text("tvAddvcd"));
        host.click("rbBsnm");
        assertTrue(host.waitFor(() -> "流域".equals(host.text("tvAddvcd")), 6000));
        // getView builds a new row view for position 0 instead of reading a drawn child, so the
        // check does not depend on layout.
        TextView firstBasin = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvAddvcd);
        assertEquals("椒江", firstBasin.getText().toString());
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof FQXXDetailActivity, 4000));
        assertEquals("大陈岛", host.text("tvStnm"));
        ListView readings = (ListView) host.view("yq_detail_list");
        assertTrue(host.waitFor(() -> readings.getAdapter() != null && readings.getAdapter().getCount() > 0, 6000));
        JSONObject newest = (JSONObject) readings.getAdapter().getItem(0);
        // The summary must start with the newest reading's speed at two decimals; for example 5.3
        // gives 5.30.
        assertTrue(host.text("tvHeji").startsWith(String.format("当前风速:%.2f", newest.optDouble("WNDV"))));
        String window = host.text("tvTimeShow");
        host.click("ibBackTime");
        assertNotEquals(window, host.text("tvTimeShow"));
        host.back();
        // Each marker carries its station's JSON; the loop walks the markers until STNM matches
        // and throws IndexOutOfBounds if none does.
        java.util.List<com.amap.api.maps2d.model.Marker> markers = ((FQXXActivity) host.current()).aMap.getMapScreenMarkers();
        int index = 0;
        while (!"洪家".equals(((JSONObject) markers.get(index).getObject()).optString("STNM"))) {
            index++;
        }
        host.tapMarker(index); // its icon, drawn above its bottom-centre anchor
        assertTrue(host.waitFor(() -> host.current() instanceof FQXXDetailActivity, 4000));
        assertEquals("洪家", host.text("tvStnm"));
    }
}
