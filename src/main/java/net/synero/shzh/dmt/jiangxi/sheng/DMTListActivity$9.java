/*
 * Closes the database on a background thread when the list activity is destroyed, and does nothing
 * if the helper was never created.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

final class DMTListActivity$9 implements Runnable {

    final DMTListActivity activity;
    @Override
    public void run() {
        if (activity.dbHelper != null)
            activity.dbHelper.close();
    }

    DMTListActivity$9(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
