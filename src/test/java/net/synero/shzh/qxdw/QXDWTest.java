/*
 * Opens the rescue-team list through MiscMenu, waits for a known team, taps another one and checks
 * the detail screen's title and its label/value fields.
 */
package net.synero.shzh.qxdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.synero.shzh.MiscMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class QXDWTest {

    @Test
    public void rowOpensTheTeamWithItsFields() {
        Host host = MiscMenu.open("防灾资源", "抢险队伍");
        assertTrue(host.waitFor(() -> host.dump().contains("临海市水利抢险队"), 4000));
        host.tapText("平桥镇抢险分队");
        assertTrue(host.waitFor(() -> host.current() instanceof QXDWDetailActivity, 4000));
        assertEquals("抢险队伍", host.text("tvTitle"));
        assertEquals("平桥镇抢险分队", host.text("title"));
        // The detail uses numbered TextView ids: textView15 holds the label and textView16 its
        // value.
        assertEquals("编制人数", host.text("textView15"));
        assertEquals("30", host.text("textView16"));
        assertEquals("许明", host.text("textView26"));
    }
}
