/*
 * Shifts the activity's shared time window by a day and reloads the 10 data set, after snapping
 * both calendars to 08:00 (field 11 is HOUR_OF_DAY).
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.view.View;

import java.util.Calendar;

import net.synero.shzh.R;

final class TRSQDetailActivity$1 implements View.OnClickListener {
    final TRSQDetailActivity activity;

    TRSQDetailActivity$1(TRSQDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        activity.startCalendar.set(11, 8);
        activity.endCalendar.set(11, 8);
        if (vId == R.id.ibBackTime) {
            // Example: with end at day 10 08:00, back gives day 8 08:00 to day 9 08:00, and
            // forward gives day 10 08:00 to day 11 08:00.
            activity.endCalendar.add(Calendar.DAY_OF_MONTH, -2);
            activity.startCalendar = (Calendar) activity.endCalendar.clone();
            activity.endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        } else if (vId == R.id.ibForwordTime) {
            activity.startCalendar = (Calendar) activity.endCalendar.clone();
            activity.endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        activity.updateTimeText();
        activity.loadData("trsq10.txt");
    }

}
