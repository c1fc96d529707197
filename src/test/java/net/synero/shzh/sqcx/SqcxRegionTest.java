package net.synero.shzh.sqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.main.menu.SonMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class SqcxRegionTest {
    private final Host host = new Host();

    /** The group's entries, in the order of stubs/data/modules/04_sqcxregion.json. */
    static final String[] MODULES = {"郴州水情", "郴州水库", "大理水情", "大榭闸站", "大榭水库", "杭州水情", "杭州警戒",
        "河源水情", "江西水情", "江西泵站", "鹤山水情", "选择区域"};

    /** Logs in, opens the module from the 区域水情 group and waits for its screen. */
    private void open(String label, Class<? extends Activity> screen) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("区域水情");
        assertTrue(host.current() instanceof SonMenuActivity);
        host.item("lvSonMenu", java.util.Arrays.asList(MODULES).indexOf(label));
        assertTrue(host.dump(), host.waitFor(() -> screen.isInstance(host.current()), 8000));
    }

    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Waits for the list of the current screen to show n rows. */
    private void waitRows(String listId, int n) {
        assertTrue(host.dump(), host.waitFor(() -> rows(listId) == n, 8000));
    }

    @Test
    public void chenzhouListsTheChosenAreaByBasinAndOpensTheDetail() {
        open("选择区域", net.synero.shzh.setting.baoshan.SelectAreaActivity.class);
        host.item("list", 2); // 隆阳区
        host.back();
        host.item("lvSonMenu", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.chenzhou.SQCXActivity, 8000));
        waitRows("yq_sddetail_list", 3);
        assertEquals("共3个站,超警1个,超汛限0个", host.text("title_data_show"));
        // the time panel reloads, here grouped by basin
        host.click("ibSetting");
        host.click("rbBsnm");
        host.click("time_set_wc_btn");
        assertTrue(host.waitFor(() -> host.text("tvAddvcd").equals("流域"), 8000));
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals("怒江", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(net.synero.shzh.R.id.tvAddvcd)).getText().toString());
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity, 8000));
        assertTrue(host.waitFor(() -> rows("yq_detail_list") > 0, 8000));
        assertEquals("隆阳水文站", host.text("tvStnm"));
        assertTrue(host.text("tvHeji"), host.text("tvHeji").startsWith("当前水位:"));
        // the day before: 08:00 to 08:00, hourly
        host.click("ibBackTime");
        waitRows("yq_detail_list", 25);
    }
}
