/*
 * Retry button of the error dialog: requests the window again, using whatever startCalendar and
 * endCalendar hold at that moment.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.DialogInterface;

final class YQCXDetailActivity$6 implements DialogInterface.OnClickListener {
	final YQCXDetailActivity activity;

	YQCXDetailActivity$6(YQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		YQCXDetailActivity.startLoad(activity, activity.startCalendar.getTime(),
				activity.endCalendar.getTime());
	}
}
