/*
 * Checks the rain and water summary screens reached through SummaryMenu: the period title, station
 * and band totals, over-limit texts, a retry after a load started without network, the time panel
 * and sharing. loaded treats the sclbody view becoming visible as the end of a load, and day
 * formats dates relative to the current clock, so expected titles follow the default time zone,
 * which one test shifts on purpose.
 */
package net.synero.shzh.sszy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import net.synero.shzh.SummaryMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SszyTest {

    /**
     * sclbody turning VISIBLE is taken as the sign that data has been shown; returns false after
     * 8000 without it.
     */
    static boolean loaded(Host host) {
        return host.waitFor(() -> host.view("sclbody").getVisibility() == View.VISIBLE, 8000);
    }

    /**
     * offset counts days from today; pattern may hold literal text, e.g. day(-1, "yyyy-MM-dd
     * 08:00") is yesterday with a fixed 08:00.
     */
    static String day(int offset, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    /** The rain bands count every station once; the rivers and reservoirs over their limits are listed. */
    @Test
    public void showsTheSummaryFromEightOClock() {
        Host host = SummaryMenu.open("雨水情", "雨水情综述", SSZYActivity.class);
        assertTrue(loaded(host));
        assertTrue(host.text("tvYQTime").matches(".*08时到.*降水情况统计"));
        assertTrue(host.text("tvYQDesc").startsWith("8个雨量站平均降雨"));
        ListAdapter bands = ((ListView) host.view("mLvyqlj")).getAdapter();
        int stations = 0;
        // Each band's adapter item is a JSONObject with a COUNT; the total must equal the 8
        // stations of the description, so no station is counted in two bands.
        for (int i = 0; i < bands.getCount(); i++) {
            stations += ((JSONObject) bands.getItem(i)).optInt("COUNT");
        }
        assertEquals(8, stations);
        assertEquals("1个河道站超警戒水位。", host.text("tvHDDesc"));
        assertEquals("椒江大桥", host.text("tvStcd"));
        // Two over-limit reservoir lines are expected as children of skChao.
        assertEquals(2, ((LinearLayout) host.view("skChao")).getChildCount());
    }

    /** Without network the load offers a retry; OK in the time panel reloads the chosen window. */
    @Test
    public void timePanelReloadsAndRetries() {
        Host host = SummaryMenu.group("雨水情");
        // The value returned by network(null) is kept and restored after the tap, so the first
        // load starts without a network and the retry dialog can succeed.
        NetworkInfo network = SummaryMenu.network(null);
        SummaryMenu.tap(host, "时段雨水情", net.synero.shzh.sszy.jiangxi.SSZYActivity.class);
        SummaryMenu.network(network);
        host.dialog("重试");
        assertTrue(loaded(host));
        host.click("ibSetting");
        host.type("editBegin", day(-2, "yyyy-MM-dd 08:00"));
        host.type("editEnd", day(-1, "yyyy-MM-dd 08:00"));
        host.click("time_set_wc_btn");
        // Both ends are built with day(...), e.g. two days back at 08时 to yesterday at 08时,
        // followed by '降水情况统计'.
        String title = day(-2, "yyyy年MM月dd日08时") + "到" + day(-1, "yyyy年MM月dd日08时") + "降水情况统计";
        assertTrue(host.waitFor(() -> host.text("tvYQTime").equals(title), 8000));
        // After confirming, the time panel rlTime must be hidden.
        assertEquals(View.GONE, host.view("rlTime").getVisibility());
    }

    /** The window starts at 08:00 yesterday; a failed load offers a retry. */
    @Test
    public void startsYesterdayAndRetries() {
        Host host = SummaryMenu.group("雨水情");
        NetworkInfo network = SummaryMenu.network(null);
        SummaryMenu.tap(host, "昨日以来雨水情", net.synero.shzh.sszy.yongding.SSZYActivity.class);
        SummaryMenu.network(network);
        host.dialog("重试");
        assertTrue(loaded(host));
        assertTrue(host.text("tvYQTime").startsWith(day(-1, "yyyy年MM月dd日08时到")));
    }

    /** Opened at 23:xx, the summary runs from 08:00 that day to the next midnight. */
    @Test
    public void openedAtElevenPmStartsAtEightThatDay() {
        TimeZone zone = TimeZone.getDefault();
        // Chooses a whole-hour GMT offset that makes local time 23:xx: with UTC hour 15, (23 - 15
        // + 36) % 24 - 12 = 8, so GMT+08 gives 23; +36 keeps the dividend positive and -12 keeps
        // the offset within -12..+11.
        int offset = (23 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 36) % 24 - 12;
        // %+03d yields a signed two-digit hour such as +08 or -05.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            Host host = SummaryMenu.open("雨水情", "雨水情综述", SSZYActivity.class);
            assertTrue(loaded(host));
            // day(0) and day(1) run under the shifted default zone, matching what the screen sees.
            assertEquals(day(0, "yyyy年MM月dd日08时到") + day(1, "yyyy年MM月dd日00时降水情况统计"), host.text("tvYQTime"));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Average rain per area and numbered lines of the stations over their limits. */
    @Test
    public void listsAreaAveragesAndOverLimitLines() {
        Host host = SummaryMenu.open("雨水情", "雨水情简报", net.synero.shzh.sszy.chenzhou.SSZYActivity.class);
        assertTrue(loaded(host));
        assertEquals(4, ((ListView) host.view("mLvyqlj")).getAdapter().getCount());
        // The average is shown with exactly one decimal.
        assertTrue(host.text("tvNum"), host.text("tvNum").matches("\\d+\\.\\d")); // rounded to 0.1
        // One numbered line ending in a newline: the peak level with two decimals, then the amount
        // over warning and the 3.20m warning level.
        assertTrue(host.text("tvHDbb").matches("1\\.椒江大桥超警戒水位;洪峰水位\\d+\\.\\d\\dm,出现在.*超警戒[\\d.]+m\\(警戒水位3\\.20m\\)。\n"));
        assertTrue(host.text("tvSKbb").startsWith("1.长潭水库超汛限水位;"));
    }

    /** A rain band opens its stations; the share button sends the summary text. */
    @Test
    public void expandsBandsAndSharesTheSummary() {
        Host host = SummaryMenu.open("雨水情", "雨水情分级", net.synero.shzh.sszy.hc.SSZYActivity.class);
        assertTrue(loaded(host));
        ExpandableListView bands = (ExpandableListView) host.view("mLvyqlj");
        int group = 0;
        // Scans for the first band that has stations to expand.
        while (bands.getExpandableListAdapter().getChildrenCount(group) == 0) {
            group++;
        }
        int stations = ((JSONObject) bands.getExpandableListAdapter().getGroup(group)).optInt("COUNT");
        int rows = bands.getAdapter().getCount();
        host.item("mLvyqlj", group);
        // Expanding adds exactly that band's COUNT rows to the flat adapter, so COUNT must match
        // its child count.
        assertEquals(rows + stations, bands.getAdapter().getCount());
        host.click("ibSetting");
        // The last recorded outgoing intent wraps the ACTION_SEND intent in its EXTRA_INTENT
        // extra, as a chooser does.
        Intent send = host.outside.peekLast().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("站名:椒江大桥,水位"));
    }
}
