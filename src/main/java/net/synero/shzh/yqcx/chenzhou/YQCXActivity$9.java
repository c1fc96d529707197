/*
 * Retry button of the error dialog: it runs the query again with the current time window.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.content.DialogInterface;

final class YQCXActivity$9 implements DialogInterface.OnClickListener {
final YQCXActivity activity;

YQCXActivity$9(YQCXActivity activity) {
	this.activity = activity;
}

public void onClick(DialogInterface dialogInterface, int which) {
	this.activity.queryData();
}
}
