/*
 * Checks the contact directory. After login, the main screen's start of DownloadService fills
 * ContactStore, and the directory then browses groups, searches by name, opens a contact and sends
 * an SMS intent. The second test runs the service again by hand with a redownload extra and checks
 * that the stored groups are unchanged. Both tests wait for the preload before they read
 * ContactStore.
 */
package net.synero.shzh.txl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.DownloadService;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class TXL2Test {

    /** The main menu's start of DownloadService stores the contact groups. */
    static boolean preloaded(Host host) {
        // Two top-level groups under parent id "-1" mark the preload as finished.
        return host.waitFor(() -> ContactStore.loadGroupsByParent("-1").size() == 2, 8000);
    }

    /**
     * True once the list named "list" has an adapter with exactly `count` rows. The null check
     * covers the moment before the first load sets an adapter.
     */
    static boolean rows(Host host, int count) {
        return host.waitFor(() -> ((ListView) host.view("list")).getAdapter() != null
                && ((ListView) host.view("list")).getAdapter().getCount() == count, 8000);
    }

    @Test
    public void mainMenuPreloadsContactsToBrowseSearchAndText() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertTrue(preloaded(host));
        host.tapText("资料与通讯");
        // Row 5 of this group's sub-menu opens the directory.
        host.item("lvSonMenu", 5);
        assertTrue(rows(host, 2));
        host.item("list", 0);
        assertTrue(rows(host, 2));
        assertEquals("防汛指挥部", host.text("tvTitle"));
        host.back();
        // The current adapter is kept so that the reload triggered by ibSetting can be seen as a
        // new adapter object, even though the row count stays at 2.
        ListView list = (ListView) host.view("list");
        Object shown = list.getAdapter();
        host.click("ibSetting");
        assertTrue(host.waitFor(() -> list.getAdapter() != shown, 8000));
        assertTrue(rows(host, 2));
        host.type("gq_edit_seach", "张");
        assertTrue(rows(host, 1));
        // An empty search must bring back the group view and not leave the last results.
        host.type("gq_edit_seach", "");
        assertTrue(rows(host, 2)); // the groups come back
        host.type("gq_edit_seach", "张");
        assertTrue(rows(host, 1));
        host.item("list", 0);
        assertTrue(host.current() instanceof TXL2DetailActivity);
        assertEquals("张丽", host.text("username"));
        ((ViewGroup) host.view("llphones")).getChildAt(0).findViewById(R.id.btnmessage).performClick();
        host.settle(100);
        // The SMS intent is not handled inside the app; it is popped from host.outside and its
        // action and recipient are checked.
        Intent sms = host.outside.pop();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000003", sms.getDataString());
    }

    @Test
    public void aMapScreensAreaRedownloadKeepsTheContacts() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertTrue(preloaded(host));
        Intent area = new Intent(Host.app(), DownloadService.class)
                .putExtra("ext", ShzhCommon.getCurApp(host.current()).toString()).putExtra("redownload", true);
        // The service is built and its intent handled on this thread, so the group count below is
        // read after the redownload has run.
        Robolectric.buildIntentService(DownloadService.class, area).create().handleIntent().destroy();
        assertEquals(2, ContactStore.loadGroupsByParent("-1").size());
    }
}
