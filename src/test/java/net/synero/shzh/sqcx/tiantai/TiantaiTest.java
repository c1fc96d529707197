/*
 * Checks the '区域水情二' entry at sub-menu position 10: its list of three stations, a tap on the first
 * map marker opening the detail screen and returning, and that two zooms past the label threshold
 * leave one bubble per station rather than two sets. It ends by opening the first row's detail and
 * stepping one period back, expecting 25 hourly rows.
 */
package net.synero.shzh.sqcx.tiantai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class TiantaiTest {
    private final Host host = new Host();

    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        // Returns -1 when the list view or its adapter is absent, so a wait for a count cannot
        // pass on a screen without that list.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void bubblesAboveShowScaleAreDrawnOnceAndDetailSteps() {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("区域水情二");
        host.item("lvSonMenu", 10);
        // Screen type and row count are waited on together, since the list fills after the
        // activity appears.
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXActivity && rows("yq_sddetail_list") == 3, 8000));
        assertTrue(host.text("title_data_show"), host.text("title_data_show").startsWith("共3个站"));
        // before any reservoir is chosen the map shows every station
        host.tapMarker(0);
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXDetailActivity, 8000));
        host.back();
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXActivity, 8000));
        SQCXActivity screen = (SQCXActivity) host.current();
        // two camera moves above SHOWSCALE (13): one set of name/level bubbles, not two
        screen.aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        host.settle(500);
        screen.aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        host.settle(500);
        // screen.bubbles is read directly: three stations give three bubbles, so the second camera
        // move must not add a duplicate set.
        assertEquals(3, screen.bubbles.size());
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXDetailActivity && rows("yq_detail_list") > 0, 8000));
        host.click("ibBackTime");
        assertTrue(host.waitFor(() -> rows("yq_detail_list") == 25, 8000));
    }
}
