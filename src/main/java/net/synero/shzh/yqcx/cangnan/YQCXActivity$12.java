/*
 * Toggles the legend panel. A GONE legend is made visible and the toggle shows the close image; a
 * visible or invisible legend is hidden and the legend button image comes back.
 */
package net.synero.shzh.yqcx.cangnan;

import android.view.View;

final class YQCXActivity$12 implements View.OnClickListener
{
	final YQCXActivity activity;

	YQCXActivity$12(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onClick(View view)
	{
		if(activity.legendView.getVisibility() == 8)
		{
			activity.legendView.setVisibility(0);
			activity.legendToggle.setImageResource(net.synero.shzh.R.drawable.tuli_close);
		} else
		{
			activity.legendView.setVisibility(8);
			activity.legendToggle.setImageResource(net.synero.shzh.R.drawable.btn_tl);
		}
	}
}
