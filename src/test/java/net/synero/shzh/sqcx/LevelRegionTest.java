/*
 * Covers four regional variants of the water-level list, each its own SQCXActivity class reached
 * by row from the same sub-menu. open logs in through YQCXTest.login, taps the menu, picks a row
 * and waits until the expected class shows "共5个站" in its header, so every test starts with five
 * stations loaded. cell and value read a row field by building the row view from the adapter.
 * noReadingNotRed is used by all four tests to check that the station with no reading is drawn but
 * not with the rqred icon.
 */
package net.synero.shzh.sqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.main.menu.SonMenuActivity;
import net.synero.shzh.yqcx.YQCXTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;
import stub.ShzhRunner;

/**
 * Native graphics and fixed screen qualifiers give real bitmap pixels and a fixed size for the
 * icon comparisons.
 */
@RunWith(ShzhRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LevelRegionTest {

    static Host open(int row, Class<? extends Activity> screen) {
        Host host = YQCXTest.login();
        host.tapText("区域雨水情");
        assertTrue(host.waitFor(() -> host.current() instanceof SonMenuActivity, 8000));
        host.item("lvSonMenu", row);
        // Matching with isInstance lets one helper wait for any of the four activity classes.
        assertTrue(host.waitFor(() -> screen.isInstance(host.current())
                && host.text("title_data_show").startsWith("共5个站"), 8000));
        return host;
    }

    static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static double value(ListView list, int row, int id) {
        String text = cell(list, row, id);
        // Only plain digits and dots parse: "3.50" gives 3.5, while an empty cell, a dash or a
        // negative such as "-1.2" gives NaN, which compares false.
        return text.matches("[0-9.]+") ? Double.parseDouble(text) : Double.NaN;
    }

    /** The station without any reading (西山站) is drawn, but not as over warning. */
    static void noReadingNotRed(BaseBaiduMapActivity screen) {
        int found = 0;
        for (Marker marker : screen.aMap.getMapScreenMarkers()) {
            if (((JSONObject) marker.getObject()).optString("STNM").equals("西山站")) {
                found++;
                // The icon bitmap is compared pixel by pixel with the rqred resource.
                assertFalse(marker.getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.fromResource(R.drawable.rqred).getBitmap()));
            }
        }
        // Requiring at least one match stops the check from passing when the station is absent
        // from the map.
        assertTrue(found > 0);
    }

    @Test
    public void wenruiSluicesInsideAndOutside() {
        Host host = open(4, net.synero.shzh.sqcx.wenrui.SQCXActivity.class);
        assertEquals("瑞安水闸", host.text("tvTitle"));
        ListView list = (ListView) host.view("yq_sddetail_list");
        int over = 0;
        for (int i = 0; i < 5; i++) {
            // A station counts once if either the inner or the outer level reaches its warning
            // level. For example, tvZ 4.2 against tvWrz 4.0 counts 1 even when tvZ2 is blank.
            over += value(list, i, R.id.tvZ) >= value(list, i, R.id.tvWrz) || value(list, i, R.id.tvZ2) >= value(list, i, R.id.tvWrz2) ? 1 : 0;
        }
        assertEquals("共5个站,超警" + over + "个", host.text("title_data_show"));
        BaseBaiduMapActivity screen = (BaseBaiduMapActivity) host.current();
        assertTrue(host.waitFor(() -> screen.aMap.getMapScreenMarkers().size() == 5, 8000));
        noReadingNotRed(screen);
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.wenrui.SQCXDetailActivity
                && host.text("tvHeji").startsWith("闸内最高水位:"), 8000));
        assertTrue(((FrameLayout) host.view("vGraphic")).getChildCount() > 0);
        // ibBackTime must change the day shown.
        String day = host.text("tvTimeShow");
        host.click("ibBackTime");
        assertTrue(host.waitFor(() -> !host.text("tvTimeShow").equals(day), 8000));
    }

    @Test
    public void yongdingCountsBoundaryLabelsAndBubbleDetail() {
        Host host = open(5, net.synero.shzh.sqcx.yongding.SQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(host.text("title_data_show").matches("共5个站,超警\\d个,超汛限\\d个"));
        BaseBaiduMapActivity screen = (BaseBaiduMapActivity) host.current();
        assertTrue(host.waitFor(() -> screen.aMap.getMapScreenMarkers().size() >= 5, 8000));
        noReadingNotRed(screen);
        // name labels show from zoom 12 on only
        java.util.List<Marker> markers = screen.aMap.getMapScreenMarkers();
        int shown = 0;
        for (Marker marker : markers) {
            shown += marker.isVisible() ? 1 : 0;
        }
        // Exactly five markers are visible before zooming, so any markers beyond the five stations
        // start hidden.
        assertEquals(5, shown);
        // After zooming in to 13, more than five markers must become visible.
        screen.aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.zoomTo(13));
        assertTrue(host.waitFor(() -> {
            int visible = 0;
            for (Marker marker : screen.aMap.getMapScreenMarkers()) {
                visible += marker.isVisible() ? 1 : 0;
            }
            return visible > 5;
        }, 8000));
        // the bubble passes the range too (the detail reads startTime)
        host.tapMarker(0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.yongding.SQCXDetailActivity
                && host.text("tvHeji").length() > 0, 8000));
        assertTrue(((FrameLayout) host.view("vGraphic")).getChildCount() > 0);
    }

    @Test
    public void zssListsTheTypeNameAndHandsOverToTheJiangxiDetail() {
        Host host = open(6, net.synero.shzh.sqcx.zss.SQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals("闸坝 鹿城区", cell(list, 0, R.id.tvType) + " " + cell(list, 0, R.id.tvAddvcd));
        noReadingNotRed((BaseBaiduMapActivity) host.current());
        // the row hands over to the water-level detail of sqcx/jiangxi
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity", next.getComponent().getClassName());
        // The station code is passed as the stcd extra.
        assertEquals("71200200", next.getStringExtra("stcd"));
    }

    @Test
    public void xundianTypedListAndDetailWithWarningLine() {
        Host host = open(7, net.synero.shzh.sqcx.xundian.SQCXActivity.class);
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertTrue(host.text("title_data_show").matches("共5个站,超警\\d个,超汛限\\d个"));
        // Rows 2 and 3 carry different type names in the same list.
        assertEquals("水库", cell(list, 2, R.id.tvType));
        assertEquals("潮位", cell(list, 3, R.id.tvType));
        noReadingNotRed((BaseBaiduMapActivity) host.current());
        host.item("yq_sddetail_list", 2);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.xundian.SQCXDetailActivity
                && host.text("tvHeji").length() > 0, 8000));
        assertTrue(((FrameLayout) host.view("vGraphic")).getChildCount() > 0);
    }
}
