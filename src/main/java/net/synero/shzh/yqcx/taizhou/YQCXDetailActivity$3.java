/*
 * Leaves this screen and opens the station detail screen for the same station, passing its code,
 * its name and the APPEXT address from appInfo.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.Intent;
import android.view.View;

final class YQCXDetailActivity$3 implements View.OnClickListener {
	final YQCXDetailActivity activity;

	YQCXDetailActivity$3(YQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// finish() runs before the new screen starts, so this screen is not left behind it.
		this.activity.finish();
		Intent intent = new Intent(this.activity,
				StnmDetailActivity.class);
		intent.putExtra("stcd", this.activity.stationCode);
		intent.putExtra("stnm", this.activity.stationName);
		intent.putExtra("url", activity.appInfo.optString("APPEXT"));
		this.activity.startActivity(intent);
	}
}
