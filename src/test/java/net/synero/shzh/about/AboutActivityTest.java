/*
 * Opens the about module through the core menu and checks its product grid, the version text, the
 * stored about info, a product picture saved in the image folder, and the intent that a tap on a
 * grid cell sends out of the app.
 */
package net.synero.shzh.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.io.File;

import net.synero.shzh.CoreMenu;
import net.synero.shzh.common.ShzhCommon;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheProductsAndOpensTheirLinks() {
        Host host = CoreMenu.open("系统管理", "关于");
        ViewGroup grid = (ViewGroup) host.view("gvProduct");
        // The grid fills only once the product list has loaded, so this wait must come before any
        // cell is read or clicked.
        assertTrue(host.waitFor(() -> grid.getChildCount() == 3, 8000));
        assertEquals("山洪灾害防御系统 版本 2.2", host.text("tvDesc"));
        assertEquals("2026-12-01", ShzhCommon.getAboutInfo(host.current()).optString("UPDATE"));
        assertTrue(new File(ShzhCommon.getNetImageDir(host.current()), "sqjc.png").isFile());
        grid.getChildAt(1).performClick();
        host.settle(50);
        assertEquals("http://www.example.com/products/sqjc", host.outside.peek().getDataString());
    }
}
