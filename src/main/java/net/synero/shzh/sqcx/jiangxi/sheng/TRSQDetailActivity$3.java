/*
 * Range button handler: maps each of the three range buttons to its asset file (trsq10, trsq20,
 * trsq40) and reloads from it; any other view id does nothing.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.view.View;

import net.synero.shzh.R;

final class TRSQDetailActivity$3 implements View.OnClickListener {
	final TRSQDetailActivity activity;

	TRSQDetailActivity$3(TRSQDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		switch (vId) {
		case R.id.btn_trsq10:
			activity.loadData("trsq10.txt");
			break;

		case R.id.btn_trsq20:
			activity.loadData("trsq20.txt");
			break;

		case R.id.btn_trsq40:
			activity.loadData("trsq40.txt");
			break;

		}
	}

}
