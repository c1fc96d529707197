/*
 * Click handler for the popup's cancel button. It only dismisses the popup, so no picker starts
 * and no result reaches the activity.
 */
package net.synero.shzh.xqcheck;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 取消 button of the media popup.
 */
final class MediaDetailActivity$6 implements View.OnClickListener {
	final MediaDetailActivity activity;
	final PopupWindow pop;

	MediaDetailActivity$6(MediaDetailActivity activity, PopupWindow pop) {
		this.activity = activity;
		this.pop = pop;
	}

	public final void onClick(View v) {
		pop.dismiss();
	}
}
