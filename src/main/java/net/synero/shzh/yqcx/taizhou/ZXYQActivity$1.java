/*
 * Applies the typed range when DateRangeWatcher accepts it: parses both fields with seconds added,
 * restarts the query and hides the time panel.
 */
package net.synero.shzh.yqcx.taizhou;

import android.view.View;

import net.synero.util.DateUtil;

final class ZXYQActivity$1 implements View.OnClickListener {
	final ZXYQActivity activity;

	ZXYQActivity$1(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (this.activity.timeWatcher.isValid()) {
			String beginText = this.activity.beginEdit.getText().toString();
			String endText = this.activity.endEdit
					.getText().toString();
			this.activity.beginDate = DateUtil.parseDate(
					beginText.concat(":00"), "yyyy-MM-dd HH:mm:ss", null);
			this.activity.endDate = DateUtil.parseDate(endText.concat(":00"),
					"yyyy-MM-dd HH:mm:ss", null);
			// reset has to come first because query only sends a request while stage is 1.
			this.activity.reset();
			this.activity.query();
			this.activity.timeLayout.setVisibility(View.GONE);
		}
	}
}
