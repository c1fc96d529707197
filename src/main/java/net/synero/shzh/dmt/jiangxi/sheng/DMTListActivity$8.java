/*
 * Handles, on the UI thread, the messages posted by the list activity's worker threads, and
 * applies their results to the list and dialogs.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class DMTListActivity$8 extends Handler {

    final DMTListActivity activity;

    public void handleMessage(Message msg) {
        switch (msg.what) {
        // DMTListActivity$6 posts 1001 once the database is open, and this starts the list load.
        case 1001:
            ListLoadTask loadTask = new ListLoadTask(activity);
            loadTask.execute(new String[] {});
            break;
        // The delete thread posts 1003. The same map object is removed from uploadRecords and from
        // the adapter, then the progress dialog 2003 is discarded.
        case 1003:
            HashMap uploadItem = (HashMap) msg.obj;
            activity.uploadRecords.remove(uploadItem);
            activity.adapter.remove(uploadItem);
            activity.removeDialog(2003);
            break;
        }
    }

    DMTListActivity$8(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
