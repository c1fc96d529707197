/*
 * Walks the region tree of the economy module: two levels down, one back, a search filter, then a
 * row's detail, and the settings button back to the sub-menu. names reads the ADNM field of each
 * adapter item and returns an empty list while the adapter is null, so waitFor conditions can poll
 * it.
 */
package net.synero.shzh.shjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.MiscMenu;
import net.synero.shzh.R;
import net.synero.shzh.gqcx.GQDetailActivity;
import net.synero.shzh.main.menu.SonMenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SHJJTest {

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The null check sits in the loop condition, so a missing adapter gives an empty list
        // instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("ADNM"));
        }
        return names;
    }

    @Test
    public void drillsDownUpSearchesAndShowsDetail() {
        Host host = MiscMenu.open("防汛信息", "社会经济");
        ListView list = (ListView) host.view("list");
        assertTrue(host.waitFor(() -> names(list).equals(List.of("天台县", "临海市")), 6000));
        // Tapping a row descends one level and replaces the contents of the same ListView.
        host.item("list", 0);
        assertEquals(List.of("平桥镇", "石梁镇"), names(list));
        host.item("list", 0);
        assertEquals(List.of("张思村", "平桥村"), names(list));
        // ibBack goes up one level instead of leaving the screen.
        host.click("ibBack");
        assertEquals(List.of("平桥镇", "石梁镇"), names(list));
        host.type("gq_edit_seach", "大同");
        assertTrue(host.waitFor(() -> names(list).equals(List.of("大同村")), 2000));
        // Settling lets the filtered list lay out its children, which getChildAt needs.
        host.settle(200);
        View row = list.getChildAt(0);
        // The row's btnDetail opens the detail screen, while tapping the row itself descends.
        row.findViewById(R.id.btnDetail).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity, 4000));
        ListView detail = (ListView) host.view("gq_detail_list");
        assertTrue(host.waitFor(() -> detail.getAdapter() != null && detail.getAdapter().getCount() == 6, 6000));
        assertEquals("0.18", ((JSONObject) detail.getAdapter().getItem(2)).optString("VALUE"));
        host.back();
        // Back on the list, ibSetting is shown and leads to the sub-menu.
        assertEquals(View.VISIBLE, host.view("ibSetting").getVisibility());
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof SonMenuActivity, 2000));
    }
}
