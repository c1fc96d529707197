/*
 * Opens a single-choice dialog of activity.yearOptions when the year field is clicked, with
 * activity.selectedIndex preselected. Picking a year stores it in activity.choiceYear and writes
 * it into the clicked EditText. It then calls loadYearList and closes the dialog, with the year
 * stored before the reload starts.
 */
package net.synero.shzh.tflj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.synero.shzh.R;

final class YearPickerListener implements android.view.View.OnClickListener {
    final TFLJSettingActivity activity;
    EditText yearField;
    
    private YearPickerListener(TFLJSettingActivity act) {
        activity = act;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    YearPickerListener(TFLJSettingActivity settingactivity, byte byte0) {
        this(settingactivity);
    }

    public final void onClick(View view) {
        // The clicked view is kept so the dialog's listener can write the chosen year back into
        // it.
        yearField = (EditText) view;
        
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.tflj_yearlable).setSingleChoiceItems(activity.yearOptions, activity.selectedIndex, 
                new android.content.DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int item) {
                        activity.choiceYear = activity.yearOptions[item];
                        YearPickerListener.this.yearField.setText(activity.choiceYear);
                        YearPickerListener.this.activity.loadYearList();
                        dialog.dismiss();
                    }

        });
        builder.show();
    }
}
