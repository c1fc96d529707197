package net.synero.shzh.sqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SqcxRegion2Test {
    private final Host host = new Host();

    /** Logs in and opens the module in that row of the 区域水情 sub-menu. */
    private void open(int module, Class<? extends Activity> screen) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("区域水情");
        host.item("lvSonMenu", module);
        assertTrue(host.waitFor(() -> screen.isInstance(host.current()), 8000));
    }

    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void qingdaoCountsConcernPickerAndDetail() {
        open(0, net.synero.shzh.sqcx.jiangxi.qingdao.SQCXActivity.class);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 4, 8000));
        // the summary row (STCD 10000) is not a station, also when layer labels are drawn
        assertTrue(host.text("title_data_show"), host.text("title_data_show").startsWith("共3个站"));
        host.click("concern_sk_selector");
        assertTrue(host.waitFor(() -> host.current() instanceof ConcernSKSelectorActivity, 8000));
        host.settle(200);
        ListView picker = (ListView) host.view("sk_selector");
        assertEquals(3, picker.getChildCount());
        CheckBox first = (CheckBox) picker.getChildAt(0).findViewById(net.synero.shzh.R.id.stnm);
        assertEquals("崂山水库", first.getText().toString());
        first.setChecked(true);
        host.click("btn_positive");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.qingdao.SQCXActivity, 8000));
        host.settle(200);
        assertEquals("[崂山水库]", host.app().getSharedPreferences("SKConcernInSharedPreferences",
                Context.MODE_PRIVATE).getAll().keySet().toString());
        host.item("yq_sddetail_list", 2);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity, 8000));
        assertEquals("41800300", host.current().getIntent().getStringExtra("stcd"));
    }

    @Test
    public void quanzhouListDetailChartAndBaseInfo() {
        open(1, net.synero.shzh.sqcx.jiangxi.quanzhou.SQCXActivity.class);
        assertTrue(host.waitFor(() -> rows("yq_sddetail_list") == 2, 8000));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.quanzhou.SQCXDetailActivity
                && rows("yq_detail_list") > 0, 8000));
        assertEquals("山美水库", host.text("tvStnm"));
        assertTrue(host.text("tvHeji"), host.text("tvHeji").startsWith("当前水位:"));
        assertEquals(1, ((ViewGroup) host.view("vGraphic")).getChildCount());
        host.click("ibBackTime");
        assertTrue(host.waitFor(() -> rows("yq_detail_list") == 25, 8000));
        assertTrue(host.text("tvTimeShow"), host.text("tvTimeShow").matches(".*08时 ~ .*08时"));
        host.click("btn_base");
        assertTrue(host.waitFor(() -> rows("lv_table") > 0, 8000));
        host.settle(200);
        assertTrue(host.dump(), host.dump().contains("tv2: 泉州市水利局"));
    }
}
