/*
 * Routes clicks by view id: the photo and video buttons open MediaDetailActivity's media popup,
 * with true selecting video, and the confirm button stores the trimmed note and attachment list in
 * the media map, returns that map as the media extra with RESULT_OK, and closes.
 */
package net.synero.shzh.xqcheck;

import android.app.Activity;
import android.view.View;

import net.synero.shzh.R;

final class MediaDetailActivity$1 implements View.OnClickListener {
	final MediaDetailActivity activity;

	MediaDetailActivity$1(MediaDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_takepicture:  //拍照或本地相册
			MediaDetailActivity.showMediaPopup(activity, false);
			break;
		case R.id.imgbtn_video: //视频
			MediaDetailActivity.showMediaPopup(activity, true);
			break;
		case R.id.ibSetting: //确定按钮
			activity.media.put("message", activity.contentEdit.getText().toString().trim());
			activity.media.put("media", activity.attachments);
			activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra("media", activity.media));
			activity.finish();
			break;
		default:
			break;
		}
	}
}
