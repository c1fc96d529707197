/*
 * Opens a single-choice dialog of the activity's years when the year field is clicked; a pick
 * stores the year, shows it in the field and reloads the typhoon list.
 */
package net.synero.shzh.tflj.yongding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.synero.shzh.R;

final class YearClickListener implements View.OnClickListener {
    private YearClickListener(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    YearClickListener(TFLJSettingActivity activity, byte b) {
        this(activity);
    }

    final TFLJSettingActivity activity;

    @Override
    public final void onClick(View view) {
        // The clicked view must be an EditText, and it is kept so that the dialog callback can
        // write the chosen year into it.
        this.yearField = (EditText) view;
        AlertDialog.Builder dlg = new AlertDialog.Builder(this.activity);
        dlg.setTitle(R.string.tflj_yearlable).setSingleChoiceItems(this.activity.years, this.activity.selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // selectedYear is set before loadTyphoonList is called, and YearListTask
                        // builds its URL from selectedYear.
                        activity.selectedYear = activity.years[which];
                        yearField.setText(activity.selectedYear);
                        activity.loadTyphoonList();
                        dialog.dismiss();
                    }
                });
        dlg.show();
    }

    EditText yearField;
}
