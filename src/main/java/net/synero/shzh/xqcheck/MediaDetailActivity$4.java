/*
 * Click handler that closes the popup and then asks the activity to capture media, using request
 * code 1006 for video and 1005 otherwise.
 */
package net.synero.shzh.xqcheck;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 拍照 / 录像 button of the media popup.
 */
final class MediaDetailActivity$4 implements View.OnClickListener {
	final MediaDetailActivity activity;
	final boolean isVideo;
	final PopupWindow pop;

	MediaDetailActivity$4(MediaDetailActivity activity, boolean isVideo, PopupWindow pop) {
		this.activity = activity;
		this.isVideo = isVideo;
		this.pop = pop;
	}

	public final void onClick(View v) {
		pop.dismiss();
		MediaDetailActivity.takeMedia(activity, isVideo ? 1006 : 1005);
	}
}
