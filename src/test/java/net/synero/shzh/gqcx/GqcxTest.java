package net.synero.shzh.gqcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class GqcxTest {
    private final Host host = new Host();

    /** Logs in and opens the module in that row of the engineering sub-menu. */
    private void open(int module) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("工情信息");
        host.item("lvSonMenu", module);
    }

    private int rows(String listId) {
        ListView list = (ListView) host.view(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Waits for the detail screen and returns its header and the row whose key is given. */
    private void assertDetail(String header, String key, String value) {
        assertTrue(host.waitFor(() -> host.current() instanceof GQDetailActivity && rows("gq_detail_list") > 0, 8000));
        assertEquals(header, host.text("tvGqName"));
        assertTrue(host.dump(), host.dump().contains("tvKey: " + key + "\ntvValue: " + value + "\n"));
    }

    @Test
    public void riversSearchAndDetail() {
        open(0);
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 3, 8000));
        host.type("gq_edit_seach", "运河");
        assertTrue(host.waitFor(() -> rows("gq_detail_list") == 2, 2000));
        host.item("gq_detail_list", 1);
        assertDetail("如泰运河详细信息", "河长(km)", "91.2");
    }
}
