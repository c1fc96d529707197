/*
 * Worker thread that deletes one upload record, then posts message 1003 to the list activity's
 * handler with the record map. The database work stays off the UI thread, and the handler then
 * removes that map from the list.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.os.Message;

import java.util.HashMap;

final class DMTListActivity$3$1 extends Thread {

    final DMTListActivity$3 activity;
    private final String uploadKeyId; 
    private final HashMap recordMap;

    DMTListActivity$3$1(DMTListActivity$3 deleteListener, String keyId, HashMap recordItem) {
        activity = deleteListener;
        uploadKeyId = keyId;
        recordMap = recordItem;
    }

    public void run()
    {
        String args1[] = {
            uploadKeyId
        };
        String args2[] = {
            "uploadKeyId"
        };
        // Both tables are keyed by the same uploadKeyId, so the record row and its attachment rows
        // go together.
        activity.activity.dbHelper.delete("uploadListTable", "uploadKeyId=?", args1);
        activity.activity.dbHelper.delete("attachementTable", "uploadKeyId=?", args1);
        Message m = new Message();
        m.what = 1003;
        m.obj = recordMap;
        activity.activity.handler.sendMessage(m);
    }

}
