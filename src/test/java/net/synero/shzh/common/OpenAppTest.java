/*
 * Checks modules that hand off to another app. With the app missing, the module asks to download
 * it, and confirming yields an install intent for a 1024-byte package file. Once a package with
 * that shared user id and a launcher activity is registered in the shadowed package manager, the
 * same row launches it with the user name as an extra. A second module's confirmed download must
 * land in the app's download folder.
 */
package net.synero.shzh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;

import net.synero.shzh.CoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class OpenAppTest {

    @Test
    public void externalAppIsDownloadedThenLaunched() {
        Host host = CoreMenu.open("网页与图片", "随行通");
        assertEquals("该模块需要安装随行通软件,系统将为您自动下载", host.text("android:message"));
        host.dialog("确定");
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 8000));
        Intent install = host.outside.pop();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file path; the file it names must already hold 1024
        // bytes.
        assertEquals(1024, new File(install.getData().getPath()).length());

        // The package name differs from the shared user id, so the launch check below tells the
        // two apart.
        PackageInfo txl = new PackageInfo();
        txl.packageName = "com.example.txl";
        txl.sharedUserId = "com.suixing.im.ui.txl";
        txl.applicationInfo = new ApplicationInfo();
        txl.applicationInfo.packageName = txl.packageName;
        txl.applicationInfo.processName = txl.packageName;
        shadowOf(host.current().getPackageManager()).installPackage(txl);
        // Gives the package a MAIN/LAUNCHER activity so that a launch intent can be resolved for
        // it.
        shadowOf(host.current().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(txl.packageName),
                launcher(txl.packageName));
        CoreMenu.tap(host, "随行通");
        // No wait and no dialog this time: with the package present, the tap records a launch
        // intent at once.
        Intent launch = host.outside.pop();
        assertEquals("com.example.txl", launch.getComponent().getPackageName());
        assertEquals("admin", launch.getStringExtra("name"));

        // This module's app is not installed, so it prompts for a download as the first module
        // did.
        CoreMenu.tap(host, "视频监控");
        host.dialog("确定");
        assertTrue(host.waitFor(() -> !host.outside.isEmpty(), 8000));
        assertTrue(host.outside.pop().getData().getPath().endsWith("/shzh/download/ivms.apk"));
    }

    /**
     * Builds the resolve entry for a launcher activity named after the package, with its
     * application info filled in.
     */
    private static android.content.pm.ResolveInfo launcher(String pkg) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".MainActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }
}
