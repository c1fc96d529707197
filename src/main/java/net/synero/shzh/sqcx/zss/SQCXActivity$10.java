/*
 * Cancel handler for the retry alert built by showRetryAlert. It only dismisses the dialog, so no
 * new query is started.
 */
package net.synero.shzh.sqcx.zss;

import android.content.DialogInterface;

final class SQCXActivity$10 implements DialogInterface.OnClickListener {
    final SQCXActivity activity;
    
    SQCXActivity$10(SQCXActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}
}
