package net.synero.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts another installed app by its package name.
 */
public final class AppLauncher {

    /** Returns false when the package is not installed. */
    public static boolean launch(Activity activity, String packageName) {
        // Null both when the package is missing and when it has no launcher activity; false covers
        // both.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
