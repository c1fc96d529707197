/*
 * Robolectric tests of the real-time rainfall screen. Each test logs in through login(), opens the
 * screen from the main menu, and checks the station list, the title summary, the map markers, the
 * statistics tab and the hourly detail screen. Expected values come from the list's own rows, read
 * through cell, drp and sumOfRows, so the checks follow whatever data the list holds rather than
 * fixed numbers. Every wait goes through Host.waitFor with a timeout, because loads finish after
 * the taps that start them.
 */
package net.synero.shzh.yqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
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
public class YQCXTest {

    /**
     * Launches the login screen, types the test account and taps login, then fails unless the main
     * screen appears within 8 s; the returned Host drives every later step.
     */
    public static Host login() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        return host;
    }

    static String cell(ListView list, int row, int id) {
        // Builds the row view afresh through the adapter with no recycled view, so rows off screen
        // can be read too; an id that is absent from the row ends in a NullPointerException.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    static double drp(ListView list, int row) {
        // Parses the rain column of one row; a blank or non-numeric cell throws
        // NumberFormatException.
        return Double.parseDouble(cell(list, row, R.id.tvDrp));
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Adds the rain of every row the adapter holds; an empty list gives 0.
     */
    static double sumOfRows(ListView list) {
        double sum = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sum += drp(list, i);
        }
        return sum;
    }

    @Test
    public void ssyqMapListStatisticsAndDetail() {
        Host host = login();
        host.tapText("实时雨情");
        assertTrue(host.waitFor(() -> host.current() instanceof YQCXActivity
                && host.text("title_data_show").startsWith("最大雨量"), 8000));
        YQCXActivity screen = (YQCXActivity) host.current();
        Calendar now = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        // The default range starts at 08:00 today, or yesterday before noon: at 10:30 on the 5th
        // it starts on the 4th at 08:00, and at 14:00 it starts on the 5th at 08:00.
        begin.add(Calendar.DATE, now.get(Calendar.HOUR_OF_DAY) < 12 ? -1 : 0);
        // The end is the next whole hour: at 10:30 the range ends at 11:00.
        now.add(Calendar.HOUR_OF_DAY, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 08:00").format(begin.getTime()) + " ~ "
                + new SimpleDateFormat("yyyy-MM-dd HH:00").format(now.getTime()), host.text("yq_time_show"));
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(5, list.getAdapter().getCount());
        // 龙泉碧龙 has the most rain; the title names it and the average of all five
        assertEquals(String.format("最大雨量:临安区龙泉碧龙 %.1f毫米 平均雨量:%.1f毫米", drp(list, 0), sumOfRows(list) / 5),
                host.text("title_data_show"));
        // the 3 h button and OK reload the last three hours
        host.click("ibSetting");
        host.click("btn3");
        host.click("time_set_wc_btn");
        // Recomputed after the taps so the three-hour window ends at the next whole hour: at 10:30
        // the end is 11:30, shown as 11:00, and the start 08:30 is shown as 08:00.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR_OF_DAY, 1);
        Calendar start = (Calendar) end.clone();
        start.add(Calendar.HOUR_OF_DAY, -3);
        String range = new SimpleDateFormat("yyyy-MM-dd HH:00").format(start.getTime()) + " ~ "
                + new SimpleDateFormat("yyyy-MM-dd HH:00").format(end.getTime());
        assertTrue(host.waitFor(() -> host.text("yq_time_show").equals(range), 8000));
        // the map now shows the area outline at zoom 12+: five stations coloured by band and the
        // labels the layer gives for that zoom (all five)
        assertTrue(host.waitFor(() -> screen.aMap.getMapScreenMarkers().size() == 10, 8000));
        // Reference bitmap of the no-rain icon; Bitmap.sameAs compares size and pixels.
        android.graphics.Bitmap dry = BitmapDescriptorFactory.fromResource(R.drawable.yq_0).getBitmap();
        int dryMarkers = 0, dryRows = 0;
        // Counts every marker on screen, labels included, so the equality with dryRows holds only
        // while no label uses the no-rain icon.
        for (Marker marker : screen.aMap.getMapScreenMarkers()) {
            dryMarkers += marker.getIcons().get(0).getBitmap().sameAs(dry) ? 1 : 0;
        }
        for (int i = 0; i < 5; i++) {
            // Exact comparison with 0 matches only rows whose text parses to zero, such as 0 or
            // 0.0.
            dryRows += drp(list, i) == 0 ? 1 : 0;
        }
        assertEquals(dryRows, dryMarkers);
        // the search box filters list and map
        host.type("etSearch", "双溪");
        // The filter acts on list and map together; both must reach one entry within the same
        // wait.
        assertTrue(host.waitFor(() -> list.getAdapter().getCount() == 1 && screen.aMap.getMapScreenMarkers().size() == 1, 8000));
        // Clears the filter before the statistics below index rows 0 to 4.
        host.type("etSearch", "");
        // statistics tab: max, min (first of equals, "等" when shared) and the average without the
        // four named Longquan stations (one here)
        int max = 0, min = 0, maxes = 0, mins = 0;
        // Strict comparisons keep the first index among equal values: rain 3, 7, 7 gives max 1,
        // and min stays 0 while row 0 is lowest.
        for (int i = 0; i < 5; i++) {
            max = drp(list, i) > drp(list, max) ? i : max;
            min = drp(list, i) < drp(list, min) ? i : min;
        }
        // Counts the rows tied with each extreme; more than one adds the 等 suffix in the expected
        // text.
        for (int i = 0; i < 5; i++) {
            maxes += drp(list, i) == drp(list, max) ? 1 : 0;
            mins += drp(list, i) == drp(list, min) ? 1 : 0;
        }
        host.click("rbYltj");
        assertEquals(View.VISIBLE, host.view("elYltj").getVisibility());
        assertEquals(View.GONE, host.view("yq_sddetail_list").getVisibility());
        // When the largest rain is 0 the summary is one fixed text. Otherwise the average drops
        // row 0 and divides by the other four: rows 12, 4, 2, 1, 1 give (20 - 12) / 4 = 2.0.
        assertEquals(drp(list, max) == 0 ? "各站均无降雨" : String.format("最大:%s%s 最小:%s%s 平均:%.1f毫米",
                cell(list, max, R.id.tvStnm), maxes > 1 ? "等" : "", cell(list, min, R.id.tvStnm), mins > 1 ? "等" : "",
                (sumOfRows(list) - drp(list, 0)) / 4), host.text("tvYltj"));
        // Expects six groups, some of which may be empty, as the next test shows by skipping them.
        assertEquals(6, ((ExpandableListView) host.view("elYltj")).getExpandableListAdapter().getGroupCount());
        // a row opens the hourly detail whose total is the row's rain
        host.click("rbList");
        // Read before the tap, so the expected detail title uses the row's own text rather than a
        // re-parsed number.
        String rain = cell(list, 1, R.id.tvDrp);
        host.item("yq_sddetail_list", 1);
        assertTrue(host.waitFor(() -> host.current() instanceof YQCXDetailActivity
                && host.text("tvStnm").equals("双溪口累计雨量:" + rain + "毫米"), 8000));
        // The chart is added into vGraphic, so an empty frame means no chart was drawn.
        assertTrue(((android.widget.FrameLayout) host.view("vGraphic")).getChildCount() > 0);
        // Kept so the wait below can tell when an earlier range has replaced it.
        String day = host.text("tvTimeShow");
        host.click("ibBackTime");
        assertTrue(host.waitFor(() -> !host.text("tvTimeShow").equals(day), 8000));
        // On the detail screen ibSetting leads back to the main screen, whereas on the list screen
        // it opens the time settings.
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
    }

    /**
     * Finds the first statistics group that has stations, checks its caption against its child
     * count, expands it, and compares its first child's rain with the same station's row in the
     * list.
     */
    @Test
    public void statisticsGroupsOpenToTheirStations() {
        Host host = login();
        host.tapText("实时雨情");
        assertTrue(host.waitFor(() -> host.current() instanceof YQCXActivity
                && host.text("title_data_show").startsWith("最大雨量"), 8000));
        host.click("rbYltj");
        ExpandableListView groups = (ExpandableListView) host.view("elYltj");
        android.widget.ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        int group = 0;
        // Skips empty groups: child counts 0, 0, 3 stop the loop at group 2.
        while (adapter.getChildrenCount(group) == 0) {
            group++;
        }
        // The caption ends with the child count in brackets, so 3 children give a caption ending
        // in (3项).
        assertTrue(((String) adapter.getGroup(group)).endsWith("(" + adapter.getChildrenCount(group) + "项)"));
        host.item("elYltj", group);
        assertTrue(groups.isGroupExpanded(group));
        // Renders the child straight from the adapter instead of reading the expanded list's child
        // views.
        View child = adapter.getChildView(group, 0, false, null, groups);
        String name = ((TextView) child.findViewById(R.id.yltj_tvStnm)).getText().toString();
        // The list is hidden on this tab but keeps its adapter, so its rows can still be read.
        ListView list = (ListView) host.view("yq_sddetail_list");
        for (int i = 0; i < 5; i++) {
            if (cell(list, i, R.id.tvStnm).equals(name)) {
                // Uses a 0.001 tolerance because both sides are parsed from text; a station that
                // is not in the list adds no assertion.
                assertEquals(drp(list, i), Double.parseDouble(((TextView) child.findViewById(R.id.yltj_tvDrp)).getText().toString()), 0.001);
            }
        }
    }
}
