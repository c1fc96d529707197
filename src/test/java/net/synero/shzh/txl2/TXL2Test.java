package net.synero.shzh.txl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.DownloadService;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class TXL2Test {

    /** Runs the contact downloads the app started, as the system runs an IntentService; returns their ext. */
    static String runDownloads(Host host) {
        String ext = null;
        Intent intent;
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                ext = intent.getStringExtra("ext");
                Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent().destroy();
            }
        }
        host.settle(100);
        return ext;
    }

    static boolean rows(Host host, int count) {
        return host.waitFor(() -> ((ListView) host.view("list")).getAdapter() != null
                && ((ListView) host.view("list")).getAdapter().getCount() == count, 8000);
    }

    @Test
    public void mainMenuPreloadsContactsToBrowseSearchAndText() throws Exception {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertTrue(new JSONObject(runDownloads(host)).getString("GROUP").endsWith("/documents/groups"));
        host.tapText("资料与通讯");
        host.item("lvSonMenu", 5);
        assertTrue(rows(host, 2));
        host.item("list", 0);
        assertTrue(rows(host, 2));
        assertEquals("防汛指挥部", host.text("tvTitle"));
        host.back();
        host.click("ibSetting");
        runDownloads(host);
        assertTrue(rows(host, 2));
        host.type("gq_edit_seach", "张");
        assertTrue(rows(host, 1));
        host.item("list", 0);
        assertTrue(host.current() instanceof TXL2DetailActivity);
        assertEquals("张丽", host.text("username"));
        ((ViewGroup) host.view("llphones")).getChildAt(0).findViewById(R.id.btnmessage).performClick();
        host.settle(100);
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
        runDownloads(host);
        Intent area = new Intent(Host.app(), DownloadService.class)
                .putExtra("ext", ShzhCommon.getCurApp(host.current()).toString()).putExtra("redownload", true);
        Robolectric.buildIntentService(DownloadService.class, area).create().handleIntent().destroy();
        assertEquals(2, ContactStore.loadGroupsByParent("-1").size());
    }
}
