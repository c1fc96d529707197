package net.synero.shzh.sqcx.chenzhou;

import android.widget.BaseAdapter;
import android.widget.TextView;

import net.synero.shzh.R;

import org.json.JSONArray;

/**
 * The reservoir version of SQCXActivity: the same time range, area/basin choice, map and detail,
 * its list showing each reservoir's storage (KR) from its own APPURL.
 */
public class SQCXSKActivity extends SQCXActivity {

	@Override
	public void onShow() {
		// super.onShow() must run first, because it sets the layout that holds tvType.
		super.onShow();
		((TextView) findViewById(R.id.tvType)).setText("库容");
	}

	@Override
	BaseAdapter createAdapter(JSONArray data, String areaKey) {
		// Only the list adapter differs from SQCXActivity.
		return new StationAdapter2(this, data, areaKey);
	}
}
