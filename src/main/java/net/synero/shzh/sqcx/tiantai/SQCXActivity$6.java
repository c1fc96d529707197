/*
 * Opens the concerned-reservoir selector, passing the stations from the last successful load as a
 * serializable list. The selection comes back through onActivityResult.
 */
package net.synero.shzh.sqcx.tiantai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.shzh.sqcx.jiangxi.qingdao.ConcernSKSelectorActivity;
import net.synero.shzh.sqcx.jiangxi.qingdao.StationItem;

final class SQCXActivity$6 implements View.OnClickListener {
	final SQCXActivity activity;

	SQCXActivity$6(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.concern_sk_selector) {
			Intent intent = new Intent(activity, ConcernSKSelectorActivity.class);
			Bundle bundle = new Bundle();
			ArrayList<StationItem> list = new ArrayList<StationItem>();
			// concernItems stays null until a station response parses, so before that the selector
			// receives an empty list.
			if (activity.concernItems != null) {
				for (StationItem item : activity.concernItems) {
					list.add(item);
				}

			}
			bundle.putSerializable("SKarray", (Serializable) list);
			intent.putExtras(bundle);
			// 999 equals the activity's concernRequestCode.
			activity.startActivityForResult(intent, 999);
		}
	}
}
