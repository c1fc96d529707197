/*
 * When the sliding drawer opens, switches the title's left drawable to title_down. It also hides
 * the time panel, so the panel does not stay open over the list.
 */
package net.synero.shzh.sqcx.zss;

import android.view.View;
import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$5 implements SlidingDrawer.OnDrawerOpenListener {
    final SQCXActivity activity;
    
    SQCXActivity$5(SQCXActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onDrawerOpened() {
		activity.titleText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.title_down, 0, 0, 0);

		activity.timeLayout.setVisibility(View.GONE);
	}
}
