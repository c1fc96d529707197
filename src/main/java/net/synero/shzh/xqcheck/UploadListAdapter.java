/*
 * Shows pending upload records, each a HashMap of strings keyed by ID, NAME, CHECK_TIME, STATU,
 * EXPAND, ALLCOUNT and UNCOUNT, and turns taps into calls on the hosting TJBActivity. STATU drives
 * each row: 0 is not uploaded and can expand an operation bar with upload, delete and detail
 * buttons; 1 is uploading, with a progress bar; 2 is shown as resumable; 3 is waiting; 4 is
 * failed. Every clickable view is tagged with its record map and shares one listener. The update
 * methods find records by ID, edit the shared maps in place and call notifyDataSetChanged so the
 * rows redraw.
 */
package net.synero.shzh.xqcheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.synero.shzh.R;

/**
 * 未上传列表,列表项有几种状态,未展开,展开但未开始上传,上传完成, 上传失败 不论在什么状态都是同一个ID值，和在缓存中的ID对应
 */
public final class UploadListAdapter extends BaseAdapter {
	Activity activity;

	/**
	 * This is the list passed to the constructor, and it is edited in place; each element must be
	 * a HashMap with string values.
	 */
	List items;

	/**
	 * 
	 * @param activity
	 * @param records
	 *            需要显示的任务记录列表
	 */
	public UploadListAdapter(Activity activity, List records) {
		this.activity = activity;
		this.items = records;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, String> getItemMap(int position) {
		// This is an unchecked cast, so an element that is not a HashMap throws ClassCastException
		// here.
		return (HashMap<String, String>) items.get(position);
	}

	/**
	 * 未上传的记录展开/收起操作项, 其他状态打开记录
	 */
	private void expandOrOpen(HashMap itemData) {
		// Only status 0 rows expand or collapse, by flipping EXPAND between "0" and "1"; getView
		// shows the operation bar whenever EXPAND is not "0".
		if ("0".equals(itemData.get("STATU"))) {
			// indexOf compares maps by content, so it finds the first record equal to the tapped
			// one.
			int idx = items.indexOf(itemData);
			if (idx != -1) {
				((HashMap) items.get(idx)).put("EXPAND",
						"0".equals(itemData.get("EXPAND")) ? "1" : "0");
				notifyDataSetChanged();
			}
		} else {
			((TJBActivity) activity).openRecord(itemData);
		}
	}

	/**
	 * 上传中和等待中的记录停止上传, 其他状态改为等待上传并开始上传
	 */
	private void toggleUpload(HashMap itemData) {
		int idx = items.indexOf(itemData);
		if (idx != -1) {

			String statuStr = (String) itemData.get("STATU");
			// Uploading (1) or waiting (3) rows are stopped; any other status is first set to
			// waiting so the row shows its cancel label before the upload starts.
			if ("1".equals(statuStr) || "3".equals(statuStr)) {
				((TJBActivity) activity).stopUpload((String) itemData
						.get("ID"));
			} else {
				((HashMap) items.get(idx)).put("STATU", "3");
				notifyDataSetChanged();
				((TJBActivity) activity)
						.startUpload((String) itemData.get("ID"));
			}
		}
	}

	/**
	 * 某个文件上传完成，需要减少未上传文件的计数器
	 */
	public void decrementUncount(String id) {
		for (int i = 0; i < this.getCount(); i++) {
			HashMap<String, String> item = getItemMap(i);
			if (id.equals(item.get("ID"))) {
				// UNCOUNT must parse as an integer, or NumberFormatException is thrown; only the
				// first record with this ID is changed.
				int unCount = Integer.valueOf(item.get("UNCOUNT")) - 1;
				item.put("UNCOUNT", String.valueOf(unCount));
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Writes the status as a string, so 3 becomes "3", on the first matching record; an unknown ID
	 * changes nothing.
	 */
	public void updateStatus(String id, int status) {
		System.out.println("updateStatu:" + status);
		for (int i = 0; i < this.getCount(); i++) {
			HashMap<String, String> item = getItemMap(i);
			if (id.equals(item.get("ID"))) {
				item.put("STATU", (status + ""));
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	public void removeItem(String id) {
		HashMap<String, String> mapObj = null;
		for (int i = 0; i < this.getCount(); i++) {
			mapObj = getItemMap(i);
			if (id.equals(mapObj.get("ID"))) {
				break;
			}
			// mapObj is cleared on each pass, so after the loop it is non-null only when a record
			// matched.
			mapObj = null;
		}
		if (mapObj != null) {
			items.remove(mapObj);
			this.notifyDataSetChanged();
		}
	}

	public final int getCount() {
		return (items == null) ? 0 : items.size();
	}

	public final Object getItem(int position) {
		return getItemMap(position);
	}

	public final long getItemId(int position) {
		return 0;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.tjb_text_layout:
				expandOrOpen((HashMap) v.getTag());
				break;
			case R.id.tjb_iv:
				// 未上传的点击是展开项, 其他状态的点击是暂停/取消或开始上传
				HashMap itemData = (HashMap) v.getTag();

				if ("0".equals(itemData.get("STATU"))) {
					expandOrOpen(itemData);
					break;
				}
				toggleUpload(itemData);
				break;
			case R.id.tb_upload:
				itemData = (HashMap) v.getTag();
				// The upload button always marks the record as waiting and starts it, whatever its
				// current status.
				int idx = items.indexOf(itemData);
				if (idx != -1) {
					((HashMap) items.get(idx)).put("STATU", "3");
					notifyDataSetChanged();
					((TJBActivity) activity)
							.startUpload((String) itemData.get("ID"));
				}
				break;
			case R.id.tb_delete:
				itemData = (HashMap) v.getTag();
				((TJBActivity) activity)
						.deleteRecord((String) itemData.get("ID"));
				// The record is deleted through the activity before it leaves the list.
				items.remove(itemData);
				notifyDataSetChanged();
				break;
			case R.id.tb_detail:
				itemData = (HashMap) v.getTag();
				((TJBActivity) activity).openRecord(itemData);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.xq_list_dbitem, null);
		}
		HashMap<String, String> item = getItemMap(position);
		String statu = (String) item.get("STATU");

		RelativeLayout text_layout = (RelativeLayout) convertView
				.findViewById(R.id.tjb_text_layout);
		// 进度
		LinearLayout progress_layout = (LinearLayout) convertView
				.findViewById(R.id.tjb_progress_layout);
		// 展示按钮
		LinearLayout oper_layout = (LinearLayout) convertView
				.findViewById(R.id.tjb_oper_layout);

		// Both optional areas start hidden because a recycled row may still show them from an
		// earlier record.
		oper_layout.setVisibility(View.GONE);
		progress_layout.setVisibility(View.GONE);

		TextView tv_name = (TextView) convertView
				.findViewById(R.id.tv_tjb_zdm);
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_tjb_sj);

		TextView tb_upload = (TextView) convertView
				.findViewById(R.id.tb_upload);
		TextView tb_delete = (TextView) convertView
				.findViewById(R.id.tb_delete);
		TextView tb_detail = (TextView) convertView
				.findViewById(R.id.tb_detail);

		tv_name.setText(item.get("NAME"));
		tv_date.setText(item.get("CHECK_TIME"));

		Button ivBtn = (Button) convertView.findViewById(R.id.tjb_iv);
		ivBtn.setVisibility(View.VISIBLE);

		if ("0".equals(statu)) {
			ivBtn.setText("");
			if ("0".equals(item.get("EXPAND"))) {
				ivBtn.setBackgroundResource(R.drawable.tb_down);
			} else {
				ivBtn.setBackgroundResource(R.drawable.tb_up);
				oper_layout.setVisibility(View.VISIBLE);
			}
		} else if ("1".equals(statu)) {
			progress_layout.setVisibility(View.VISIBLE);
			ivBtn.setText("暂停");
			ivBtn.setBackgroundResource(R.drawable.jwd);

			tv_date.setText("上传中...");
			ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.tjb_progress);
			// 获取该任务需要上传文件的总和
			int allCount = Integer.valueOf((String) item.get("ALLCOUNT"));
			// A record with ALLCOUNT 0 is treated as one file, so the percentage below never
			// divides by zero.
			if (allCount == 0) {
				allCount = 1;
			}
			// 获取剩余上传文件数量
			int uncount = Integer.valueOf((String) item.get("UNCOUNT"));
			// Each file is worth 100 progress units so that per-file progress can be added later;
			// with ALLCOUNT 4 and UNCOUNT 1 the bar shows 300 of 400 and the label reads 75%.
			progressBar.setMax(allCount * 100);
			progressBar.setProgress((allCount - uncount) * 100);

			int preBar = (allCount - uncount) * 100 / allCount;
			TextView tv_tjb_v = (TextView) convertView
					.findViewById(R.id.tv_tjb_v);
			tv_tjb_v.setText(preBar + "%");
		} else if ("2".equals(statu)) {
			ivBtn.setText("续传");
			ivBtn.setBackgroundResource(R.drawable.jwd);
		} else if ("4".equals(statu)) {// 上传失败
			tv_date.setText("上传失败...");
			ivBtn.setText("重试");
			ivBtn.setBackgroundResource(R.drawable.jwd);
		} else if ("3".equals(statu)) {// 等待上传
			tv_date.setText("等待上传中...");
			ivBtn.setText("取消");
			ivBtn.setBackgroundResource(R.drawable.jwd);
		}
		// Every clickable view, and the row itself, carries the record map as its tag, so the one
		// shared listener, and code walking the list's child views, can match a view to its
		// record.
		ivBtn.setTag(item);
		ivBtn.setOnClickListener(this.clickListener);

		// 整个列表项点击
		text_layout.setTag(item);
		text_layout.setOnClickListener(this.clickListener);

		// upload_layout,更多标签项中的按钮
		tb_upload.setTag(item);
		tb_upload.setOnClickListener(this.clickListener);
		tb_delete.setTag(item);
		tb_delete.setOnClickListener(this.clickListener);
		tb_detail.setTag(item);
		tb_detail.setOnClickListener(this.clickListener);

		// 列表项属性
		convertView.setTag(item);

		return convertView;
	}
}
