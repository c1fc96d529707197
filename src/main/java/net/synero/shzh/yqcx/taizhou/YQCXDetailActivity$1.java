/*
 * Re-groups the records already loaded into the newly chosen hour buckets whenever the radio
 * selection changes, without fetching again.
 */
package net.synero.shzh.yqcx.taizhou;

import android.widget.RadioGroup;

final class YQCXDetailActivity$1 implements RadioGroup.OnCheckedChangeListener {
	final YQCXDetailActivity activity;

	YQCXDetailActivity$1(YQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group,
			int checkedId) {
		YQCXDetailActivity.refreshDetailList(activity);
	}
}
