/*
 * Dialog button handler that repeats the request with the activity's current start and end times.
 */
package net.synero.shzh.sszy.jiangxi;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final SSZYActivity activity;

    RetryClickListener(SSZYActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadData();
    }

}
