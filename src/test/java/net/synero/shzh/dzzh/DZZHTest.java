/*
 * Two list-to-detail checks for the disaster-point modules in the resources menu. In the plain
 * list, a row opens the detail screen with its code, type and a figure. In the table variant, only
 * records at some times are listed, and a tap opens a detail activity of the same name from
 * another package.
 */
package net.synero.shzh.dzzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.synero.shzh.MiscMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class DZZHTest {

    @Test
    public void rowOpensTheDisasterDetail() {
        Host host = MiscMenu.open("防灾资源", "地质灾害");
        assertTrue(host.waitFor(() -> host.dump().contains("括苍镇崩塌"), 4000));
        host.tapText("石梁镇泥石流");
        assertTrue(host.waitFor(() -> host.current() instanceof DZZHDetailActivity, 4000));
        assertEquals("DZ2026002", host.text("textView2"));
        assertEquals("泥石流", host.text("textView12"));
        assertEquals("120", host.text("textView24"));
    }

    @Test
    public void tiantaiTableListsTiantaiAndOpensItsDetail() {
        Host host = MiscMenu.open("防灾资源", "地质灾害(天台)");
        assertTrue(host.waitFor(() -> host.dump().contains("2026-07-02 16:45"), 4000));
        // The record at the later time must stay out of this table even after the first record has
        // appeared.
        assertFalse(host.dump().contains("2026-08-09 11:05"));
        host.tapText("2026-07-02 16:45");
        // Fully qualified because this detail class shares its simple name with the one imported
        // from this package.
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.dz.tiantai.DZZHDetailActivity, 4000));
        assertEquals("石梁镇泥石流", host.text("textView4"));
    }
}
