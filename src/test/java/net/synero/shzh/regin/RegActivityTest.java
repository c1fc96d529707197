/*
 * Walks the sign-up form reached from the login screen. One round of bad input shows three field
 * errors, a taken name gets a failure dialog, and a new name succeeds and can then log in. fill
 * types all three fields and submits with btnReg, the same id as the button that opened the form
 * from login. error turns the EditText error into text, so a field with no error reads as "null".
 */
package net.synero.shzh.regin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import net.synero.shzh.login.LoginActivity;
import net.synero.shzh.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class RegActivityTest {

    @Test
    public void signsUpChecksTheFormAndRefusesATakenName() {
        Host host = new Host();
        host.launch(LoginActivity.class, new Intent());
        host.click("btnReg");
        assertTrue(host.current() instanceof RegActivity);
        // Each input trips one rule: an empty name, a 5-character password and a repeat that does
        // not match.
        fill(host, "", "12345", "123456");
        assertEquals("用户名格式应为 名称@地区", error(host, "etName"));
        assertEquals("密码长度不能少于6位", error(host, "etPwd"));
        assertEquals("两次输入的密码不一致", error(host, "etRepwd"));

        fill(host, "admin", "secret1", "secret1");
        // The wait is on any dialog whose message starts with the shared prefix, and the full text
        // is checked afterwards, so success and failure are told apart only once a dialog is up.
        assertTrue(host.waitFor(() -> host.dialogView() != null && host.text("android:message").startsWith("注册"), 5000));
        assertEquals("注册失败", host.text("android:message"));
        // Back dismisses the dialog and leaves the form up for the next fill.
        host.back();

        // The name has the name@area form and both passwords match with at least six characters.
        fill(host, "lihua@taizhou", "lihua#2024", "lihua#2024");
        assertTrue(host.waitFor(() -> host.dialogView() != null && host.text("android:message").startsWith("注册"), 5000));
        assertEquals("注册成功", host.text("android:message"));
        // Confirming returns to the login screen, where the new account must log in.
        host.dialog("确定");
        assertTrue(host.current() instanceof LoginActivity);
        host.type("etName", "lihua@taizhou");
        host.type("etPwd", "lihua#2024");
        host.click("btnLogin");
        assertTrue(host.waitFor(() -> host.current() instanceof MainActivity, 8000));
    }

    private static void fill(Host host, String name, String password, String again) {
        host.type("etName", name);
        host.type("etPwd", password);
        host.type("etRepwd", again);
        host.click("btnReg");
    }

    private static String error(Host host, String field) {
        return String.valueOf(((EditText) host.view(field)).getError());
    }
}
