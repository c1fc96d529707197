/*
 * Covers the document screens in the second main-menu group, one per row of lvSonMenu: a plain
 * file list, a sectioned ExpandableListView and a searchable plan list. Each test logs in through
 * open, filters or picks an entry, and on the detail screen plays the page's download start
 * through the WebView's listener. The saved file is then offered to other apps as a view intent
 * that lands in host.outside. When checkActivities makes that intent fail to resolve, a toast is
 * expected instead.
 */
package net.synero.shzh.xgzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class XGZLTest {

    /**
     * Logs in, opens the document group and taps the given row of its sub-menu. Rows 0, 1 and 2
     * are the three list variants tested below.
     */
    static Host open(int row) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("资料与通讯");
        host.item("lvSonMenu", row);
        return host;
    }

    static boolean rows(Host host, String list, int count) {
        return host.waitFor(() -> ((ListView) host.view(list)).getAdapter() != null
                && ((ListView) host.view(list)).getAdapter().getCount() == count, 8000);
    }

    /** Plays the web page starting the download of the document it shows. */
    static void download(Host host) {
        WebView web = (WebView) host.view("webFile");
        // The page's last loaded URL is passed as the download, so the saved file is the document
        // the detail screen was showing.
        shadowOf(web).getDownloadListener().onDownloadStart(shadowOf(web).getLastLoadedUrl(), "", "", "", 0);
    }

    @Test
    public void opensADocumentOfTheChosenType() {
        Host host = open(0);
        assertTrue(rows(host, "lvFile", 4));
        host.click("ibSetting");
        // Type 1 in the type list narrows the four files to one.
        host.item("lvListType", 1);
        assertTrue(rows(host, "lvFile", 1));
        host.item("lvFile", 0);
        assertTrue(host.current() instanceof XGZLDetailActivity);
        download(host);
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 8000));
        Intent view = host.outside.pop();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new File(view.getData().getPath()).getName().equals("yuliang_guifan.pdf"));
        // The saved length of 37 bytes must match the document in the test data.
        assertEquals(37L, new File(view.getData().getPath()).length());
    }

    @Test
    public void tellsWhenNoAppOpensTheDocument() {
        Host host = open(0);
        assertTrue(rows(host, "lvFile", 4));
        // With checkActivities on, starting an intent that no installed activity handles throws,
        // and that failure is what must lead to the toast.
        shadowOf(Host.app()).checkActivities(true);
        host.item("lvFile", 0);
        download(host);
        assertTrue(host.waitFor(() -> "手机无法打开文件，请下载相关软件！".equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    @Test
    public void hangzhouShowsSectionsAndOpensTheirFiles() {
        Host host = open(1);
        ExpandableListView list = (ExpandableListView) host.view("lvFile");
        assertTrue(host.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2, 8000));
        // The header view is built straight from the adapter to read its label, which is the
        // section name followed by its file count in parentheses.
        TextView section = (TextView) list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.gq_sk_group_name);
        assertEquals("防台风(2)", section.getText().toString());
        host.tapText("防台风(2)");
        // An entry still waiting for upload has no document, so tapping it only shows a toast.
        host.tapText("防台风工作手册(待上传)");
        assertEquals("没有文档", ShadowToast.getTextOfLatestToast());
        host.click("ibSetting");
        host.item("lvListType", 1);
        assertTrue(host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1, 8000));
        host.tapText("监测(1)");
        host.tapText("雨量站建设技术规范");
        assertTrue(host.current() instanceof XGZLDetailActivity);
        assertTrue(shadowOf((WebView) host.view("webFile")).getLastLoadedUrl().endsWith("/yuliang_guifan.pdf"));
    }

    @Test
    public void sanyaPlansAreSearchedByNameAndOpened() {
        Host host = open(2);
        assertTrue(rows(host, "lvFile", 2));
        host.type("gq_edit_seach", "山洪");
        assertTrue(rows(host, "lvFile", 1));
        // The search is cleared before switching type, so only the type filter decides the single
        // remaining row.
        host.type("gq_edit_seach", "");
        host.click("ibSetting");
        host.item("lvListType", 1);
        assertTrue(rows(host, "lvFile", 1));
        host.item("lvFile", 0);
        // This detail screen is a separate class with the same simple name, from the sy.yacx
        // package.
        assertTrue(host.current() instanceof net.synero.shzh.xgzl.sy.yacx.XGZLDetailActivity);
        download(host);
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 8000));
        assertEquals("tianya_quji.pdf", new File(host.outside.pop().getData().getPath()).getName());
    }
}
