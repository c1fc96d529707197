package net.synero.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens downloaded files with the app that handles their type, shares text, and prepares the
 * folders and paths that downloads are saved to.
 */
public final class FileOpener {

    /** Creates the folder when it is missing; false on a null path or when it can't be made. */
    public static boolean ensureDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Full path on external storage for the file named by the URL's last part. */
    public static String getSavePath(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), "shzh/download");
        return new File(dir, FileChecker.getFileName(url)).getAbsolutePath();
    }

    public static void openFile(String path, Context context) {
        openFile(new File(path), context);
    }

    /**
     * ACTION_VIEW of the file's content link with the MIME type of its extension; an APK goes to
     * the installer.
     */
    public static void openFile(File file, Context context) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileLinkProvider.uriFor(file), type == null ? "*/*" : type);
        context.startActivity(intent);
    }

    /** Shares a text through ACTION_SEND. */
    public static void open(String subject, String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
