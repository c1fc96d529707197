package net.synero.shzh.common.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import net.synero.shzh.CoreMenu;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.wxyt.WXYTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class PicturePlaybackTest {

    @Test
    public void playsTheSeriesAndSwitchesTheType() {
        Host host = CoreMenu.open("网页与图片", "天气图");
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(6/6)")
                && ((ImageView) host.view("img_view")).getDrawable() instanceof BitmapDrawable, 8000));
        host.click("previous");
        assertTrue(host.text("date").endsWith("(5/6)"));
        host.click("next");
        host.click("next");
        assertTrue(host.text("date").endsWith("(1/6)"));
        host.click("play");
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(3/6)"), 4000));
        host.click("play");
        assertEquals(6, new File(ShzhCommon.getNetImageDir(host.current()), "yztqt").list().length - 1);

        host.back();
        CoreMenu.tap(host, "卫星云图");
        assertTrue(host.current() instanceof WXYTActivity);
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(5/5)"), 8000));
        host.click("ibSetting");
        assertNotNull(host.dialogView());
        host.item("lvListType", 1);
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(4/4)"), 8000));
    }
}
