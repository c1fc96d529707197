/*
 * Robolectric tests of the two sluice screens, each opened through SummaryMenu.open with a menu
 * group, an item and the expected screen class. The first test checks the monitoring list and one
 * station's detail summary, chart and list after stepping back. The second checks the gate list's
 * captions and its attribute detail.
 */
package net.synero.shzh.zmjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ListView;

import net.synero.shzh.SummaryMenu;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class ZmjkTest {

    /** A reading opens the sluice's levels from 08:00: summary, chart and list; the back button shows a day from 08:00. */
    @Test
    public void opensTheSluiceLevelsAndStepsBackADay() {
        Host host = SummaryMenu.open("监测信息", "闸门监控", ZMJKActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").equals("共2个站"), 8000));
        host.item("sz_list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof ZMJKDetailActivity, 4000));
        // (?s) lets .* cross line breaks; the level needs digits, a point and exactly two
        // decimals.
        assertTrue(host.waitFor(() -> host.text("tvHeji").matches("(?s)闸上最高水位:\\d+\\.\\d\\d米 .*"), 8000));
        assertEquals("永宁闸", host.text("tvStnm"));
        assertTrue(((FrameLayout) host.view("vGraphic")).getChildAt(0) instanceof GraphicalView);
        host.click("ibBackTime");
        // Checked without waiting: the range text changes at the tap, before the list reloads.
        assertTrue(host.text("tvTimeShow").matches(".*08时 ~ .*08时"));
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_detail_list")).getAdapter().getCount() == 25, 8000));
    }

    /** Gates get their captions from the module name; a row opens the gate's attribute tree. */
    @Test
    public void listsGatesAndOpensTheirAttributes() {
        Host host = SummaryMenu.open("监测信息", "闸门信息", net.synero.shzh.zmjk.dali.ZMJKActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").equals("共2个站"), 8000));
        assertEquals("闸孔数量", host.text("sz_count"));
        assertEquals("东风闸", host.text("tvStnm"));
        host.item("sz_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.zmjk.dali.ZMJKDetailActivity, 4000));
        // Searches the whole screen dump for the attribute label, wherever the tree shows it.
        assertTrue(host.dump().contains("所在河流"));
    }
}
