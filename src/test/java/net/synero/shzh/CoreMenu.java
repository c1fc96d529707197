package net.synero.shzh;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;
import net.synero.shzh.main.menu.SonMenuActivity;

import org.robolectric.shadows.ShadowEnvironment;

import stub.Host;

/** The start of every core test: log in and open a module of a menu group. */
public final class CoreMenu {

    /**
     * Logs in as the demo user and waits up to 8 s for the main screen and 2 s for the sub-menu.
     */
    public static Host open(String group, String module) {
        // A device with its storage card in: the app keeps pictures and downloads there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText(group);
        assertTrue(host.waitFor(() -> host.current() instanceof SonMenuActivity, 2000));
        // The module is looked up among the drawn rows only; see tap.
        tap(host, module);
        return host;
    }

    /** Taps the sub-menu row showing the label. */
    public static void tap(Host host, String label) {
        ListView list = (ListView) host.view("lvSonMenu");
        // getChildCount covers only the drawn rows; a module scrolled out of view ends in the
        // exception below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                // The child index counts from the first visible row, so that position is added to
                // get the adapter position.
                host.item("lvSonMenu", list.getFirstVisiblePosition() + i);
                return;
            }
        }
        throw new IllegalArgumentException("no menu row " + label);
    }
}
