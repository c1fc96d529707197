/*
 * Binds a list of Attachment objects to read-only rows on the upload detail screen. Images are
 * decoded at reduced size from their file path, videos get a fixed icon, and each row shows the
 * file name. The delete icon is hidden when a row is inflated.
 */
package net.synero.shzh.dmt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.synero.shzh.R;

final class DetailAdapter extends BaseAdapter {

	final DMTUploadDetailActivity activity;

	ArrayList items;

	DetailAdapter(DMTUploadDetailActivity activity, ArrayList items) {
		super();
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder viewHolder = null;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its view tag.
		if (convertView == null) {
			viewHolder = new DetailViewHolder(this);
			convertView = View.inflate(activity, R.layout.media_list_item, null);
			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.img_pic);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_uploadFileName);
			viewHolder.deleteView = (ImageView) convertView
					.findViewById(R.id.img_delete);
			viewHolder.deleteView.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DetailViewHolder) convertView.getTag();
		}

		// 附件数据
		final Attachment attachment = (Attachment) items.get(position);
		if (attachment.type.equals("image")) {
			// 设置为true只获取图片大小
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Two-pass decode: with inJustDecodeBounds set, the first call only fills the image's
			// width and height into opts. SampleSizeCalculator turns those into a sample size, and
			// the second call decodes the reduced bitmap.
			opts.inJustDecodeBounds = true;
			// 返回为空
			BitmapFactory.decodeFile(attachment.path, opts);
			// 计算缩小比例
			opts.inSampleSize = SampleSizeCalculator
					.calculateInSampleSize(opts);
			// 设置为false,解析图片
			opts.inJustDecodeBounds = false;
			// 解析图片
			Bitmap bitmap = null;
			// An OutOfMemoryError leaves bitmap null and falls through to the red placeholder, the
			// same one shown when the file cannot be decoded.
			try {
				bitmap = BitmapFactory.decodeFile(attachment.path, opts);
			} catch (OutOfMemoryError e) {

			}
			if (bitmap != null) {
				viewHolder.picView.setImageBitmap(bitmap);
			}else {
				viewHolder.picView.setImageResource(R.drawable.media_gb_red);
			}
		} else if (attachment.type.equals("video")) {
			viewHolder.picView.setImageResource(R.drawable.sp_x);
		}
		// The path is reset on every bind because a recycled row may have shown another
		// attachment.
		viewHolder.path = attachment.path;
		// 文件名称
		viewHolder.nameView.setText(attachment.name);
		// 移除
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the attachment only if it is still in the activity's list, then
				// refreshes that list and the selected count.
				if (activity.attachments.contains(attachment)) {
					activity.attachments.remove(attachment);
					// 刷新附件列表
					activity.attachmentAdapter.notifyDataSetChanged();
					activity.refreshSelectedCount();
				}
			}
		});
		return convertView;
	}
}
