/*
 * Retry button of the error alerts: reloads the 10 data set, whatever range was showing before.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.content.DialogInterface;

final class TRSQDetailActivity$6 implements DialogInterface.OnClickListener {
	final TRSQDetailActivity activity;

	TRSQDetailActivity$6(TRSQDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.loadData("trsq10.txt");
	}
}
