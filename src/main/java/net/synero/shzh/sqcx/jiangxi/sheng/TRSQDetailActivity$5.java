/*
 * Delayed task that closes the nodata notice from onResult, skipping the dismiss once the activity
 * is destroyed.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.app.AlertDialog;

final class TRSQDetailActivity$5 implements Runnable {
    private final AlertDialog dialog;
    final TRSQDetailActivity activity;

    TRSQDetailActivity$5(TRSQDetailActivity activity,
                         AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (!activity.isDestroyed()) this.dialog.dismiss();
    }
}
