/*
 * Positive button of the retry dialog: it runs loadData again with the current start and end
 * times, which starts a fresh request.
 */
package net.synero.shzh.yqcx.cangnan;

import android.content.DialogInterface;

final class YQCXActivity$2 implements DialogInterface.OnClickListener
{
	final YQCXActivity activity;
	
	YQCXActivity$2(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		activity.loadData();
	}
}
