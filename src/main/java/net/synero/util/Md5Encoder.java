/*
 * Helpers that show a short toast. One takes the text and one takes a string resource.
 */
package net.synero.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast messages.
 */
public final class Md5Encoder {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource is resolved to text and then shown like any other message.
     */
    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }
}
