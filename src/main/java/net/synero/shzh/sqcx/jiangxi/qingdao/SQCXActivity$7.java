/*
 * Opens the concern selector with the loaded stations under request code 999. The selection comes
 * back in onActivityResult.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.R;

final class SQCXActivity$7 implements View.OnClickListener {

	SQCXActivity$7(SQCXActivity activity) {
		this.activity = activity;
	}

	/**
	 * 关注断面按钮点击事件
	 */
	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.concern_sk_selector) {
			Intent intent = new Intent(activity, ConcernSKSelectorActivity.class);
			Bundle bundle = new Bundle();
			//-1表示移出汇总站
			List<StationItem> list = new ArrayList<StationItem>();
			if (activity.stations != null) {
				int len = activity.stations.length;
				// Copies all but the last station. When stations is null or empty, the list sent
				// is empty.
				for (int i = 0; i < len - 1; i++) {
					list.add(activity.stations[i]);
				}
			}
			bundle.putSerializable("SKarray", (Serializable) list);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 999);
		}
	}

	private final SQCXActivity	activity;
}
