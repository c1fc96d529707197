/*
 * Opens a single-choice dialog of the years in yearList, with selectedYearIndex preselected.
 * Choosing a year stores it as selectedYear, writes it to the tapped field, reloads the typhoon
 * list through loadYears and closes the dialog.
 */
package net.synero.shzh.tflj.taizhou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.synero.shzh.R;

final class YearPickerClickListener implements View.OnClickListener {
    private final TFLJSettingActivity activity;
    EditText editView;

    YearPickerClickListener(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is taken to be the year EditText that onClose registered this listener
        // on.
        editView = (EditText) view;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.tflj_yearlable).setSingleChoiceItems(activity.yearList, activity.selectedYearIndex, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                activity.selectedYear = activity.yearList[which];
                editView.setText(activity.selectedYear);
                activity.loadYears();
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
