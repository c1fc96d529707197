/*
 * Cancel button of the retry dialog: it only dismisses the dialog, so no new query starts.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.content.DialogInterface;

final class YQCXActivity$10 implements DialogInterface.OnClickListener {
final YQCXActivity activity;

YQCXActivity$10(YQCXActivity activity) {
	this.activity = activity;
}

public void onClick(DialogInterface dialogInterface, int which) {
	dialogInterface.dismiss();
}
}
