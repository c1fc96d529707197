/*
 * Passes the search box text to the upload list adapter's filter after each edit, so the list
 * narrows as the user types.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.text.Editable;
import android.text.TextWatcher;

final class DMTListActivity$1 implements TextWatcher {

    final DMTListActivity activity;

    DMTListActivity$1(DMTListActivity listActivity) {
        activity = listActivity;
    }
    @Override
    public void afterTextChanged(Editable s) {
        // The adapter is only created when a list load finishes, so edits made before then are not
        // filtered.
        if (activity.adapter != null)
        {
            activity.adapter.getFilter().filter(s);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
