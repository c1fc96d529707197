package net.synero.shzh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import stub.Host;

/** Logs in as the demo user and opens a module from its menu group, as a user would. */
public final class SummaryMenu {
    public static Host open(String group, String module, Class<? extends Activity> screen) {
        return tap(group(group), module, screen);
    }

    /** Logs in and opens the group's sub-menu. */
    public static Host group(String group) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText(group);
        return host;
    }

    /** Taps the module's row in the sub-menu list and waits for its screen. */
    public static Host tap(Host host, String module, Class<? extends Activity> screen) {
        ListView modules = (ListView) host.view("lvSonMenu");
        // Only drawn rows are checked; every match is tapped, and a missing module shows only as
        // the timeout below.
        for (int row = 0; row < modules.getChildCount(); row++) {
            if (module.equals(((TextView) modules.getChildAt(row).findViewById(R.id.text)).getText().toString())) {
                // A child index; it equals the adapter position only while the list is at its top.
                host.item("lvSonMenu", row);
            }
        }
        // Waits up to 4 s for the given screen class.
        assertTrue(host.waitFor(() -> screen.isInstance(host.current()), 4000));
        return host;
    }

    /** Takes the device's network away (null) or gives it back. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo old = manager.getActiveNetworkInfo();
        // NetworkUtil.isNetworkAvailable reads getActiveNetworkInfo, so null makes it report no
        // network.
        shadowOf(manager).setActiveNetworkInfo(info);
        return old;
    }
}
