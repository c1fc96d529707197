/*
 * Applies the range typed in the time panel. When the range watcher accepts it, both fields are
 * parsed into the activity's start and end times, data is reloaded for them and the panel closes.
 */
package net.synero.shzh.sszy.jiangxi;

import android.view.View;

import net.synero.util.DateUtil;

final class ConfirmClickListener implements View.OnClickListener {
    final SSZYActivity activity;

    ConfirmClickListener(SSZYActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If the watcher rejects the range, the times, the data and the panel are all left as they
        // are.
        if (activity.timeFocusListener.isValid()) {
            String from = activity.beginEdit.getText().toString();
            String to = activity.endEdit.getText().toString();
            // The fields hold minutes but no seconds, so ":00" is appended to fit the pattern;
            // "08:00" becomes "08:00:00".
            activity.startTime = DateUtil.parseDate(from + ":00", "yyyy-MM-dd HH:mm:ss", null);
            activity.endTime = DateUtil.parseDate(to + ":00", "yyyy-MM-dd HH:mm:ss", null);
            activity.loadData();
            activity.timeSetLayout.setVisibility(View.GONE);
        }
    }

}
