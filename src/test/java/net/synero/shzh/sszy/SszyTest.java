package net.synero.shzh.sszy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.synero.shzh.SummaryMenu;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SszyTest {

    /** The rain bands count every station once; the river rows match the summary's count. */
    @Test
    public void showsTheSummaryFromEightOClock() {
        Host host = SummaryMenu.open("雨水情", "雨水情综述", SSZYActivity.class);
        assertTrue(host.waitFor(() -> host.view("sclbody").getVisibility() == View.VISIBLE, 8000));
        assertTrue(host.text("tvYQTime").matches(".*08时到.*降水情况统计"));
        assertTrue(host.text("tvYQDesc").startsWith("8个雨量站平均降雨"));
        ListAdapter bands = ((ListView) host.view("mLvyqlj")).getAdapter();
        int stations = 0;
        for (int i = 0; i < bands.getCount(); i++) {
            stations += ((JSONObject) bands.getItem(i)).optInt("COUNT");
        }
        assertEquals(8, stations);
        int rivers = Integer.parseInt(host.text("tvHDDesc").replaceAll("\\D.*", ""));
        assertEquals(rivers == 0 ? 0 : 2 * rivers, rivers == 0 ? 0 : ((LinearLayout) host.view("hdChao")).getChildCount());
    }
}
