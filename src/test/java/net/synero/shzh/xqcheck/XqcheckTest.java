package net.synero.shzh.xqcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class XqcheckTest {

    /** Logs in to the app, opens 险情巡查 and logs in there as the checker xc01. */
    static Host open(Host host, String password) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("险情巡查");
        assertTrue(host.current() instanceof TJBLogin);
        host.type("xq_user_input", "xc01");
        host.type("xq_password_input", password);
        host.click("xq_login_button");
        return host;
    }

    /** Opens the check type of that row of the type menu. */
    static Host openType(Host host, int row) {
        assertTrue(host.waitFor(() -> host.current() instanceof TJBMainActivity, 6000));
        host.item("xq_menu_list", row);
        assertTrue(host.current() instanceof TJBActivity);
        return host;
    }

    static int count(Host host, String listId) {
        ListView list = (ListView) host.view(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void wrongPasswordGetsServerMessageAndRightOneOpensCheckTypes() {
        Host host = open(new Host(), "bad");
        assertTrue(host.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.current() instanceof TJBLogin);
        host.type("xq_password_input", "xc2024");
        host.click("xq_login_button");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBMainActivity, 6000));
        assertEquals("js001", TJBLogin.userId);
        assertEquals("城关镇", TJBLogin.areaName);
        assertEquals(7, count(host, "xq_menu_list"));
    }

    @Test
    public void typeMenuOpensTheTappedCheckType() {
        Host host = openType(open(new Host(), "xc2024"), 3);
        assertEquals("泵站险情", host.text("tvTitle"));
        assertTrue(host.waitFor(() -> count(host, "xq_net_list") == 1, 5000));
    }

    @Test
    public void networkListRowOpensTheFormFilledFromDetail() {
        Host host = openType(open(new Host(), "xc2024"), 2);
        assertTrue(host.waitFor(() -> count(host, "xq_net_list") == 1, 5000));
        host.item("xq_net_list", 0);
        assertTrue(host.current() instanceof HdDangerActivity);
        assertTrue(host.waitFor(() -> "东江城区段".equals(host.text("hd_rvnm")), 5000));
        assertEquals("清障", host.text("hd_measure"));
        assertEquals("23.11,113.23", host.text("hd_jwd"));
    }

    @Test
    public void addNewOpensTheTypeFormEmpty() {
        Host host = openType(open(new Host(), "xc2024"), 0);
        host.click("ibSetting");
        assertTrue(host.current() instanceof DfDangerActivity);
        assertEquals("新增", host.text("tvTitle"));
        assertEquals("城关镇", host.text("df_adnm"));
        assertEquals("", host.text("df_rvnm"));
    }
}
