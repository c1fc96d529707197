/*
 * Walks the warning and response screens. They share one list id, yj_detail_list, and one
 * ibSetting button whose label and target depend on how the detail screen was reached. From a
 * warning's detail, ibSetting leads to its responses. From a response's detail it leads back to
 * the warnings, and when the response list came from the menu it leads home.
 */
package net.synero.shzh.warn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import net.synero.shzh.SummaryMenu;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class WarnTest {

    /**
     * Waits for `count` rows but returns the adapter's actual count, so assertEquals reports the
     * number reached instead of a bare false. It throws if no adapter was ever set.
     */
    static int rows(Host host, int count) {
        host.waitFor(() -> ((ListView) host.view("yj_detail_list")).getAdapter() != null
                && ((ListView) host.view("yj_detail_list")).getAdapter().getCount() == count, 8000);
        return ((ListView) host.view("yj_detail_list")).getAdapter().getCount();
    }

    /** Warnings searched by region; a warning's details, its responses, and from a response back to the warnings. */
    @Test
    public void opensAWarningAndItsResponses() {
        Host host = SummaryMenu.open("预报预警", "预警信息", YJXXActivity.class);
        assertEquals(3, rows(host, 3));
        // Searching by region narrows the three warnings to one.
        host.type("gq_edit_seach", "黄岩");
        assertEquals(1, rows(host, 1));
        host.item("yj_detail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof YJDetailActivity, 4000));
        // The detail screen reuses the list id, so here rows counts the detail's four rows.
        assertEquals(4, rows(host, 4));
        assertEquals("黄岩区", host.text("tvYjName"));
        assertEquals("预警响应", host.text("ibSetting"));
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof XYXXActivity, 4000));
        assertEquals(2, rows(host, 2));
        assertEquals("响应信息", host.text("tvTitle"));
        // Row 1 of the responses opens a detail reached from a response, which changes the
        // ibSetting label checked next.
        host.item("yj_detail_list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof YJDetailActivity, 4000));
        assertEquals("预警发布", host.text("ibSetting"));
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof YJXXActivity, 4000));
    }

    /** A warning without responses says so and offers a retry. */
    @Test
    public void saysWhenAWarningHasNoResponses() {
        Host host = SummaryMenu.open("预报预警", "预警信息", YJXXActivity.class);
        assertEquals(3, rows(host, 3));
        host.item("yj_detail_list", 2);
        assertTrue(host.waitFor(() -> host.current() instanceof YJDetailActivity, 4000));
        host.click("ibSetting");
        // The no-data dialog opens over the response screen, so the screen and the dialog are
        // awaited together.
        assertTrue(host.waitFor(() -> host.current() instanceof XYXXActivity && host.dialogView() != null, 8000));
        assertTrue(host.dump().contains("暂无数据"));
    }

    /** All responses, searched by region; a response's detail, and home back to the menu. */
    @Test
    public void searchesResponsesAndOpensOne() {
        Host host = SummaryMenu.open("预报预警", "预警响应", XYXXActivity.class);
        assertEquals(3, rows(host, 3));
        host.type("gq_edit_seach", "长潭");
        assertEquals(1, rows(host, 1));
        host.item("yj_detail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof YJDetailActivity, 4000));
        assertEquals(4, rows(host, 4));
        assertEquals("长潭镇", host.text("tvYjName"));
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 4000));
    }
}
