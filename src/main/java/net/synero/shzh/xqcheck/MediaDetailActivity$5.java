/*
 * Click handler for the popup's local-file button. It closes the popup and asks the system content
 * picker for one image or one video. The choice comes back through the activity's
 * onActivityResult.
 */
package net.synero.shzh.xqcheck;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 本地相册 / 本地视频文件 button of the media popup: picks an image (1003) or a video (1004).
 */
final class MediaDetailActivity$5 implements View.OnClickListener {
	final MediaDetailActivity activity;
	final boolean isVideo;
	final PopupWindow pop;

	MediaDetailActivity$5(MediaDetailActivity activity, boolean isVideo, PopupWindow pop) {
		this.activity = activity;
		this.isVideo = isVideo;
		this.pop = pop;
	}

	public final void onClick(View v) {
		pop.dismiss();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(isVideo ? "video/*" : "image/*");
		// The request code tells the result handler what was asked for: 1004 when isVideo is true,
		// 1003 for an image.
		activity.startActivityForResult(intent, isVideo ? 1004 : 1003);
	}
}
