/*
 * Click handler for a marker popup, opening the station detail screen with the station name and
 * code captured when the popup was built, plus the first app node.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.content.Intent;
import android.view.View;

import net.synero.util.DateUtil;

final class YQCXActivity$2 implements View.OnClickListener {
final YQCXActivity activity;
private final String stnm;
private final String stcd;

YQCXActivity$2(YQCXActivity activity, String stnm, String stcd) {
	this.activity = activity;
	this.stnm = stnm;
	this.stcd = stcd;
}

public void onClick(View view) {
	Intent intent = new Intent(this.activity, YQCXDetailActivity.class);
	// The times are read at click time, so they follow any window applied after the popup was
	// built.
	intent.putExtra("startTime",
			DateUtil.formatDate(this.activity.startTime,
					"yyyy-MM-dd HH:mm:00"));
	intent.putExtra("endTime", DateUtil.formatDate(this.activity.endTime,
			"yyyy-MM-dd HH:mm:00"));
	intent.putExtra("stnm", this.stnm);
	intent.putExtra("stcd", this.stcd);
	intent.putExtra("app",
			YQCXActivity.getFirstAppNode(this.activity.appInfo));
	this.activity.startActivity(intent);
}
}
