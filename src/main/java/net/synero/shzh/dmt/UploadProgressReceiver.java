/*
 * Updates the on-screen upload row whose uploadKeyId matches a broadcast from the upload service.
 * Each progress broadcast advances that row's bar by one. When the bar reaches its maximum, the
 * row switches to its finished layout and the success count is written back to the adapter item.
 */
package net.synero.shzh.dmt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import net.synero.shzh.R;

final class UploadProgressReceiver extends BroadcastReceiver {

	final DMTListActivity activity;

	UploadProgressReceiver(DMTListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(activity.className, "广播接收，来自后台上报服务");
		// 4001 means one more item uploaded; 4002, the finish notice, shows its message ("失败")
		// on a row that did not complete.
		int state = intent.getIntExtra("state", 0);
		String key = intent.getStringExtra("uploadKeyId");
		// 进度条
		ProgressBar prbProgress;
		TextView tvState, tvUserName, tvDate, tvUpload;
		LinearLayout llyOpera;
		View view;
		ViewHolder viewHolder;
		// Only rows currently on screen are searched, so a row scrolled out of view gets no
		// update, and the loop stops at the first match.
		for (int i = 0; i < activity.uploadListView.getChildCount(); i++) {
			viewHolder = (ViewHolder) activity.uploadListView.getChildAt(i).getTag();
			if (viewHolder.uploadKeyId.equals(key)) {
				if (state == 4001) {// 来自后台服务上传进度
					// 返回视图
					view = activity.uploadListView.getChildAt(i);
					if (view != null) {
						prbProgress = (ProgressBar) view.findViewById(R.id.prb_progress);
						tvState = (TextView) view.findViewById(R.id.tv_state);
						tvUpload = (TextView) view.findViewById(R.id.tv_upload);
						tvUserName = (TextView) view.findViewById(R.id.tv_userName);
						tvDate = (TextView) view.findViewById(R.id.tv_date);
						llyOpera = (LinearLayout) view.findViewById(R.id.lly_opera);
						// 更新进度
						prbProgress.setProgress(prbProgress.getProgress() + 1);
						tvState.setText("上传中...");
						// 隐藏上传按钮
						tvUpload.setVisibility(View.GONE);
						// Completion is read from the bar itself, so the number of 4001 broadcasts
						// must equal the maximum the row was given.
						if (prbProgress.getProgress() == prbProgress.getMax()) {
							llyOpera.setVisibility(View.INVISIBLE);
							tvUserName.setVisibility(View.VISIBLE);
							prbProgress.setVisibility(View.GONE);
							tvState.setText("完成");
							tvDate.setVisibility(View.VISIBLE);
							// Child indexes count from the first visible row, so the adapter
							// position is offset by it: with item 5 first on screen, child 2 is
							// item 7.
							int position = activity.uploadListView.getFirstVisiblePosition() + i;
							HashMap<String, String> item = (HashMap<String, String>) activity.uploadAdapter.getItem(position);
							item.put("hasUploadSuccessCount", prbProgress.getProgress() + "");
							activity.uploadAdapter.notifyDataSetChanged();
						}
					}
				} else if (state == 4002 && viewHolder.progressBar.getProgress() < viewHolder.progressBar.getMax()) {
					viewHolder.stateText.setText(intent.getStringExtra("msg"));
				}
				break;
			}
		}
	}
}
