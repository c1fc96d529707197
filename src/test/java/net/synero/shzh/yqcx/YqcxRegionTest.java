package net.synero.shzh.yqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YqcxRegionTest {

    /** Logs in and opens row of the 区域雨情 sub-menu, waiting for the screen of class cls. */
    private Host open(int row, Class<? extends Activity> cls) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("区域雨情");
        host.settle(300);
        host.item("lvSonMenu", row);
        assertTrue(host.waitFor(() -> cls.isInstance(host.current()), 8000));
        return host;
    }

    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void jiangxiShowsTheWettestAndOpensTheDetail() {
        Host host = open(0, net.synero.shzh.yqcx.jiangxi.YQCXActivity.class);
        assertTrue(host.waitFor(() -> host.text("title_data_show").startsWith("最大雨量:黄岩北洋 "), 8000));
        ListView list = (ListView) host.view("yq_sddetail_list");
        assertEquals(6, list.getAdapter().getCount());
        String name = cell(list, 0, R.id.tvStnm), rain = cell(list, 0, R.id.tvDrp);
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.jiangxi.YQCXDetailActivity
                && host.text("tvStnm").equals(name + "累计雨量:" + rain + "毫米"), 8000));
    }

    @Test
    public void qingdaoDistrictOpensItsStationsAndAStationDetail() {
        Host host = open(1, net.synero.shzh.yqcx.jiangxi.qingdao.activity.YQCXActivity.class);
        assertTrue(host.waitFor(() -> ((ListView) host.view("yq_sddetail_list")).getCount() == 4, 8000));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.jiangxi.qingdao.activity.YQCXDetailActivityQD
                && ((ListView) host.view("yq_sddetail_list")).getCount() == 2, 8000));
        assertTrue(host.text("title_data_show").startsWith("椒江-平均雨量:"));
        host.item("yq_sddetail_list", 0);
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.yqcx.nantong.YQCXDetailActivity
                && host.text("tvStnm").startsWith("洪家累计雨量:"), 8000));
    }
}
