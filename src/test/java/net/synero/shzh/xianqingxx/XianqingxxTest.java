/*
 * Checks the salinity screen. The value column is labelled from the configured field, a basin
 * grouping is applied through the settings panel, and a row opens a detail whose chart must plot
 * the same reading as the newest row of its list. The chart's data is reached by reflection
 * through achartengine's private mChart and mDataset fields.
 */
package net.synero.shzh.xianqingxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ListView;

import java.lang.reflect.Field;

import net.synero.shzh.SummaryMenu;

import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class XianqingxxTest {

    /** The configured field (chlorinity) is listed by basin; a row opens its detail, whose chart plots that field. */
    @Test
    public void listsTheConfiguredFieldAndChartsIt() throws Exception {
        Host host = SummaryMenu.open("监测信息", "咸情信息", XQXXActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getAdapter() != null, 8000));
        assertEquals("氯度", host.text("tvZ"));
        host.click("ibSetting");
        host.click("rbBsnm");
        host.click("time_set_wc_btn");
        // The grouping header reads the basin label only after the regrouped data has loaded.
        assertTrue(host.waitFor(() -> host.text("tvAddvcd").equals("流域"), 8000));
        ListView list = (ListView) host.view("yq_sddetail_list");
        // Rows are JSON objects, so the third row's BSNM field gives its basin name.
        assertEquals("瓯江", ((JSONObject) list.getAdapter().getItem(2)).getString("BSNM"));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof XQXXDetailActivity, 4000));
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_detail_list")).getAdapter() != null, 8000));
        // Row 0 of the detail list is the newest reading. The chart's last point must hold the
        // same CL value, so the list and the chart run in opposite time order.
        JSONObject newest = (JSONObject) ((ListView) host.view("yq_detail_list")).getAdapter().getItem(0);
        Field chart = org.achartengine.GraphicalView.class.getDeclaredField("mChart");
        chart.setAccessible(true);
        Field dataset = XYChart.class.getDeclaredField("mDataset");
        dataset.setAccessible(true);
        XYMultipleSeriesDataset series = (XYMultipleSeriesDataset) dataset.get(chart.get(((FrameLayout) host.view("vGraphic")).getChildAt(0)));
        assertEquals(newest.getDouble("CL"), series.getSeriesAt(0).getY(series.getSeriesAt(0).getItemCount() - 1), 0.001);
        assertTrue(host.text("tvHeji").length() > 0);
        String window = host.text("tvTimeShow");
        host.click("ibBackTime");
        // Stepping the window back changes the shown window text once the older data has loaded.
        assertTrue(host.waitFor(() -> !host.text("tvTimeShow").equals(window), 4000));
    }
}
