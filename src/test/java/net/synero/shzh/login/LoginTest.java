package net.synero.shzh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class LoginTest {

    @Test
    public void logsInAndOpensTheMenu() {
        Host host = new Host();
        host.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 4000));
        host.type("etName", "admin");
        host.type("etPwd", "shzh2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertEquals("山洪灾害防御演示", host.text("tvTitle"));
    }
}
