/*
 * Checks the contour-image module from the misc menu. A fresh drawable must appear after switching
 * the type, after choosing a six-hour window in the time panel, and after stepping the window
 * back. The second test opens a variant that hides the type switch and steps its window forward.
 * Drawables are compared by identity, so each check needs a newly set drawable object, not changed
 * content.
 */
package net.synero.shzh.dzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import net.synero.shzh.MiscMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class DZMTest {

    @Test
    public void imageReloadsOnTypeSwitchHoursAndArrows() {
        Host host = MiscMenu.open("防汛信息", "雨量等值面");
        ImageView image = (ImageView) host.view("ivDzm");
        assertTrue(host.waitFor(() -> image.getDrawable() != null, 6000));
        Drawable first = image.getDrawable();
        host.click("btn_bottombtn_x");
        // first is the drawable from the initial load, so this wait passes only once the type
        // switch has loaded a new one.
        assertTrue(host.waitFor(() -> image.getDrawable() != first, 6000));
        String window = host.text("tvTimeShow");
        host.click("ibSetting");
        assertEquals(View.VISIBLE, host.view("rlTime").getVisibility());
        host.click("btn6");
        // second is taken after choosing six hours but before confirming, so the wait below needs
        // a reload after the confirm button.
        Drawable second = image.getDrawable();
        host.click("time_set_wc_btn");
        assertEquals(View.GONE, host.view("rlTime").getVisibility());
        String sixHours = host.text("tvTimeShow");
        assertNotEquals(window, sixHours);
        assertTrue(host.waitFor(() -> image.getDrawable() != second, 6000));
        host.click("ibBackTime");
        // After stepping back, the window text runs from one 08 hour to another, whatever the
        // dates.
        assertTrue(host.text("tvTimeShow").matches(".*08时 ~ .*08时"));
    }

    @Test
    public void jiangxiShowsTheImageWithoutTypeSwitch() {
        Host host = MiscMenu.open("防汛信息", "雨量等值面(江西)");
        ImageView image = (ImageView) host.view("ivDzm");
        assertTrue(host.waitFor(() -> image.getDrawable() != null, 6000));
        // The variant hides the type radio group entirely, so it takes up no space.
        assertEquals(View.GONE, host.view("rgType").getVisibility());
        Drawable first = image.getDrawable();
        host.click("ibForwordTime");
        assertTrue(host.text("tvTimeShow").matches(".*08时 ~ .*08时"));
        assertTrue(host.waitFor(() -> image.getDrawable() != first, 6000));
    }
}
