package net.synero.shzh.dmt;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.synero.shzh.R;

/**
 * Starts the background upload of one report. It reloads the upload records off the UI thread,
 * then rebuilds the list adapter with its listeners. It sets the matching on-screen row's state to
 * the uploading text and starts UploadService with op 2001, the app URL and the upload key.
 */
final class UploadTask extends AsyncTask {

	final DMTListActivity activity;

	// 上传标识,用于记录上传结果与上传列表进行对照
	String uploadKeyId = "";

	UploadTask(DMTListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// 上传的Id
		// params[0] is expected to be the uploadKeyId.
		uploadKeyId = (String) params[0];
		// 从数据库加载上报记录
		activity.uploadItems = activity.dbHelper.query("uploadListTable", null, null, null, "time desc");
		return null;
	}

	@Override
	protected void onPostExecute(Object obj) {
		activity.removeDialog(2003);
		// The adapter is rebuilt every time.
		activity.uploadAdapter = new UploadListAdapter(activity, activity.uploadItems);
		activity.uploadAdapter.setDeleteListener(activity.deleteListener);
		activity.uploadAdapter.setUploadListener(activity.uploadListener);
		activity.uploadListView.setAdapter(activity.uploadAdapter);

		// 更新上传列表元素状态
		ViewHolder viewHolder;
		// Only child views already attached to the list are checked, and the loop stops at the
		// first row with the same key.
		for (int i = 0; i < activity.uploadListView.getChildCount(); i++) {
			viewHolder = (ViewHolder) activity.uploadListView.getChildAt(i)
					.getTag();
			if (viewHolder.uploadKeyId.equals(uploadKeyId)) {
				// 上报视图返回
				View itemView = activity.uploadListView.getChildAt(i);
				if (itemView != null) {
					ProgressBar prbProgress = (ProgressBar) itemView.findViewById(R.id.prb_progress);
					TextView tvState = (TextView) itemView.findViewById(R.id.tv_state);
					TextView tvUpload = (TextView) itemView.findViewById(R.id.tv_upload);
					// 开始上传
					tvState.setText("上传中...");
				}
				break;
			}
		}
		// The service does the sending on its own thread, so this task finishes as soon as
		// startService returns.
		Intent intent = new Intent(activity, UploadService.class);
		intent.putExtra("op", 2001);
		intent.putExtra("url", DMTListActivity.appUrl);
		intent.putExtra("uploadKeyId", uploadKeyId);
		activity.startService(intent);
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(2003);
		super.onPreExecute();
	}
}
