package net.synero.shzh.cwyb;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import net.synero.shzh.SummaryMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class CwybTest {

    /** The tide forecast lists high and low tides (four a day) for the next two days. */
    @Test
    public void listsTheTideForecast() {
        Host host = SummaryMenu.open("监测信息", "潮位预报", CWYBActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("lvList")).getAdapter() != null, 8000));
        int count = ((ListView) host.view("lvList")).getAdapter().getCount();
        // 7 or 8 rows: the count may be one short of four a day for two days.
        assertTrue(count >= 7 && count <= 8);
        // tvZ shows one of these two levels, always with two decimals.
        assertTrue(host.text("tvZ").matches("4\\.50|-0\\.30"));
    }
}
