/*
 * Handles a tap on a typhoon row. It cancels any typhoon list task still running, shows the row's
 * label in the header, and records the row's number as selectedTyphoonNo. It then starts a fresh
 * TyphoonListTask for that number, so only the latest tap fills the detail list.
 */
package net.synero.shzh.tflj.taizhou;

import android.view.View;
import android.widget.AdapterView;

import net.synero.shzh.R;

final class YearItemClickListener implements AdapterView.OnItemClickListener {
    private final TFLJSettingActivity activity;

    YearItemClickListener(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (activity.typhoonTask != null) {
            activity.typhoonTask.cancel(true);
            activity.typhoonTask = null;
        }
        activity.typhoonTask = new TyphoonListTask(activity);
        YearViewHolder viewholder = (YearViewHolder) arg1.getTag();
        activity.headerView.setText(activity.getString(R.string.tflj_xx, viewholder.checkedView.getText()));
        activity.selectedTyphoonNo = viewholder.yearNo;
        activity.typhoonTask.execute(viewholder.yearNo);
    }
}
