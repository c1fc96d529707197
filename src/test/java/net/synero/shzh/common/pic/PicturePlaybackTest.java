/*
 * Drives the picture player from the core menu. It waits for a six-picture series to show its last
 * picture, steps back and forward across the wrap from last to first, plays, and counts the cached
 * pictures. It then pinch-zooms the image, goes back to open another picture module, and switches
 * its picture type from the settings dialog. The helpers read the image matrix's scale and build
 * one- or two-pointer touch events.
 */
package net.synero.shzh.common.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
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
        // The counter and the decoded bitmap are both awaited, since the text can update before
        // the picture arrives.
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(6/6)")
                && ((ImageView) host.view("img_view")).getDrawable() instanceof BitmapDrawable, 8000));
        // From 6/6, previous gives 5/6, next gives 6/6, and a second next wraps round to 1/6.
        host.click("previous");
        assertTrue(host.text("date").endsWith("(5/6)"));
        host.click("next");
        host.click("next");
        assertTrue(host.text("date").endsWith("(1/6)"));
        host.click("play");
        // Playing from picture 1 must reach picture 3 within four seconds.
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(3/6)"), 4000));
        host.click("play");
        // The series folder holds the six pictures plus one more entry, hence the minus one.
        assertEquals(6, new File(ShzhCommon.getNetImageDir(host.current()), "yztqt").list().length - 1);

        // Spreading two fingers to twice their distance doubles the picture's scale.
        ImageView image = (ImageView) host.view("img_view");
        float fitted = scale(image);
        assertTrue(fitted > 0);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // The second finger's index 1 is shifted into the action's pointer-index bits; the fingers
        // sit at x 100 and 140, 40 apart.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 140));
        // Moving to 80 and 160 makes the gap 80, twice the first 40, so the scale should go from
        // fitted to twice fitted.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 160));
        assertEquals(2 * fitted, scale(image), 0.001f);

        host.back();
        CoreMenu.tap(host, "卫星云图");
        assertTrue(host.current() instanceof WXYTActivity);
        // The other module's series has five pictures and, like the first, opens on its last one.
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(5/5)"), 8000));
        host.click("ibSetting");
        assertNotNull(host.dialogView());
        // The second type in the settings list has a four-picture series, so the counter must
        // change to 4/4.
        host.item("lvListType", 1);
        assertTrue(host.waitFor(() -> host.text("date").endsWith("(4/4)"), 8000));
    }

    /**
     * The image matrix's nine values run row by row; MSCALE_X is the horizontal scale.
     */
    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** A touch of one finger, or of two fingers at the same height, at the x positions given. */
    private static MotionEvent touch(int action, float... xs) {
        // Each finger's id is its index in xs, and every finger sits at y 100.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Down and event times are zero, precision is 1 on both axes, and the meta state, buttons,
        // device, edge flags, source and flags are all zero.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
