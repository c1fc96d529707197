/*
 * Shows or hides the time-range panel for the cancel and setting buttons, choosing by the clicked
 * view's id; a click from any other view changes nothing.
 */
package net.synero.shzh.sszy.jiangxi;

import android.view.View;

import net.synero.shzh.R;

final class ToggleClickListener implements View.OnClickListener {
    final SSZYActivity activity;

    ToggleClickListener(SSZYActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.time_set_qx_btn) {
            activity.timeSetLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.ibSetting) {
            activity.timeSetLayout.setVisibility(View.VISIBLE);
        }
    }

}
