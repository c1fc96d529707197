/*
 * Click handler that finishes the given activity and returns to MainActivity.
 */
package net.synero.shzh.zxyq;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.main.MainActivity;

final class ZXYQActivity$1 implements View.OnClickListener {
	ZXYQActivity$1(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
		Intent i = new Intent(activity, MainActivity.class);
		// CLEAR_TOP reuses an existing MainActivity in the task and removes the activities stacked
		// above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	}

	final ZXYQActivity activity;

}
