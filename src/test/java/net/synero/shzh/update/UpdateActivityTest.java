/*
 * Checks the upgrade screen: it shows the current version, finds a newer one with its notes, and
 * after 更新 hands out an install Intent. The test then confirms that the downloaded package is 2048
 * bytes, both as a file and when read through the ContentResolver.
 */
package net.synero.shzh.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;

import net.synero.shzh.CoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class UpdateActivityTest {

    @Test
    public void downloadsTheNewerVersionAndOpensIt() throws Exception {
        // CoreMenu.open returns a Host already on 系统升级 under 系统管理.
        Host host = CoreMenu.open("系统管理", "系统升级");
        assertEquals("当前版本：2.2.22", host.text("tvver"));
        host.click("btupdate");
        // The wait needs a dialog whose message starts with 发现, the newer-version message.
        assertTrue(host.waitFor(() -> host.dialogView() != null && host.text("android:message").startsWith("发现"), 8000));
        assertEquals("发现有升级版本，更新内容:\n新增雨量站图层", host.text("android:message"));
        host.dialog("更新");
        // Waits until some Intent has been handed out, then peeks at it without removing it.
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 8000));
        Intent open = host.outside.peek();
        assertEquals("application/vnd.android.package-archive", open.getType());
        // The file behind the Intent's URI path must be 2048 bytes.
        assertEquals(2048, new File(open.getData().getPath()).length());
        assertEquals("content", open.getData().getScheme()); // Android 7 and later refuse file links
        // The same 2048 bytes can be read through a content URI, counted with available() on the
        // opened stream.
        assertEquals(2048, Host.app().getContentResolver().openInputStream(open.getData()).available());
    }
}
