/*
 * Cancel button of the error alerts: only closes the dialog, leaving the current summary and chart
 * as they are.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.content.DialogInterface;

final class TRSQDetailActivity$7 implements DialogInterface.OnClickListener {
    final TRSQDetailActivity activity;

    TRSQDetailActivity$7(TRSQDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        dialog.dismiss();
    }
}
