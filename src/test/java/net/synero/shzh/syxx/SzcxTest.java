/*
 * Checks the water-quality query: the header counts two stations, the expandable list has two
 * groups with three readings under the first, and after the end time is moved to 08:00 yesterday
 * the first reading's text must contain that day and hour. The child item is matched through its
 * toString, so its string form must include the reading time in MM-dd 08:00 form.
 */
package net.synero.shzh.syxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.synero.shzh.SummaryMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SzcxTest {

    /** Stations in the drawer list with their readings at the end time; the time panel reloads another hour. */
    @Test
    public void listsReadingsAndReloadsAnotherHour() {
        Host host = SummaryMenu.open("监测信息", "水质查询", SZCXActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").equals("共2个站"), 8000));
        ExpandableListView list = (ExpandableListView) host.view("sz_list");
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        host.click("ibSetting");
        host.type("editEnd", new SimpleDateFormat("yyyy-MM-dd 08:00").format(yesterday.getTime()));
        host.click("time_set_wc_btn");
        String time = new SimpleDateFormat("MM-dd 08:00").format(yesterday.getTime());
        assertTrue(host.waitFor(() -> list.getExpandableListAdapter().getChild(0, 0).toString().contains(time), 8000));
    }
}
