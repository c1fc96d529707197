/*
 * Shared by the settings button and the time panel's cancel button. Cancel hides the time panel,
 * settings shows it, and any other id does nothing.
 */
package net.synero.shzh.yqcx.cangnan;

import android.view.View;

final class YQCXActivity$7 implements View.OnClickListener
{
	final YQCXActivity activity;
	
	YQCXActivity$7(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == net.synero.shzh.R.id.time_set_qx_btn)
			activity.timeLayout.setVisibility(8);
		else
		if(v.getId() == net.synero.shzh.R.id.ibSetting)
			activity.timeLayout.setVisibility(0);
	}
}
