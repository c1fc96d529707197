/*
 * Checks the station list, the time panel and the picture screen of the video module opened by
 * MiscMenu. Each row's background is compared with the drawable chosen from that station's own Z
 * and WRZ. The time window is then moved to midnight, and the picture screen must show a first
 * image, then a different one after the snapshot type is picked.
 */
package net.synero.shzh.sptx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import net.synero.shzh.MiscMenu;
import net.synero.shzh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SPTXTest {

    @Test
    public void stationsMarkedTimePanelAndSnapshotTypes() {
        Host host = MiscMenu.open("防汛信息", "视频图像");
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 6000));
        for (int i = 0; i < 3; i++) {
            JSONObject station = (JSONObject) list.getAdapter().getItem(i);
            // With Z at or above WRZ the row uses the warning drawable. A missing field makes
            // optDouble return NaN, so the comparison is false and the plain drawable is expected.
            int marked = station.optDouble("Z") >= station.optDouble("WRZ") ? R.drawable.table_row_wrz_change : R.drawable.table_row_change;
            assertEquals(marked, shadowOf(list.getAdapter().getView(i, null, list).getBackground()).getCreatedFromResId());
        }
        String window = host.text("yq_time_show");
        host.click("ibSetting");
        assertEquals(View.VISIBLE, host.view("rlTime").getVisibility());
        // The first 11 characters keep the date and its trailing space, and the time is replaced
        // with 00:00, the form the window text is later matched against.
        host.type("editBegin", host.text("editBegin").substring(0, 11) + "00:00");
        host.click("time_set_wc_btn");
        assertNotEquals(window, host.text("yq_time_show"));
        assertTrue(host.text("yq_time_show").matches(".* 00:00 ~ .*"));
        host.item("yq_sddetail_list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof SPTXPicActivity, 4000));
        assertEquals("三茅溪平桥", host.text("tvTitle"));
        ImageView image = (ImageView) host.view("img_view");
        // The date text must end with "(6/6)" as well as an image being set.
        assertTrue(host.waitFor(() -> image.getDrawable() != null && host.text("date").endsWith("(6/6)"), 8000));
        Drawable first = image.getDrawable();
        host.click("ibSetting");
        host.dialog("视频截图");
        // The drawables are compared by reference, so any new Drawable object counts as a change.
        assertTrue(host.waitFor(() -> image.getDrawable() != first, 8000));
    }
}
