package net.synero.shzh.xqcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    static String records() {
        try {
            return new String(Files.readAllBytes(new File("target/uploads/xqcheck/records.json").toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Opens a media row of the form, takes a photo, writes a note and confirms. */
    static File addPhoto(Host host, String mediaId, String note) throws Exception {
        host.click(mediaId);
        assertTrue(host.current() instanceof MediaDetailActivity);
        host.click("imgbtn_takepicture");
        host.tapText("拍照");
        File photo = host.camera();
        assertTrue(host.waitFor(() -> count(host, "lv_attachements") == 1, 3000));
        host.type("media_edit_content", note);
        host.click("ibSetting");
        return photo;
    }

    @Test
    public void reportedRecordUploadsMediaSyncAndFormThenLeavesTheList() throws Exception {
        Host host = openType(open(new Host(), "xc2024"), 0);
        assertTrue(host.waitFor(() -> count(host, "xq_net_list") == 2, 5000));
        host.item("xq_net_list", 0);
        assertTrue(host.waitFor(() -> "东江左堤".equals(host.text("df_rvnm")), 5000));
        addPhoto(host, "df_ds_other", "堤脚冲刷");
        assertEquals("查看详情", host.text("df_ds_other"));
        host.click("ibSetting");
        host.tapText("上报");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && count(host, "xq_unupload_list") == 0
                && records().contains("\"id\": \"101\""), 10000));
        org.json.JSONArray records = new org.json.JSONArray(records());
        org.json.JSONObject media = records.getJSONObject(records.length() - 1).getJSONObject("xqgs_ds_other");
        assertEquals("堤脚冲刷", media.getString("MESSAGE"));
        assertTrue(new File("target/uploads/xqcheck/media/" + media.get("ID") + "/" + media.get("MEDIA")).length() > 0);
        host.back();
        host.item("xq_menu_list", 0);
        assertTrue(host.waitFor(() -> count(host, "xq_net_list") == 1, 5000));
    }
}
