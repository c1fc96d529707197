/*
 * Robolectric test of the rain statistics table. It opens the screen through SummaryMenu.open,
 * taps a city's name, checks the county table that follows, and returns to the main screen.
 */
package net.synero.shzh.zxyq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import net.synero.shzh.SummaryMenu;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class ZxyqTest {

    /** The city table; tapping a city's name opens its counties, whose home button returns to the menu. */
    @Test
    public void opensTheCountiesOfACityAndGoesHome() {
        Host host = SummaryMenu.open("雨水情", "雨情统计", ZXYQActivity.class);
        // getChildCount counts laid-out row views rather than adapter items, so it reaches 2 only
        // once both rows are on screen.
        assertTrue(host.waitFor(() -> ((ListView) host.view("lvList")).getChildCount() == 2, 8000));
        assertEquals("台州市", host.text("tvadnm"));
        assertEquals("4", host.text("tvStcds"));
        ListView list = (ListView) host.view("lvList");
        View row = list.getChildAt(0);
        // Sends a raw down and up at x = 10, in the vertical middle of row 0, so the touch lands
        // on the row's left edge rather than going through the list's item click.
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so it counts as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertTrue(host.waitFor(() -> host.text("tvTitle").equals("台州市雨情统计"), 4000));
        assertTrue(host.waitFor(() -> ((ListView) host.view("lvList")).getChildCount() == 2, 8000));
        // Adapter items are JSONObject rows, and ADCD identifies the first county.
        assertEquals("331002", ((JSONObject) ((ListView) host.view("lvList")).getAdapter().getItem(0)).optString("ADCD"));
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 4000));
    }
}
