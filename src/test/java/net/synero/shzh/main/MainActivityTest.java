/*
 * Checks the menu grid that MainActivity builds from the stored current application, and the
 * hand-over to a sub-menu. The first test writes an application JSON through ShzhCommon.setCurApp
 * before launching MainActivity, so it needs no login. The second test logs in and follows a menu
 * entry down two screens.
 */
package net.synero.shzh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.synero.exview.gridview.CircleFlow;
import net.synero.exview.gridview.HGridView;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.main.menu.SonMenuActivity;
import net.synero.shzh.setting.SettingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class MainActivityTest {
    private final Host host = new Host();

    @Test
    public void thirteenModulesMakeTwoPagesAndHiddenOnesStayOut() throws Exception {
        JSONArray apps = new JSONArray();
        // Thirteen modules, each with APPSHOW true.
        for (int i = 0; i < 13; i++) {
            apps.put(new JSONObject().put("APPCODE", "developing").put("APPNAME", "模块" + i).put("APPSHOW", true));
        }
        // A fourteenth module with APPSHOW false must stay out of the grid.
        apps.put(new JSONObject().put("APPCODE", "gy").put("APPNAME", "隐藏").put("APPSHOW", false));
        ShzhCommon.setCurApp(Host.app(), new JSONObject().put("APPLICATION", "测试").put("APPS", apps).toString());
        host.launch(MainActivity.class, new Intent());
        HGridView grid = (HGridView) host.view("menu_gridview");
        // Thirteen shown modules over two pages means a page holds at least 7 and fewer than 13.
        assertEquals(13, grid.getChildCount());
        assertEquals(2, grid.getPageCount());
        // The CircleFlow page indicator must agree with the grid's page count.
        assertEquals(2, ((CircleFlow) host.view("menu_circle")).getPages());
        assertEquals("测试", host.text("tvTitle"));
    }

    @Test
    public void subMenuListsItsModulesAndOpensThem() throws Exception {
        host.launch(net.synero.shzh.login.LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("系统设置");
        // No wait: the sub-menu is expected to be current straight after the tap, and its first
        // row opens SettingActivity.
        assertTrue(host.current() instanceof SonMenuActivity);
        host.item("lvSonMenu", 0);
        assertTrue(host.current() instanceof SettingActivity);
    }
}
