/*
 * Drives the 多媒体上报 screens through Host under ShzhRunner: the report list and its search, the
 * upload form with photos, video and path points, upload success and retry, deletion, the detail
 * screen and the second module's mail-then-upload flow. Helpers log in and open a module, seed
 * reports straight into the DbManager tables, read list rows, count adapter items, and load the
 * report.json an upload leaves under target/uploads/dmt/<key>. A new report's key comes from the
 * static lastUploadKeyId, or uploadKeyId in the second module, and results are awaited with
 * waitFor time limits.
 */
package net.synero.shzh.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class DmtTest {

    /** Logs in and opens the module in that row of the 多媒体上报 group (0 dmt, 1 dmt$jx$sheng). */
    public static Host open(Host host, int module) {
        // Starts at the login screen with an empty intent, fills both fields and presses login;
        // MainActivity must appear within 8000 ms.
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        // Opens the group, then picks the module by its position in lvSonMenu.
        host.tapText("多媒体上报");
        host.item("lvSonMenu", module);
        return host;
    }

    /** Stores a report the way the upload screen saves it, with one attachment row per file. */
    public static void seed(String key, String time, String title, int uploaded, String... files) {
        // Attachment rows go in first, one per path, each named by the file's last path part and
        // marked not uploaded.
        DbManager db = new DbManager(Host.app());
        for (String path : files) {
            ContentValues values = new ContentValues();
            values.put("uploadKeyId", key);
            values.put("name", new File(path).getName());
            values.put("path", path);
            values.put("type", "image");
            values.put("time", time);
            values.put("hasUpload", "false");
            db.insert("attachementTable", values);
        }
        // Columns the list doesn't read are set to ""; uploadTotalCount is the file count and
        // hasUploadSuccessCount is uploaded, so two files with uploaded 1 show "1 / 2".
        ContentValues values = new ContentValues();
        for (String column : new String[] {"type", "photoFiles", "videoFiles", "lonlats", "deleteState", "isAutoUpload"}) {
            values.put(column, "");
        }
        values.put("uploadKeyId", key);
        values.put("time", time);
        values.put("title", title);
        values.put("content", title + "详情");
        values.put("userName", "admin");
        values.put("hasUploadSuccessCount", uploaded);
        values.put("uploadTotalCount", files.length);
        values.put("uploadingTimes", 0);
        values.put("hasUpload", "false");
        db.insert("uploadListTable", values);
    }

    static String rowText(Host host, String listId, int row, int id) {
        // getChildAt counts visible child views, not adapter positions, so the row must be on
        // screen.
        return ((TextView) ((ListView) host.view(listId)).getChildAt(row).findViewById(id)).getText().toString();
    }

    static int count(Host host, String listId) {
        ListView list = (ListView) host.view(listId);
        // 0 while no adapter is set, so waitFor can poll before the list has loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The stand-in's stored report of that key. */
    public static JSONObject report(String key) throws Exception {
        // null until the upload has written the file; read as UTF-8 since the fields hold Chinese
        // text.
        File file = new File("target/uploads/dmt/" + key + "/report.json");
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    @Test
    public void listShowsSavedReportsNewestFirstAndSearchFilters() {
        Host host = new Host();
        // k2 has the later time, so it is row 0 though seeded second.
        seed("k1", "2026-12-12 08:00:00", "桥梁损毁", 1, "/sdcard/a.jpg", "/sdcard/b.jpg");
        seed("k2", "2026-12-13 09:00:00", "桥头积水", 0, "/sdcard/c.jpg");
        open(host, 0);
        assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 2, 4000));
        assertEquals("桥头积水", rowText(host, "lv_uplaodList", 0, R.id.tv_msg));
        // Row 1 is k1, with one of its two attachments counted as uploaded.
        assertEquals("1 / 2", rowText(host, "lv_uplaodList", 1, R.id.tv_state));
        assertEquals("admin", rowText(host, "lv_uplaodList", 1, R.id.tv_userName));
        assertEquals("2026-12-12 08:00:00", rowText(host, "lv_uplaodList", 1, R.id.tv_date));
        // Only k1's title contains 桥梁; 桥 matches both titles, so the count returns to 2.
        host.type("gq_edit_seach", "桥梁");
        assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 1, 2000));
        host.type("gq_edit_seach", "桥");
        assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 2, 2000));
    }

    @Test
    public void newReportIsSavedAndUploadedAtOnce() throws Exception {
        Host host = open(new Host(), 0);
        // 新增 opens the form; ibSetting saves and returns to the list, which must show the one new
        // row within 4000 ms.
        host.tapText("新增");
        assertTrue(host.current() instanceof DMTUploadActivity);
        host.type("media_edit_title", "道路塌方");
        host.type("media_edit_content", "K12路段塌方");
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof DMTListActivity && count(host, "lv_uplaodList") == 1, 4000));
        assertEquals("道路塌方", rowText(host, "lv_uplaodList", 0, R.id.tv_msg));
        // Read after the save; report.json under this key carries the content as message and the
        // user as username.
        String key = DMTUploadActivity.lastUploadKeyId;
        assertTrue(host.waitFor(() -> new File("target/uploads/dmt/" + key + "/report.json").exists(), 5000));
        JSONObject report = report(key);
        assertEquals("K12路段塌方", report.getString("message"));
        assertEquals("admin", report.getString("username"));
    }

    @Test
    public void capturesPhotoAndVideoOpensAndRemovesThem() throws Exception {
        Host host = open(new Host(), 0);
        host.tapText("新增");
        host.click("imgbtn_takepicture");
        File photo = host.camera();
        host.click("imgbtn_video");
        File clip = host.camera();
        DMTUploadActivity form = (DMTUploadActivity) host.current();
        Attachment shot = (Attachment) form.attachments.get(0);
        Attachment video = (Attachment) form.attachments.get(1);
        // The photo is over 524288 bytes and the form keeps a smaller copy ending in _s.jpg, while
        // the video is copied unchanged under /Videos/.
        assertTrue(photo.length() > 524288 && shot.path.endsWith("_s.jpg") && new File(shot.path).length() < photo.length());
        assertTrue(video.path.contains("/Videos/") && new File(video.path).length() == clip.length());
        assertEquals("(已选择2)", host.text("tv_selectCount"));
        // Tapping the first attachment sends an outside intent whose data path ends with the
        // shot's name.
        host.item("lv_attachements", 0);
        assertTrue(host.outside.peek().getData().getPath().endsWith(shot.name));
        ((ListView) host.view("lv_attachements")).getChildAt(0).findViewById(R.id.img_delete).performClick();
        // Lets the list redraw after the delete before the counter is read.
        host.settle(100);
        assertEquals("(已选择1)", host.text("tv_selectCount"));
        // The video moves up to index 0.
        assertEquals(video, form.attachments.get(0));
    }

    @Test
    public void collectsPathPointsAndSendsThemWithTheReport() throws Exception {
        Host host = open(new Host(), 0);
        host.tapText("新增");
        // The same button starts and stops collection; the first point must come from this
        // position and the last from the second one.
        host.location(30.25, 120.5);
        host.type("media_edit_time", "1");
        host.click("btn_collectionStar_Stop");
        host.settle(1500);
        host.location(30.5, 120.75);
        host.settle(1500);
        host.click("btn_collectionStar_Stop");
        String lonlats = ((DMTUploadActivity) host.current()).lonlats;
        // Each point ends with ';' and split drops the trailing empty part, so
        // "30.25,120.5;30.5,120.75;" counts as 2.
        int points = lonlats.split(";").length;
        assertTrue(points >= 2 && lonlats.startsWith("30.25,120.5;") && lonlats.endsWith("30.5,120.75;"));
        assertEquals("(已采集" + points + ")", host.text("tv_hasCollectCout"));
        host.type("media_edit_title", "巡查路线");
        host.type("media_edit_content", "沿河巡查");
        host.click("ibSetting");
        String key = DMTUploadActivity.lastUploadKeyId;
        assertTrue(host.waitFor(() -> new File("target/uploads/dmt/" + key + "/report.json").exists(), 5000));
        // The report sends the whole string unchanged under jwd.
        assertEquals(lonlats, report(key).getString("jwd"));
    }

    @Test
    public void uploadSendsEachAttachmentAndTheRowEndsUploaded() throws Exception {
        Host host = open(new Host(), 0);
        host.tapText("新增");
        host.type("media_edit_title", "堤防渗漏");
        host.type("media_edit_content", "东堤渗水");
        host.click("imgbtn_takepicture");
        host.camera();
        host.click("imgbtn_video");
        host.camera();
        DMTUploadActivity form = (DMTUploadActivity) host.current();
        String photo = ((Attachment) form.attachments.get(0)).name;
        String video = ((Attachment) form.attachments.get(1)).name;
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof DMTListActivity && count(host, "lv_uplaodList") == 1, 4000));
        // Both files counted: the state reads 2 / 2 and the row's progress bar is gone.
        assertTrue(host.waitFor(() -> "2 / 2".equals(rowText(host, "lv_uplaodList", 0, R.id.tv_state)), 6000));
        assertEquals(View.GONE, ((ListView) host.view("lv_uplaodList")).getChildAt(0).findViewById(R.id.prb_progress).getVisibility());
        String key = DMTUploadActivity.lastUploadKeyId;
        // Each attachment is stored under the report key by its own name.
        assertTrue(new File("target/uploads/dmt/" + key + "/" + photo).exists());
        assertTrue(new File("target/uploads/dmt/" + key + "/" + video).exists());
    }

    @Test
    public void refusedUploadShowsFailureAndRowUploadRetries() throws Exception {
        Host host = open(new Host(), 0);
        host.tapText("新增");
        host.type("media_edit_title", "山体滑坡");
        host.type("media_edit_content", "后山滑坡");
        host.click("imgbtn_video");
        File clip = host.camera();
        String path = ((Attachment) ((DMTUploadActivity) host.current()).attachments.get(0)).path;
        new FileOutputStream(path).close(); // the copy got lost: an empty file
        // An empty attachment makes the upload fail, so the row shows 失败 with its upload button
        // visible.
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> host.current() instanceof DMTListActivity && count(host, "lv_uplaodList") == 1, 4000));
        assertTrue(host.waitFor(() -> "失败".equals(rowText(host, "lv_uplaodList", 0, R.id.tv_state)), 6000));
        View upload = ((ListView) host.view("lv_uplaodList")).getChildAt(0).findViewById(R.id.tv_upload);
        assertEquals(View.VISIBLE, upload.getVisibility());
        // With the contents restored, the row's upload button sends it again and the state reaches
        // 1 / 1.
        Files.copy(clip.toPath(), new File(path).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        upload.performClick();
        assertTrue(host.waitFor(() -> "1 / 1".equals(rowText(host, "lv_uplaodList", 0, R.id.tv_state)), 6000));
        assertTrue(new File("target/uploads/dmt/" + DMTUploadActivity.lastUploadKeyId + "/" + new File(path).getName()).exists());
    }

    @Test
    public void deleteAfterASearchRemovesTheReportAndItsAttachmentRows() {
        Host host = new Host();
        // k5 is seeded once and stays; k3 is seeded again each pass since the previous pass
        // deleted it, and both modules list the same tables.
        seed("k5", "2026-12-13 09:00:00", "河堤裂缝", 0, "/sdcard/f.jpg");
        for (int module : new int[] {0, 1}) { // dmt, then dmt$jx$sheng
            seed("k3", "2026-12-13 10:00:00", "水位上涨", 0, "/sdcard/d.jpg", "/sdcard/e.jpg");
            if (module == 0) {
                open(host, 0);
            } else {
                // Back to the submenu, then the second module.
                host.back();
                host.item("lvSonMenu", 1);
            }
            assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 2, 4000));
            // The search is filtered and then cleared before the delete; row 0 is then k3, the
            // newer report, so only k5 must remain.
            host.type("gq_edit_seach", "河堤");
            host.type("gq_edit_seach", "");
            ((ListView) host.view("lv_uplaodList")).getChildAt(0).findViewById(R.id.tv_delete).performClick();
            assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 1, 4000));
            assertEquals("河堤裂缝", rowText(host, "lv_uplaodList", 0, R.id.tv_msg));
            host.type("gq_edit_seach", "水位"); // the deleted report is gone from what the search finds too
            assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 0, 2000));
            DbManager db = new DbManager(Host.app());
            // One report row and k5's single attachment row are left; k3's two attachment rows are
            // gone with it.
            assertEquals(1, db.query("uploadListTable", null, null, null, null).size());
            assertEquals(1, db.query("attachementTable", null, null, null, null).size());
            // execSql returns false for a table that doesn't exist.
            assertFalse(db.execSql("update missingTable set hasUpload = 'true'"));
        }
    }

    @Test
    public void rowOpensTheDetailWithItsAttachments() throws Exception {
        Host host = new Host();
        // A real three-byte file so the detail's attachment has something to open.
        File file = new File(Host.app().getExternalFilesDir(null), "f.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        seed("k4", "2026-12-13 11:00:00", "河道堵塞", 0, file.getPath());
        open(host, 0);
        assertTrue(host.waitFor(() -> count(host, "lv_uplaodList") == 1, 4000));
        host.item("lv_uplaodList", 0);
        // The detail fills title and content from the seeded row, content being the title plus 详情,
        // and lists one attachment.
        assertTrue(host.waitFor(() -> host.current() instanceof DMTUploadDetailActivity && count(host, "lv_attachements") == 1, 4000));
        assertEquals("河道堵塞", host.text("media_edit_title"));
        assertEquals("河道堵塞详情", host.text("media_edit_content"));
        assertEquals("(已选择1)", host.text("tv_selectCount"));
        host.item("lv_attachements", 0);
        assertEquals(Intent.ACTION_VIEW, host.outside.peek().getAction());
        // The ACTION_VIEW link's path is the file's own path.
        assertEquals(file.getPath(), host.outside.peek().getData().getPath());
    }

    @Test
    public void jiangxiCopyMailsUploadsAndSharesFromTheDetail() throws Exception {
        Host host = open(new Host(), 1);
        host.tapText("新增");
        host.type("media_edit_title", "圩堤险情");
        host.type("media_edit_content", "北圩管涌");
        host.click("imgbtn_takepicture");
        host.camera();
        host.click("ibSetting");
        // In this module ibSetting offers a choice; 发送邮件 sends a chooser whose EXTRA_INTENT is an
        // ACTION_SEND with the title, the content and the photo as its stream.
        host.dialog("发送邮件");
        Intent mail = host.outside.pop().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("圩堤险情", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("北圩管涌", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The photo's file name, used to find the upload and the later share.
        String photo = ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        host.click("ibSetting");
        // The second choice uploads and opens this module's own list class.
        host.dialog("上传");
        assertTrue(host.waitFor(() -> host.current() instanceof net.synero.shzh.dmt.jiangxi.sheng.DMTListActivity
                && count(host, "lv_uplaodList") == 1, 4000));
        assertTrue(host.waitFor(() -> "1 / 1".equals(rowText(host, "lv_uplaodList", 0, R.id.tv_state)), 6000));
        assertTrue(new File("target/uploads/dmt/" + net.synero.shzh.dmt.jiangxi.sheng.DMTUploadActivity.uploadKeyId + "/" + photo).exists());
        host.item("lv_uplaodList", 0);
        assertTrue(host.waitFor(() -> count(host, "lv_attachements") == 1, 4000));
        assertEquals("圩堤险情", host.text("media_edit_title"));
        // In the detail ibSetting shares again with the same photo attached.
        host.click("ibSetting");
        assertEquals(photo, ((android.net.Uri) host.outside.pop().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        host.item("lv_attachements", 0);
        // Tapping the attachment opens the same photo.
        assertTrue(host.outside.pop().getData().getPath().endsWith(photo));
    }
}
