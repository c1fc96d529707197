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

/**
 * Binds the attachments chosen on the upload screen to editable rows. Image previews are decoded
 * at reduced size from the file and videos get a fixed icon. Each row's delete icon removes its
 * attachment from the activity's list and refreshes the selected count.
 */
final class MediaAdapter extends BaseAdapter {

	final DMTUploadActivity activity;

	ArrayList items;

	MediaAdapter(DMTUploadActivity activity, ArrayList items) {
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
		MediaViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new MediaViewHolder(this);
			convertView = View.inflate(activity, R.layout.media_list_item, null);
			viewHolder.picView = (ImageView) convertView.findViewById(R.id.img_pic);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_uploadFileName);
			viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.img_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MediaViewHolder) convertView.getTag();
		}

		// 附件数据
		final Attachment attachment = (Attachment) items.get(position);
		if (attachment.type.equals("image")) {
			// 设置为true只获取图片大小
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, this decode only reads the image's width and height
			// into opts. SampleSizeCalculator uses them to pick the sample size for the real
			// decode below.
			opts.inJustDecodeBounds = true;
			// 返回为空
			BitmapFactory.decodeFile(attachment.path, opts);
			// 计算缩小比例
			opts.inSampleSize = SampleSizeCalculator.calculateInSampleSize(opts);
			// 设置为false,解析图片
			opts.inJustDecodeBounds = false;
			// 解析图片
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(attachment.path, opts);
			} catch (OutOfMemoryError e) {

			}
			// When decoding fails or runs out of memory no placeholder is set, so the image view
			// keeps whatever it showed before.
			if (bitmap != null) {
				viewHolder.picView.setImageBitmap(bitmap);
			}
		} else if (attachment.type.equals("video")) {
			viewHolder.picView.setImageResource(R.drawable.sp_x);
		}
		viewHolder.path = attachment.path;
		// 文件名称
		viewHolder.nameView.setText(attachment.name);
		// 移除
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set again on every bind, so a recycled row's icon acts on the
				// attachment it shows now. The contains check turns a repeated tap into a no-op.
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
