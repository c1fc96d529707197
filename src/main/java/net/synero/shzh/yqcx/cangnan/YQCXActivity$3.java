/*
 * Cancel button of the retry dialog: it only dismisses the dialog and leaves the map, the list and
 * the times as they are.
 */
package net.synero.shzh.yqcx.cangnan;

import android.content.DialogInterface;

final class YQCXActivity$3 implements DialogInterface.OnClickListener
{
	final YQCXActivity activity;
	
	YQCXActivity$3(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
