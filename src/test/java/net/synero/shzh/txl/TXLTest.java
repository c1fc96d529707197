/*
 * Walks the contacts module under 资料与通讯: it logs in, opens the list, checks that a contacts cache
 * file was written, steps into a group and back, searches by subgroup name and by person, and
 * dials from the detail screen. rows() is the shared wait, true once the list called list holds
 * exactly the given number of items. The dial is checked from the Intent taken off host.outside.
 */
package net.synero.shzh.txl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import net.synero.shzh.R;
import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class TXLTest {

    /**
     * host.view("list") is looked up again on every poll, so the check follows whichever screen is
     * current; it is true once the adapter exists with exactly count items, and it waits up to
     * 8000 ms.
     */
    static boolean rows(Host host, int count) {
        return host.waitFor(() -> ((ListView) host.view("list")).getAdapter() != null
                && ((ListView) host.view("list")).getAdapter().getCount() == count, 8000);
    }

    @Test
    public void browsesSearchesAndDialsContacts() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText("资料与通讯");
        // Row 4 of that sub-menu opens the contacts list.
        host.item("lvSonMenu", 4);
        assertTrue(rows(host, 2));
        // The cache file must be non-empty; File.length() gives 0 for a missing file too.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shzh/contancts_cache/contacts_cache.dat").length() > 0);
        // Row 0 opens the group 防汛指挥部, which has 2 entries.
        host.item("list", 0);
        assertTrue(rows(host, 2));
        assertEquals("防汛指挥部", host.text("tvTitle"));
        host.back();
        assertTrue(rows(host, 2));
        // ibSetting opens the search screen, which starts with 2 rows.
        host.click("ibSetting");
        assertTrue(rows(host, 2));
        host.type("gq_edit_seach", "乡镇"); // a subgroup is found by its name
        assertTrue(rows(host, 1));
        // Typing again replaces the query, and 张 finds one person.
        host.type("gq_edit_seach", "张");
        assertTrue(rows(host, 1));
        host.item("list", 0);
        // Checked at once after the tap, without a wait.
        assertTrue(host.current() instanceof TXLDetailActivity);
        assertEquals("张丽", host.text("username"));
        ((ViewGroup) host.view("llphones")).getChildAt(0).findViewById(R.id.btncall).performClick();
        host.settle(100);
        // The call button's Intent is taken from host.outside, and it must be ACTION_DIAL with the
        // tel: number.
        Intent dial = host.outside.pop();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());
    }
}
