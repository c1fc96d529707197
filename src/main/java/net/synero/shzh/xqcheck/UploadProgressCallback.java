/*
 * Receives upload events for records and reflects them in the activity's pending-upload list
 * through its UploadListAdapter. Start, success, finish and failure set the record's status to 4,
 * 1, 2 and 0 respectively, and a message removes the record and reloads the records. Progress
 * either redraws the visible row directly or, at zero, lowers the record's remaining-file count.
 */
package net.synero.shzh.xqcheck;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.xqcheck.db.StatusListener;

/**
 * 上传进度回调，持有TJBActivity的引用来简化与界面的交互
 */
final class UploadProgressCallback implements StatusListener {
	final TJBActivity activity;

	UploadProgressCallback(TJBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMessage(String recordId) {
		UploadListAdapter adapter = (UploadListAdapter) activity.unuploadList
				.getAdapter();
		adapter.removeItem(recordId);
		activity.loadRecords();
	}

	@Override
	public void onProgress(String id, double uploadPercent) {

		// A zero percent lowers the record's UNCOUNT by one through the adapter; any other value
		// redraws only the matching row and does not notify the adapter.
		if (uploadPercent != 0) {
			// Only rows currently attached to the list are searched, so a record scrolled out of
			// view gets no update; each child's tag is the record map set by the adapter.
			int childCount = activity.unuploadList.getChildCount();
			for (int i = 0; i < childCount; i++) {
				LinearLayout item = (LinearLayout) activity.unuploadList
						.getChildAt(i);
				@SuppressWarnings("unchecked")
				HashMap<String, String> itemData = (HashMap<String, String>) item
						.getTag();
				if (id.equals(itemData.get("ID"))) {
					ProgressBar progressBar = (ProgressBar) item
							.findViewById(R.id.tjb_progress);
					TextView tv_tjb_v = (TextView) item
							.findViewById(R.id.tv_tjb_v);
					// 获取文件数量
					int unCount = Integer.valueOf(itemData.get("UNCOUNT"));
					// Progress adds the current file's fraction to the finished files: with a max
					// of 300, UNCOUNT 2 and 0.5 done, the bar shows 100 + 50 = 150, and the label
					// computes (3 - 2 + 0.5) / 300 * 10000 = 50%.
					int progressBarMax = progressBar.getMax();
					// 设置每张图片进度
					progressBar.setProgress((progressBarMax - unCount * 100)
							+ (int) (uploadPercent * 100));

					double douchu = (progressBarMax / 100 - unCount)
							+ uploadPercent;
					int tmppreg = (int) (douchu / progressBarMax * 10000);
					tv_tjb_v.setText(tmppreg + "%");
					break;
				}
			}
		} else {
			((UploadListAdapter) activity.unuploadList.getAdapter())
					.decrementUncount(id);
		}
	}

	@Override
	public void onStart(String id) {
		UploadListAdapter adapter = (UploadListAdapter) activity.unuploadList
				.getAdapter();
		adapter.updateStatus(id, 4);
	}

	@Override
	public void onFinish(String id) {
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		((UploadListAdapter) activity.unuploadList.getAdapter()).updateStatus(
				id, 2);
	}

	@Override
	public void onSuccess(String id) {
		UploadListAdapter adapter = (UploadListAdapter) activity.unuploadList
				.getAdapter();
		adapter.updateStatus(id, 1);
	}

	@Override
	public void onFailure(String recordId) {
		if (activity.progressDialog != null
				&& activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		UploadListAdapter adapter = (UploadListAdapter) activity.unuploadList
				.getAdapter();
		adapter.updateStatus(recordId, 0);
	}
}
