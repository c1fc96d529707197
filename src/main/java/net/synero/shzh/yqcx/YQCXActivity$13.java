package net.synero.shzh.yqcx;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The search box filters the station list by name (the filter then redraws the map).
 */
final class YQCXActivity$13 implements TextWatcher {
	final YQCXActivity activity;

	YQCXActivity$13(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// There is no adapter until the stations arrive, so typing before then filters nothing.
		if (activity.listAdapter != null) {
			activity.listAdapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
