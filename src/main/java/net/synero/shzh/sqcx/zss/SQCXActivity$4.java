/*
 * When the sliding drawer closes, puts the title_up drawable at the left of the title.
 * SQCXActivity$5 sets title_down when the drawer opens.
 */
package net.synero.shzh.sqcx.zss;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$4 implements SlidingDrawer.OnDrawerCloseListener {
    final SQCXActivity activity;
    
    SQCXActivity$4(SQCXActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void onDrawerClosed() {
		activity.titleText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.title_up, 0, 0, 0);
	}
}
