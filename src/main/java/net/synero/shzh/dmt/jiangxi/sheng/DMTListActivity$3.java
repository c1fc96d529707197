/*
 * Handles a delete request from the list adapter. It shows progress dialog 2003 and starts the
 * delete thread, and the handler removes that dialog when message 1003 arrives.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import java.util.HashMap;

import net.synero.shzh.dmt.OnItemDeleteListener;

final class DMTListActivity$3 implements OnItemDeleteListener {

    final DMTListActivity activity;
    @Override
    public void onItemDelete(final String uploadKeyId, final HashMap recordMap) {
        activity.showDialog(2003);
        (new DMTListActivity$3$1(this, uploadKeyId, recordMap)).start();

    }

    DMTListActivity$3(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
