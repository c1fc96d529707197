/*
 * Opens a single-choice year dialog when the year field is tapped, with activity.selectedIndex
 * preselected. Picking a year stores it in activity.selectedYear, shows it in the field, calls
 * activity.loadYears() and closes the dialog.
 */
package net.synero.shzh.tflj.sanya;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import net.synero.shzh.R;

final class YearPickClickListener implements View.OnClickListener {
	EditText yearEdit;
	final TFLJSettingActivity activity;

	private YearPickClickListener(TFLJSettingActivity activity) {
		this.activity = activity;
	}

	YearPickClickListener(TFLJSettingActivity activity, byte b2) {
		this(activity);
	}

	@Override
	public final void onClick(View view) {
		// The tapped view must be the EditText itself. It is kept in a field so the inner dialog
		// listener can write the chosen year into it.
		yearEdit = (EditText) view;
		AlertDialog.Builder yearBuilder = new AlertDialog.Builder(activity);
		yearBuilder.setTitle(R.string.tflj_yearlable).setSingleChoiceItems(
				activity.yearOptions, activity.selectedIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// The year is set before loadYears runs, and TyphoonLoadTask reads
						// selectedYear when it builds its request URL.
						activity.selectedYear = activity.yearOptions[which];
						yearEdit.setText(activity.selectedYear);
						activity.loadYears();
						dialog.dismiss();
					}
				});
		yearBuilder.show();
	}
}
