/*
 * Confirm handler for the retry alert. It runs query() again with the activity's current
 * startTime, endTime and selected grouping.
 */
package net.synero.shzh.sqcx.zss;

import android.content.DialogInterface;

final class SQCXActivity$9 implements DialogInterface.OnClickListener {
    final SQCXActivity activity;
    
    SQCXActivity$9(SQCXActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.query();
	}
}
