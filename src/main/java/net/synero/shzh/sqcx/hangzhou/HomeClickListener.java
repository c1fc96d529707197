/*
 * Home button handler for the detail screen: finishes it and starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, which clears activities stacked above an existing MainActivity in the
 * task.
 */
package net.synero.shzh.sqcx.hangzhou;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.main.MainActivity;

final class HomeClickListener implements View.OnClickListener {
	final SQCXDetailActivity activity;

	HomeClickListener(SQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
}
