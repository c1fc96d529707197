/*
 * Loads the attachments saved under one upload key from the local database into the detail
 * activity's attachments list on a background thread. Dialog 2003 is shown from onPreExecute until
 * onPostExecute. After loading, the task closes the database, builds a DetailAdapter over that
 * list on the first run or notifies the existing adapter, and refreshes the activity's selected
 * count. Rows are appended without clearing the list first.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.os.AsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.dmt.Attachment;
import net.synero.shzh.dmt.DbManager;
import net.synero.util.NetworkUtil;

final class LoadAttachmentsTask extends AsyncTask {

    final DMTUploadDetailActivity activity;
    String uploadKeyId;

    LoadAttachmentsTask(final DMTUploadDetailActivity activity) {
        super();
        this.activity = activity;
        this.uploadKeyId = "";
    }

    /**
     * Returns an empty string when opening the database throws and null after a normal load;
     * onPostExecute does not read the value.
     */
    private Object loadAttachments(final String... args) {
        final String str1 = "";
        try {
            // The database is opened when external storage is mounted, as the list screen does.
            final boolean flag = NetworkUtil.isSdCardAvailable();
            // When external storage is unavailable, no new DbManager is made here, so the query
            // below uses whatever dbHelper the activity already holds.
            if (flag) {
                this.activity.dbHelper = new DbManager(this.activity);
                this.activity.dbHelper.open();
            }
        } catch (SQLException e) {
            return str1;
        }

        // The first argument is the upload key, and it becomes the only selection argument for the
        // uploadKeyId filter.
        this.uploadKeyId = (String) args[0];
        final String[] selectionArgs = {this.uploadKeyId};
        final String[] columns = {"_id", "uploadKeyId", "title", "name",
                "uuid", "type", "path"};
        final ArrayList list = new ArrayList();
        ArrayList list1 = this.activity.dbHelper.query("attachementTable",
                columns, "uploadKeyId=?", selectionArgs, "time desc");
        if (list1.size() > 0) {
            for (int j = 0; j < list1.size(); j++) {
                // Each result row is a HashMap keyed by column name.
                final HashMap items = (HashMap) list1.get(j);
                final Attachment attach = new Attachment();
                attach.name = (String) items.get("name");
                attach.path = (String) items.get("path");
                attach.type = (String) items.get("type");
                attach.uuid = (String) items.get("uuid");
                this.activity.attachments.add(attach);
            }
        }
        return null;
    }

    protected final Object doInBackground(final Object... args) {
        final Object localObject2 = args;
        // The cast works only if execute receives a String array as its varargs array; separate
        // String arguments arrive as an Object array and fail here.
        final String[] args1 = (String[]) localObject2;
        final Object localObject1 = loadAttachments(args1);
        return localObject1;
    }

    protected final void onPostExecute(final Object result) {
        this.activity.removeDialog(2003);
        // The database is closed here on the UI thread after the background query is done with it.
        if (this.activity.dbHelper != null) {
            this.activity.dbHelper.close();
        }
        if (this.activity.detailHelper == null) {
            this.activity.detailHelper = new DetailAdapter(this.activity,
                    this.activity.attachments);
            this.activity.attachmentList
                    .setAdapter(this.activity.detailHelper);
        } else {
            this.activity.detailHelper.notifyDataSetChanged();
        }
        this.activity.refreshSelectedCount();
        super.onPostExecute(result);
    }

    protected final void onPreExecute() {
        this.activity.showDialog(2003);
        super.onPreExecute();
    }
}
