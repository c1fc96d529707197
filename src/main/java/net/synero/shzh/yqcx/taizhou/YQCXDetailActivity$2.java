/*
 * Moves the query window one day back or forward from an 08:00 boundary, shows the new range and
 * loads it.
 */
package net.synero.shzh.yqcx.taizhou;

import android.view.View;

import java.util.Calendar;

import net.synero.shzh.R;

final class YQCXDetailActivity$2 implements View.OnClickListener {
	final YQCXDetailActivity activity;

	YQCXDetailActivity$2(YQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibBackTime:
			// Field 11 is HOUR_OF_DAY and field 5 is DATE, so a start of day D 10:00 gives the
			// window D-1 08:00 ~ D 08:00.
			this.activity.startCalendar.set(11, 8);
			this.activity.endCalendar = ((Calendar) activity.startCalendar
					.clone());
			this.activity.startCalendar.add(5, -1);
			break;
		case R.id.ibForwordTime:
			// Forward mirrors back: the old end's day at 08:00 becomes the start, and the end
			// moves one day later.
			this.activity.endCalendar.set(11, 8);
			this.activity.startCalendar = ((Calendar) activity.endCalendar
					.clone());
			this.activity.endCalendar.add(5, 1);
			break;
		}
		this.activity.updateTimeText();
		YQCXDetailActivity.startLoad(activity, activity.startCalendar.getTime(),
				activity.endCalendar.getTime());
	}
}
