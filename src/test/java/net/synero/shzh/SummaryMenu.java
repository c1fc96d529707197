package net.synero.shzh;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import stub.Host;

/** Logs in as the demo user and opens a module of issue 12 from its menu group (the sub-menu is a list), as a user would. */
public final class SummaryMenu {
    public static Host open(String group, String module, Class<? extends Activity> screen) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText(group);
        ListView modules = (ListView) host.view("lvSonMenu");
        for (int row = 0; row < modules.getChildCount(); row++) {
            if (module.equals(((TextView) modules.getChildAt(row).findViewById(R.id.text)).getText().toString())) {
                host.item("lvSonMenu", row);
            }
        }
        assertTrue(host.waitFor(() -> screen.isInstance(host.current()), 4000));
        return host;
    }
}
