/*
 * Static checks for whether a network connection is up and whether external storage is mounted.
 */
package net.synero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import net.synero.shzh.common.BaseApplication;

/**
 * Network and external storage state.
 */
public final class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Same as isNetworkAvailable, for callers without a Context. */
    public static boolean isAvailable() {
        // Relies on BaseApplication.instance being set before this is called.
        return isNetworkAvailable(BaseApplication.instance);
    }

    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts. Read-only or unmounted storage gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
