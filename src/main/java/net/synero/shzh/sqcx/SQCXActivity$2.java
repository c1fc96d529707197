/*
 * Handles clicks on a map marker's info window. It holds the station name, code, type and warning
 * level captured when the window was built, and opens the detail screen with them plus the current
 * end time and app node.
 */
package net.synero.shzh.sqcx;

import android.content.Intent;
import android.view.View;

import net.synero.util.DateUtil;

final class SQCXActivity$2 implements View.OnClickListener
{
	final SQCXActivity activity;
	final private String stnm;
	final private String stcd;
	final private String sqType;
	final private double wrz;
	SQCXActivity$2(SQCXActivity activity,String stnm,String stcd,String sqtype,double wrz)
	{
		this.activity = activity;
		this.stnm=stnm;
		this.stcd=stcd;
		this.sqType=sqtype;
		this.wrz=wrz;
	}

	@Override
	public final void onClick(View view)
	{
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		// The pattern zeroes minutes and seconds, so an end time of 14:35 is sent as 14:00:00.
		intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00:00"));
		intent.putExtra("stnm", stnm);
		intent.putExtra("stcd", stcd);
		intent.putExtra("sqType", sqType);
		intent.putExtra("wrz", wrz);
		intent.putExtra("app", SQCXActivity.getAppNode(activity.appInfo));
		activity.startActivity(intent);
	}
}
