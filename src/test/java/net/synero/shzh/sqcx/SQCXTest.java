/*
 * Checks the main water-level screen after a full login: header counts, list cells, map markers
 * and their colours, the time panel, the detail chart with day stepping, and the area outline with
 * the camera. open is the shared entry and waits until the header starts with "共", so every test
 * begins with the list loaded. pixels draws a view into a fresh ARGB bitmap and counts pixels of
 * one exact colour; the chart lines and the outline are found this way, relying on the NATIVE
 * graphics mode set on the class. Marker colour is checked by comparing icon bitmaps with the
 * rqred drawable.
 */
package net.synero.shzh.sqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SQCXTest {

    private Host open() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("实时水情");
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXActivity
                && host.text("title_data_show").startsWith("共"), 8000));
        return host;
    }

    /** The pixels of a view drawn in exactly that colour. */
    private static int pixels(View view, int color) {
        // The view must already have a non-zero size, because createBitmap throws on a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The match is exact, alpha included, and Color.rgb sets alpha to 255, so blended
                // edge pixels are not counted.
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsStationsOnMapAndListAtTheNextFullHour() {
        Host host = open();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        // The expected time is one hour ahead with minutes fixed at 00: at 14:37 it is today's
        // 15:00, and at 23:37 Calendar rolls it to 00:00 of the next day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:00").format(next.getTime()), host.text("yq_time_show"));
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(5, list.getAdapter().getCount());
        // 青溪站 (river) is over its warning level in the afternoon only; 南渠闸 (sluice) always is
        int warnings = Double.parseDouble(cell(list, 0, R.id.tvZ)) >= 5 ? 2 : 1;
        assertEquals("共5个站,超警" + warnings + "个,超汛限0个", host.text("title_data_show"));
        assertEquals("南渠闸 闸坝 3.50", cell(list, 2, R.id.tvStnm) + " " + cell(list, 2, R.id.tvType) + " " + cell(list, 2, R.id.tvWrz));
        List<Marker> markers = ((SQCXActivity) host.current()).aMap.getMapScreenMarkers();
        assertEquals(5, markers.size());
        Bitmap red = BitmapDescriptorFactory.fromResource(R.drawable.rqred).getBitmap();
        for (Marker marker : markers) {
            String name = ((JSONObject) marker.getObject()).optString("STNM");
            boolean isRed = marker.getIcons().get(0).getBitmap().sameAs(red);
            // Because && binds tighter than ||, a marker should be red for 南渠闸, or for 青溪站 when
            // two warnings are counted. The name is the failure message.
            assertEquals(name, name.equals("南渠闸") || name.equals("青溪站") && warnings == 2, isRed);
        }
    }

    @Test
    public void timePanelReloadsForTheChosenEndTime() {
        Host host = open();
        host.click("ibSetting");
        assertEquals(View.VISIBLE, host.view("rlTime").getVisibility());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Yesterday at 03:00.
        String time = new SimpleDateFormat("yyyy-MM-dd 03:00").format(day.getTime());
        host.type("editEnd", time);
        // Typing into editEnd brings up a picker dialog that has an hour field.
        assertNotNull(host.dialogView().findViewById(R.id.hour));
        host.click("time_set_wc_btn");
        assertTrue(host.waitFor(() -> host.text("yq_time_show").equals(time), 8000));
        assertEquals(View.GONE, host.view("rlTime").getVisibility());
        assertTrue(host.waitFor(() -> host.text("title_data_show").equals("共5个站,超警1个,超汛限0个"), 8000));
        assertEquals("4.00", cell((ListView) host.view("yq_sddetail_list"), 0, R.id.tvZ));
        // 白沙站 has no reading at 03:00: its marker is not red
        Marker baisha = ((SQCXActivity) host.current()).aMap.getMapScreenMarkers().get(3);
        assertEquals("白沙站", ((JSONObject) baisha.getObject()).optString("STNM"));
        assertFalse(baisha.getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.fromResource(R.drawable.rqred).getBitmap()));
    }

    @Test
    public void markerBubbleOpensTheDetailWithChart() throws Exception {
        Host host = open();
        // The third marker, 南渠闸.
        host.tapMarker(2);
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXDetailActivity
                && host.text("tvHeji").startsWith("当前水位:"), 8000));
        assertEquals("南渠闸", host.text("tvStnm"));
        assertTrue(host.text("tvHeji").contains("最高水位:") && host.text("tvHeji").contains("最低水位:"));
        ListView rows = (ListView) host.view("yq_detail_list");
        assertTrue(rows.getAdapter().getCount() > 5);
        View chart = host.view("vGraphic");
        // The warning-line colour and the blue level line must each cover more than 50 pixels of
        // the chart.
        assertTrue("warning line", pixels(chart, Color.rgb(0xf0, 0x19, 0x19)) > 50);
        assertTrue("level line", pixels(chart, Color.rgb(0, 0, 255)) > 50);
        host.shot("target/sqcx-detail.png");
    }

    @Test
    public void detailStepsDaysAndGoesHome() {
        Host host = open();
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXDetailActivity
                && ((ListView) host.view("yq_detail_list")).getAdapter() != null, 8000));
        assertEquals("青溪站", host.text("tvStnm"));
        ListView rows = (ListView) host.view("yq_detail_list");
        host.click("ibBackTime");
        // One step back gives 25 rows: hourly readings from 08:00 to 08:00 the next day, both ends
        // included.
        assertTrue(host.waitFor(() -> rows.getAdapter().getCount() == 25, 8000));
        String first = cell(rows, 0, R.id.tvTm);
        assertTrue(first, first.endsWith("08时00分") && cell(rows, 24, R.id.tvTm).endsWith("08时00分"));
        // In "2026年12月01日08时00分", substring(5, 11) gives "12月01日", and substrings (0, 4), (5, 7)
        // and (8, 10) give the year, month and day used below.
        assertEquals(first.substring(5, 11), host.text("tvTimeShow"));
        host.click("ibBackTime");
        Calendar day = Calendar.getInstance();
        // Calendar months start at zero, hence the minus one; only the date fields are set, and
        // the format fixes the time at 08时00分.
        day.set(Integer.parseInt(first.substring(0, 4)), Integer.parseInt(first.substring(5, 7)) - 1, Integer.parseInt(first.substring(8, 10)));
        day.add(Calendar.DATE, -1);
        String before = new SimpleDateFormat("yyyy年MM月dd日08时00分").format(day.getTime());
        assertTrue(host.waitFor(() -> cell(rows, 0, R.id.tvTm).equals(before), 8000));
        host.click("ibSetting");
        // On the detail screen ibSetting leads back to MainActivity.
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 4000));
    }

    @Test
    public void drawsTheAreaOutlineAndFitsTheCamera() {
        Host host = open();
        // the first opening has the outline downloaded; the next one draws it
        host.back();
        host.tapText("实时水情");
        assertTrue(host.waitFor(() -> host.current() instanceof SQCXActivity
                && host.text("title_data_show").startsWith("共"), 8000));
        SQCXActivity activity = (SQCXActivity) host.current();
        // The outline colour must cover more than 100 pixels of the map view.
        assertTrue(host.waitFor(() -> pixels(host.view("yq_map"), Color.rgb(129, 2, 128)) > 100, 4000));
        CameraPosition camera = activity.aMap.getCameraPosition();
        // The camera must be zoomed past 11 and centred within 0.01 degree of 30.3, 120.2; its
        // text is the failure message.
        assertTrue(camera.toString(), camera.zoom > 11 && Math.abs(camera.target.latitude - 30.3) < 0.01
                && Math.abs(camera.target.longitude - 120.2) < 0.01);
    }
}
