/*
 * Exercises the way into the app: the start screen's hand-over, a good login, empty-field checks,
 * a rejected password, a choice between two applications, and auto-login against logout. login
 * launches LoginActivity fresh, types both fields and taps btnLogin, and each test then waits on
 * what follows. Later checks read state that ShzhCommon keeps across launches: the current app,
 * the user and the logout flag.
 */
package net.synero.shzh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class LoginTest {
    private final Host host = new Host();

    private void login(String name, String password) {
        host.launch(LoginActivity.class, new Intent());
        host.type("etName", name);
        host.type("etPwd", password);
        host.click("btnLogin");
    }

    @Test
    public void startScreenHandsOverToLoginAfterTwoSeconds() {
        host.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        // After one second the start screen must still be current, and within the following wait
        // it must give way to login.
        host.settle(1000);
        assertTrue(host.current() instanceof StartActivity);
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 3000));
    }

    @Test
    public void logsInAndOpensTheMenu() {
        login("admin", "shzh2024");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertEquals("山洪灾害防御演示", host.text("tvTitle"));
        // The APPLICATIONTAG of the application stored as current at login.
        assertEquals("shzh", ShzhCommon.getCurApp(host.current()).optString("APPLICATIONTAG"));
        String images = ShzhCommon.getNetImageDir(host.current());
        // The test waits for main.png, then checks the two icons without waiting, so they are
        // expected by the time main.png exists.
        assertTrue(host.waitFor(() -> new File(images, "main.png").exists(), 3000));
        assertTrue(new File(images, "icons/sz.png").exists() && new File(images, "icons/zx.png").exists());
    }

    @Test
    public void emptyFieldsShowErrorsAndSendNothing() {
        login("", "");
        assertEquals("请输入用户名", String.valueOf(((EditText) host.view("etName")).getError()));
        assertEquals("请输入密码", String.valueOf(((EditText) host.view("etPwd")).getError()));
        // Settling shows that nothing left the login screen, and getUser returns an empty string
        // because no user was stored.
        host.settle(500);
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("", ShzhCommon.getUser(host.current()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("admin", "wrong");
        // dump() is searched for the server's message text.
        assertTrue(host.waitFor(() -> host.dump().contains("用户名或密码错误"), 8000));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void twoApplicationsOfferAChoice() {
        login("zhang", "zhang2024");
        assertTrue(host.waitFor(() -> host.dump().contains("杭州防汛"), 8000));
        // Picks that entry in the choice dialog, whose title then appears in the menu header.
        host.dialog("杭州防汛");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        assertEquals("杭州防汛", host.text("tvTitle"));
    }

    @Test
    public void autoLoginAndLogout() {
        login("admin", "shzh2024");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
        // Relaunching the start screen after a login reaches MainActivity without typing anything.
        host.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 6000));

        host.tapText("注销");
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 4000));
        // After logout the name field keeps the last user.
        assertEquals("admin", host.text("etName"));
        assertTrue(ShzhCommon.isZuxiao(host.current()));
        host.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        // With the isZuxiao flag set, the start screen still leaves the user on login after three
        // seconds, so no auto-login happens.
        host.settle(3000);
        assertTrue(host.current() instanceof LoginActivity);
    }
}
