package net.synero.shzh;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.json.JSONObject;

import stub.Host;

/** Logs in and opens a module of the issue 10 menu groups, as a user does. */
public final class MiscMenu {
    public static Host open(String group, String module) {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        host.tapText(group);
        ListView modules = (ListView) host.view("lvSonMenu");
        for (int row = 0; row < modules.getCount(); row++) {
            if (module.equals(((JSONObject) modules.getItemAtPosition(row)).optString("APPNAME"))) {
                host.item("lvSonMenu", row);
                return host;
            }
        }
        throw new AssertionError("no module " + module);
    }
}
