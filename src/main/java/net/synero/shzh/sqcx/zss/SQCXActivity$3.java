/*
 * Toggles the time panel for two buttons: the cancel button hides it and the setting button shows
 * it. Clicks from any other view id do nothing.
 */
package net.synero.shzh.sqcx.zss;

import android.view.View;

import net.synero.shzh.R;

final class SQCXActivity$3 implements View.OnClickListener {
    final SQCXActivity activity;
    
    SQCXActivity$3(SQCXActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void onClick(View v) {
		if (v.getId() == R.id.time_set_qx_btn)
			activity.timeLayout.setVisibility(View.GONE);
		else if (v.getId() == R.id.ibSetting)
			activity.timeLayout.setVisibility(View.VISIBLE);
	}
}
