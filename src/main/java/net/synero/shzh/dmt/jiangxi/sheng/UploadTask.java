/*
 * Saves a new upload on a background thread through the activity's saveUpload while dialog 2003 is
 * shown. Afterwards it returns the app info and the upload key to the caller as a result and
 * closes the activity.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

final class UploadTask extends AsyncTask {

    final DMTUploadActivity activity;

    UploadTask(final DMTUploadActivity dmtUploadActivity) {
        super();
        this.activity = dmtUploadActivity;
    }

    protected final Object doInBackground(final Object... args) {
        // The arguments are positional: category, title, content, then the list of attachments;
        // any other order fails the casts.
        final Object[] args1 = (Object[]) args;
        final String category = (String) args1[0];
        final String title = (String) args1[1];
        final String content = (String) args1[2];
        final ArrayList attach = (ArrayList) args1[3];
        this.activity.saveUpload(category, title, content, attach);
        return null;
    }

    protected final void onPostExecute(final Object result) {
        this.activity.removeDialog(2003);
        final Intent i = new Intent();
        i.putExtra("app", this.activity.appInfo.toString());
        // Read from a static field of DMTUploadActivity, not from this task.
        i.putExtra("uploadKeyId", DMTUploadActivity.uploadKeyId);
        // -1 is Activity.RESULT_OK.
        this.activity.setResult(-1, i);
        this.activity.finish();
        super.onPostExecute(result);
    }

    protected final void onPreExecute() {
        this.activity.showDialog(2003);
        super.onPreExecute();
    }
}
