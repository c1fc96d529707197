/*
 * Exercises the 险情巡查 check module end to end. open() logs in to the app and then as checker xc01,
 * and openType() waits for the menu of 7 check types and taps one. The tests then drive each
 * type's form, the server list, the local upload list and the media screen. Results are read from
 * screen text, from the latest toast or alert through Robolectric shadows, and from the upload
 * file target/uploads/xqcheck/records.json through records(). seedSluice writes sluice records
 * straight into the local table before the screen opens, giving one row per upload state. newForm
 * builds on openType, which builds on open.
 */
package net.synero.shzh.xqcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import net.synero.shzh.xqcheck.db.UploadTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class XqcheckTest {

    /** Logs in to the app, opens 险情巡查 and logs in there as the checker xc01. */
    static Host open(Host host, String password) {
        // After the app login, taps 险情巡查 and submits the checker login with the given password; it
        // does not wait after the tap, so callers check for success or failure themselves.
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("险情巡查");
        // TJBLogin must be current right after the tap, without a wait.
        assertTrue(host.current() instanceof TJBLogin);
        host.type("xq_user_input", "xc01");
        host.type("xq_password_input", password);
        host.click("xq_login_button");
        return host;
    }

    /** Opens the check type of that row of the type menu. */
    static Host openType(Host host, int row) {
        // Waits up to 6000 ms for the type menu, so a failed checker login fails here.
        assertTrue(host.waitFor(() -> host.current() instanceof TJBMainActivity, 6000));
        // row is the zero-based type; the tests use rows 0 to 6.
        host.item("xq_menu_list", row);
        assertTrue(host.current() instanceof TJBActivity);
        return host;
    }

    /**
     * Returns 0 when the list has no adapter yet.
     */
    static int count(Host host, String listId) {
        ListView list = (ListView) host.view(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void wrongPasswordGetsServerMessageAndRightOneOpensCheckTypes() {
        Host host = open(new Host(), "bad");
        // A wrong password shows the toast 登录失败 and stays on TJBLogin.
        assertTrue(host.waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.current() instanceof TJBLogin);
        host.type("xq_password_input", "xc2024");
        host.click("xq_login_button");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBMainActivity, 6000));
        // A successful login leaves the user id and area name in static fields of TJBLogin.
        assertEquals("js001", TJBLogin.userId);
        assertEquals("城关镇", TJBLogin.areaName);
        assertEquals(7, count(host, "xq_menu_list"));
    }

    @Test
    public void typeMenuOpensTheTappedCheckType() {
        // Type row 3 is titled 泵站险情 and has 1 server entry.
        Host host = openType(open(new Host(), "xc2024"), 3);
        assertEquals("泵站险情", host.text("tvTitle"));
        assertTrue(host.waitFor(() -> count(host, "xq_net_list") == 1, 5000));
    }

    @Test
    public void networkListRowOpensTheFormFilledFromDetail() {
        Host host = openType(open(new Host(), "xc2024"), 2);
        assertTrue(host.waitFor(() -> count(host, "xq_net_list") == 1, 5000));
        // Tapping the single river entry opens HdDangerActivity, which fills its fields from that
        // entry's details.
        host.item("xq_net_list", 0);
        assertTrue(host.current() instanceof HdDangerActivity);
        assertTrue(host.waitFor(() -> "东江城区段".equals(host.text("hd_rvnm")), 5000));
        assertEquals("清障", host.text("hd_measure"));
        assertEquals("23.11,113.23", host.text("hd_jwd"));
    }

    @Test
    public void addNewOpensTheTypeFormEmpty() {
        // On type row 0, ibSetting opens an empty dike form titled 新增, with the area 城关镇 from the
        // checker login already filled in.
        Host host = openType(open(new Host(), "xc2024"), 0);
        host.click("ibSetting");
        assertTrue(host.current() instanceof DfDangerActivity);
        assertEquals("新增", host.text("tvTitle"));
        assertEquals("城关镇", host.text("df_adnm"));
        assertEquals("", host.text("df_rvnm"));
    }

    /**
     * Reads the upload file as UTF-8; a missing or unreadable file gives "", so contains checks
     * stay false while a wait polls.
     */
    static String records() {
        try {
            return new String(Files.readAllBytes(new File("target/uploads/xqcheck/records.json").toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Opens a media row of the form, takes a photo, writes a note and confirms. */
    static File addPhoto(Host host, String mediaId, String note) throws Exception {
        // mediaId is the form row that opens MediaDetailActivity; after 拍照, host.camera() returns
        // the photo file and the list must show 1 attachment before the note is typed and
        // ibSetting confirms.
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
        // Waits until 东江左堤 is in the server list, then looks up its row again to tap it.
        assertTrue(host.waitFor(() -> netRow(host, "东江左堤") >= 0, 5000));
        host.item("xq_net_list", netRow(host, "东江左堤"));
        assertTrue(host.waitFor(() -> "东江左堤".equals(host.text("df_rvnm")), 5000));
        // df_ds_other opens the media screen for that part of the form.
        host.click("df_ds_other");
        for (int photos = 1; photos <= 2; photos++) { // two files: the second upload names the set's id
            host.click("imgbtn_takepicture");
            host.tapText("拍照");
            host.camera();
            // photos changes on every pass, so it is copied to a variable the lambda may capture,
            // since Java lambdas need effectively final locals.
            int shown = photos;
            assertTrue(host.waitFor(() -> count(host, "lv_attachements") == shown, 3000));
        }
        host.type("media_edit_content", "堤脚冲刷");
        host.click("ibSetting");
        // After confirming, the row reads 查看详情, which shows that media is attached.
        assertEquals("查看详情", host.text("df_ds_other"));
        host.click("ibSetting");
        host.tapText("上报");
        // Done when the screen is back on TJBActivity, the local list has no 东江左堤 row and the
        // upload file holds id 101.
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && row(host, "东江左堤") == null
                && records().contains("\"id\": \"101\""), 10000));
        org.json.JSONArray records = new org.json.JSONArray(records());
        // The last record in the file is the one just reported, and xqgs_ds_other holds its media
        // set.
        org.json.JSONObject media = records.getJSONObject(records.length() - 1).getJSONObject("xqgs_ds_other");
        assertEquals("堤脚冲刷", media.getString("MESSAGE"));
        // MEDIA joins the file paths with ;, so 2 photos give 2 parts.
        String[] files = media.getString("MEDIA").split(";");
        assertEquals(2, files.length);
        for (String path : files) { // each file stored whole, and nothing more
            // Each local file, under getNetMediaDir, must match in length the uploaded copy stored
            // under media/<set ID>/ with the same base name.
            assertEquals(new File(net.synero.shzh.common.ShzhCommon.getNetMediaDir(Host.app()), path).length(),
                    new File("target/uploads/xqcheck/media/" + media.get("ID") + "/" + new File(path).getName()).length());
        }
        host.back();
        // Reopening type row 0 reloads the server list, and the reported object is no longer in
        // it.
        host.item("xq_menu_list", 0);
        assertTrue(host.waitFor(() -> ((ListView) host.view("xq_net_list")).getAdapter() != null, 5000));
        assertEquals(-1, netRow(host, "东江左堤"));
    }

    /** The row of the server's list showing that object, or -1. */
    static int netRow(Host host, String name) {
        // Compares the NAME of each item, which is cast to JSONObject; the adapter is checked on
        // every pass, so a list with no adapter gives -1.
        ListView list = (ListView) host.view("xq_net_list");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((org.json.JSONObject) list.getAdapter().getItem(i)).optString("NAME"))) {
                return i;
            }
        }
        return -1;
    }

    /** Stores a sluice record of checker js001 the way a form saves it, with that upload state. */
    static void seedSluice(String name, int statu) {
        // xq_hz_danger_info is the table that type row 1's local list shows; insertRecord's
        // returned id is turned into a string for setStatus.
        UploadTable table = new UploadTable(Host.app(), "xq_hz_danger_info");
        HashMap<String, Object> values = new HashMap<>();
        values.put("gname", name);
        values.put("rvnm", "东江");
        values.put("adnm", "城关镇");
        values.put("jwd", "23.10,113.22");
        values.put("checker_js", "js001");
        // The counts 1 of 2 go with the 50% that the list shows for an uploading row.
        values.put("uncount", 1);
        values.put("allcount", 2);
        table.setStatus(String.valueOf(table.insertRecord(values)), statu);
    }

    /** The shown row of the local list with that name. */
    static View row(Host host, String name) {
        // Finds the item by NAME, scrolls it into view with setSelection and settles, because
        // getChildAt indexes only visible children: row 12 with first visible position 9 is child
        // 3. Returns null when no item matches.
        ListView list = (ListView) host.view("xq_unupload_list");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((HashMap) list.getAdapter().getItem(i)).get("NAME"))) {
                list.setSelection(i);
                host.settle(50);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    static String rowText(Host host, String name, int id) {
        return ((TextView) row(host, name).findViewById(id)).getText().toString();
    }

    static void tapRow(Host host, String name, int id) {
        // The pause lets the row's click take effect before the next check.
        row(host, name).findViewById(id).performClick();
        host.settle(200);
    }

    @Test
    public void localListShowsStatesAndRowControlsWork() {
        // One record per upload state 0 to 4; the checks below show state 1 as uploading (暂停,
        // 50%), 3 waiting (取消), 2 paused (续传) and 4 failed (重试).
        seedSluice("新闸", 0);
        seedSluice("停闸", 2);
        seedSluice("败闸", 4);
        seedSluice("传闸", 1);
        seedSluice("等闸", 3);
        Host host = openType(open(new Host(), "xc2024"), 1);
        // Type row 1 lists all 5 seeded records.
        assertTrue(host.waitFor(() -> count(host, "xq_unupload_list") == 5, 5000));
        assertEquals("暂停", rowText(host, "传闸", R.id.tjb_iv));
        assertEquals("50%", rowText(host, "传闸", R.id.tv_tjb_v));
        assertEquals("取消", rowText(host, "等闸", R.id.tjb_iv));
        assertEquals("等待上传中...", rowText(host, "等闸", R.id.tv_tjb_sj));
        tapRow(host, "等闸", R.id.tjb_iv);
        // Cancelling the waiting upload clears its button text.
        assertTrue(host.waitFor(() -> "".equals(rowText(host, "等闸", R.id.tjb_iv)), 3000));
        assertEquals("续传", rowText(host, "停闸", R.id.tjb_iv));
        assertEquals("重试", rowText(host, "败闸", R.id.tjb_iv));
        assertEquals("上传失败...", rowText(host, "败闸", R.id.tv_tjb_sj));
        // Tapping the text area shows that row's operations layout.
        tapRow(host, "新闸", R.id.tjb_text_layout);
        assertEquals(View.VISIBLE, row(host, "新闸").findViewById(R.id.tjb_oper_layout).getVisibility());
        // The detail button opens HzDangerActivity loaded with the record.
        tapRow(host, "新闸", R.id.tb_detail);
        assertTrue(host.current() instanceof HzDangerActivity);
        assertTrue(host.waitFor(() -> "新闸".equals(host.text("hz_gname")), 3000));
        host.back();
        // Delete removes the record, and the count drops to 4 at once.
        tapRow(host, "新闸", R.id.tb_delete);
        assertEquals(4, count(host, "xq_unupload_list"));
        // Retrying the failed upload sends it: its row leaves the list and its name appears in the
        // upload file.
        tapRow(host, "败闸", R.id.tjb_iv);
        assertTrue(host.waitFor(() -> row(host, "败闸") == null && records().contains("败闸"), 10000));
    }

    static String alert() {
        // Message of the latest AlertDialog, read through its Robolectric shadow.
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** 操作 in the form's title, then 保存 or 上报. */
    static void operate(Host host, String label) {
        // ibSetting opens the title's 操作 choices, and label picks one of them.
        host.click("ibSetting");
        host.tapText(label);
    }

    /** Opens the type's form for a new record. */
    static Host newForm(int typeRow) {
        Host host = openType(open(new Host(), "xc2024"), typeRow);
        // ibSetting on the type screen opens a new, empty form.
        host.click("ibSetting");
        return host;
    }

    static void locate(Host host, String button, String view) {
        // Sets the position to 23.456, 113.789; the field shows it at two decimals as
        // 23.46,113.79.
        host.location(23.456, 113.789);
        host.click(button);
        assertTrue(host.waitFor(() -> "23.46,113.79".equals(host.text(view)), 3000));
    }

    @Test
    public void dikeFormNeedsItsNameLocatesAndSaves() {
        Host host = newForm(0);
        // Saving with no name shows 堤防名称不能为空; 确定 closes the alert before the fields are filled.
        operate(host, "保存");
        assertEquals("堤防名称不能为空", alert());
        host.dialog("确定");
        host.type("df_rvnm", "北堤");
        host.type("df_xglength", "50");
        host.type("df_dsdb", "0.8");
        locate(host, "df_jwdbtn", "df_xgwz");
        operate(host, "保存");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && row(host, "北堤") != null, 5000));
        // A record that has only been saved shows no upload button text.
        assertEquals("", rowText(host, "北堤", R.id.tjb_iv));
    }

    @Test
    public void riverFormNeedsItsNameLocatesAndSavesWithMedia() throws Exception {
        Host host = newForm(2);
        operate(host, "保存");
        // Saving a river form with no name shows 河道名称不能为空.
        assertEquals("河道名称不能为空", alert());
        host.dialog("确定");
        host.type("hd_rvnm", "北河");
        locate(host, "hd_jwdbtn", "hd_jwd");
        addPhoto(host, "hd_zayjqk", "树木倒伏");
        operate(host, "保存");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && row(host, "北河") != null, 5000));
    }

    @Test
    public void outletFormPicksItsKindsNeedsAPhotoAndReports() throws Exception {
        Host host = newForm(6);
        host.type("pwk_name", "新排口");
        locate(host, "pwk_jwdbtn", "pwk_jwd");
        // fhe kind picker is a dialog, and choosing 生活污水 puts that text on the button.
        host.click("pwk_pftype");
        host.dialog("生活污水");
        assertEquals("生活污水", host.text("pwk_pftype"));
        operate(host, "上报");
        // Reporting needs a photo in the photo section first.
        assertEquals("照片模块须有照片信息上传", alert());
        host.dialog("确定");
        addPhoto(host, "pwk_pic", "");
        operate(host, "上报");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && records().contains("新排口"), 10000));
        // The chosen kind goes up in the record.
        assertTrue(records().contains("生活污水"));
    }

    @Test
    public void floodFormTakesTheKindAndAnEmbankmentRingFromTheList() {
        Host host = newForm(5);
        host.click("fhpl_type");
        // Choosing 圩垸 shows the embankment-ring row of the form.
        host.dialog("圩垸");
        assertEquals(View.VISIBLE, host.view("fhpl_bwq_layout").getVisibility());
        host.click("bwq_btn");
        assertTrue(host.current() instanceof BwqActivity);
        assertTrue(host.waitFor(() -> count(host, "xq_bwq_list") == 3, 5000));
        // The filter 湖 leaves 2 rows, while the header still counts all 3 names.
        host.type("xq_bwq_name", "湖");
        assertEquals(2, count(host, "xq_bwq_list"));
        assertEquals("已有名称（3个）", host.text("xq_bwq_text"));
        ((ListView) host.view("xq_bwq_list")).getChildAt(1).findViewById(R.id.bwq_item_delete).performClick();
        // Deleting one filtered row leaves 1 row shown and 2 names in all.
        assertTrue(host.waitFor(() -> count(host, "xq_bwq_list") == 1, 5000));
        assertEquals("已有名称（2个）", host.text("xq_bwq_text"));
        // Tapping a name puts 东湖圩 into the form and returns to it.
        host.item("xq_bwq_list", 0);
        assertEquals("东湖圩", host.text("bwq_name"));
        host.click("bwq_btn");
        // Opening the list again shows the 2 remaining names.
        assertTrue(host.waitFor(() -> count(host, "xq_bwq_list") == 2, 5000));
        // a name that another user has just deleted: the server refuses, and the list keeps it
        net.synero.util.HttpUtils.postForm("http://shzh.example:45043/xqcheck/bwq/delete?id=3", new HashMap());
        ((ListView) host.view("xq_bwq_list")).getChildAt(1).findViewById(R.id.bwq_item_delete).performClick();
        // Deleting the name that the server no longer has shows the toast 无此圩垸, and the list keeps
        // both rows.
        assertTrue(host.waitFor(() -> "无此圩垸".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, count(host, "xq_bwq_list"));
        host.type("xq_bwq_name", "北垸");
        // A newly typed name confirmed with ibSetting becomes the form's ring name.
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> "北垸".equals(host.text("bwq_name")), 5000));
        operate(host, "保存");
        // The saved flood record is the only one in the local list.
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && count(host, "xq_unupload_list") == 1, 5000));
    }

    @Test
    public void mediaScreenLoadsRemoteItemsDownloadsAVideoAndReturnsTheSet() throws Exception {
        Host host = openType(open(new Host(), "xc2024"), 0);
        assertTrue(host.waitFor(() -> netRow(host, "西河右堤") >= 0, 5000));
        host.item("xq_net_list", netRow(host, "西河右堤"));
        // 查看详情 on df_fxdl shows the entry already has media.
        assertTrue(host.waitFor(() -> "查看详情".equals(host.text("df_fxdl")), 5000));
        host.click("df_fxdl");
        assertTrue(host.current() instanceof MediaDetailActivity);
        // The media screen loads 2 remote items with the note 路面塌陷.
        assertTrue(host.waitFor(() -> count(host, "lv_attachements") == 2, 5000));
        assertEquals("路面塌陷", host.text("media_edit_content"));
        host.item("lv_attachements", 1);
        // Tapping item 1 sends an ACTION_VIEW Intent; peekLast reads the newest Intent handed out,
        // whose path ends in flood.mp4.
        assertTrue(host.waitFor(() -> !host.outside.isEmpty() && Intent.ACTION_VIEW.equals(host.outside.peekLast().getAction()), 5000));
        assertTrue(host.outside.peekLast().getData().getPath().endsWith("flood.mp4"));
        host.click("imgbtn_video");
        // 录像 records a video, adding a third attachment.
        host.tapText("录像");
        host.camera();
        assertTrue(host.waitFor(() -> count(host, "lv_attachements") == 3, 3000));
        ((ListView) host.view("lv_attachements")).getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Deleting the first attachment is counted at once, leaving 2.
        assertEquals(2, count(host, "lv_attachements"));
        host.type("media_edit_content", "路面塌陷扩大");
        host.click("ibSetting");
        assertTrue(host.current() instanceof DfDangerActivity);
        // The confirmed set is the tag of df_fxdl, a HashMap with the note under message and the
        // files under media.
        HashMap media = (HashMap) host.view("df_fxdl").getTag();
        assertEquals("路面塌陷扩大", media.get("message"));
        assertEquals(2, ((java.util.List) media.get("media")).size());
        // the record goes up with the set the server handed out (9001), now with the new note
        operate(host, "上报");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && records().contains("\"id\": \"102\""), 10000));
        org.json.JSONArray records = new org.json.JSONArray(records());
        org.json.JSONObject set = records.getJSONObject(records.length() - 1).getJSONObject("xqgs_fxdl");
        // The reported set keeps the ID 9001 that the server gave it, and it now carries the
        // edited note.
        assertEquals(9001, set.getInt("ID"));
        assertEquals("路面塌陷扩大", set.getString("MESSAGE"));
    }

    @Test
    public void pumpFormNeedsItsRiverAndADangerThenReports() throws Exception {
        Host host = newForm(3);
        operate(host, "上报");
        // The river is checked first: reporting without it shows 所在河流不能为空.
        assertEquals("所在河流不能为空", alert());
        host.dialog("确定");
        host.type("bz_rvnm", "北河");
        host.type("bz_gname", "南郊泵站");
        locate(host, "bz_jwdbtn", "bz_jwd");
        operate(host, "上报");
        // With a river, name and location filled in, reporting still needs at least one danger
        // section, which addPhoto then fills.
        assertEquals("请至少填写一项险情概述", alert());
        host.dialog("确定");
        addPhoto(host, "bz_jdsb", "电机烧毁");
        operate(host, "上报");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && records().contains("南郊泵站"), 10000));
    }

    @Test
    public void sluiceFormNeedsItsRiverAndSavesWithMedia() throws Exception {
        Host host = newForm(1);
        operate(host, "保存");
        // The sluice form also checks its river before saving.
        assertEquals("所在河流不能为空", alert());
        host.dialog("确定");
        host.type("hz_rvnm", "东江");
        host.type("hz_gname", "东门涵");
        locate(host, "hz_jwdbtn", "hz_jwd");
        addPhoto(host, "hz_zm", "闸门变形");
        operate(host, "保存");
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && row(host, "东门涵") != null, 5000));
    }

    @Test
    public void materialsFormNeedsItsStoreAndSaves() throws Exception {
        Host host = newForm(4);
        operate(host, "保存");
        // The materials form checks the position first, showing 经纬度不能为空.
        assertEquals("经纬度不能为空", alert());
        host.dialog("确定");
        locate(host, "fxwz_jwdbtn", "fxwz_jwd");
        host.type("fxwz_bzd", "3");
        addPhoto(host, "fxwz_cfd", "东门仓库");
        operate(host, "保存");
        // The saved row is looked up by 城关镇, the area name.
        assertTrue(host.waitFor(() -> host.current() instanceof TJBActivity && row(host, "城关镇") != null, 5000));
    }
}
