/*
 * Dialog button handler that runs loadData again with the times already stored on the activity.
 */
package net.synero.shzh.sszy.yongding;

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
