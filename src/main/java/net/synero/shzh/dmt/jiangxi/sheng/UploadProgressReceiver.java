/*
 * Tracks background upload progress for the rows of the list screen. Each broadcast names a record
 * by its upload key. The receiver searches the list's attached child views for a ViewHolder tag
 * with that uploadKeyId and updates only that row. Step broadcasts advance the row's progress bar
 * by one; at the maximum, the row switches to its finished look and the count is written into the
 * adapter's item map. End broadcasts show a message on a row that did not reach the maximum.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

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
import net.synero.shzh.dmt.ViewHolder;

/**
 * 广播接收器类，接收后台上报服务发来的上报进度广播，并更新对应记录的显示
 */
final class UploadProgressReceiver extends BroadcastReceiver {
	/**
	 * Gives access to the list view, its adapter and the log tag.
	 */
	final DMTListActivity activity;

	UploadProgressReceiver(final DMTListActivity progressbar) {
		super();
		this.activity = progressbar;
	}

	/**
	 * Each broadcast carries one record key and a state; state 4001 advances the row, 4002 shows
	 * its message on a row that did not complete, any other state is ignored after the row lookup.
	 */
	public final void onReceive(final Context context, final Intent intent) {
		Log.d(this.activity.TAG, "广播接收，来自后台上报服务");
		final int state = intent.getIntExtra("state", 0);// 当前上传状态
		final String uploadKeyId = intent.getStringExtra("uploadKeyId"); // 当前上报记录的主键
		// This is an index among the visible child views, not an adapter position.
		int flat = -1;

		// Only rows on screen are children, so a broadcast for a scrolled-off record is dropped.
		// Every child's tag must be a ViewHolder or the cast fails. A null uploadKeyId extra never
		// matches, so the method returns early below.
		for (int i = 0; i < this.activity.uploadList.getChildCount(); i++) {
			final View v = this.activity.uploadList.getChildAt(i);
			final Object tag = v.getTag();
			if (((ViewHolder) tag).uploadKeyId.equals(uploadKeyId)) {
				flat = i;
				break;
			}
		}
		// 没有找到对应的上报记录时不做处理
		if (flat < 0)
			return;
		switch (state) {
		case 4001: // 上传进行中
			final View child = this.activity.uploadList.getChildAt(flat);
			if (child == null)
				break;
			ProgressBar pb = null;
			TextView tv = null;
			TextView state_tv = null;
			TextView userName_tv = null;
			TextView date_tv = null;
			LinearLayout opera_lly = null;
			pb = (ProgressBar) child.findViewById(R.id.prb_progress);
			tv = (TextView) child.findViewById(R.id.tv_state);
			state_tv = (TextView) child.findViewById(R.id.tv_upload);
			userName_tv = (TextView) child.findViewById(R.id.tv_userName);
			date_tv = (TextView) child.findViewById(R.id.tv_date);
			opera_lly = (LinearLayout) child.findViewById(R.id.lly_opera);
			// Each step broadcast adds exactly one, so a bar with a maximum of 3 finishes on the
			// third step broadcast for that row.
			pb.setProgress(pb.getProgress() + 1);
			tv.setText("上传中...");
			state_tv.setVisibility(View.GONE);
			if (pb.getProgress() == pb.getMax()) {
				opera_lly.setVisibility(View.INVISIBLE);
				userName_tv.setVisibility(View.VISIBLE);
				child.findViewById(R.id.prb_progress).setVisibility(View.GONE);
				tv.setText("完成");
				date_tv.setVisibility(View.VISIBLE);
				final HashMap<String, String> map = (HashMap<String, String>) this.activity.adapter
						.getItem(this.activity.uploadList.getFirstVisiblePosition() + flat);
				// Stored as a string because the item is a String-to-String map;
				// notifyDataSetChanged then rebinds the rows from that data.
				map.put("hasUploadSuccessCount", String.valueOf(pb.getProgress()));
				this.activity.adapter.notifyDataSetChanged();
			}
			break;
		case 4002: // 上传结束
			final ProgressBar bar = (ProgressBar) this.activity.uploadList.getChildAt(flat).findViewById(R.id.prb_progress);
			// A finished row keeps its completed text, and only an unfinished row shows the
			// message.
			if (bar.getProgress() < bar.getMax())
				((TextView) this.activity.uploadList.getChildAt(flat).findViewById(R.id.tv_state)).setText(intent.getStringExtra("msg"));
		}
	}
}
