/*
 * Lists photo and video attachments, each a HashMap with PATH, TYPE and NAME keys, showing a
 * downscaled image thumbnail or a fixed video icon beside the name. Rows reuse their views through
 * a MediaViewHolder stored as the view's tag. Unless the mode is 2, each row shows a delete button
 * that asks the hosting MediaDetailActivity to remove that attachment.
 */
package net.synero.shzh.xqcheck;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.R;
import net.synero.shzh.dmt.SampleSizeCalculator;

/**
 * 照片显示的adapter
 */
public final class MediaListAdapter2 extends BaseAdapter {
	/**
	 * 数据源
	 */
	private ArrayList items;
	/**
	 * A value of 2 hides the delete button on every row; any other value shows it.
	 */
	private int mode;

	/**
	 * 此adapter所在的Activity
	 */
	Activity activity;

	public MediaListAdapter2(Activity activity, ArrayList items, int mode) {
		this.items = items;
		this.activity = activity;
		this.mode = mode;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		return (items == null) ? 0 : items.size();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		return items.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		MediaViewHolder holder = null;
		// View lookups run only when a row is first inflated; recycled rows reuse the holder kept
		// in their tag.
		if (convertView == null) {
			holder = new MediaViewHolder(this);
			convertView = View.inflate(activity, R.layout.media_list_item, null);
			holder.thumbnailView = (ImageView) convertView
					.findViewById(R.id.img_pic);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_uploadFileName);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.img_delete);
			holder.deleteButton.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (MediaViewHolder) convertView.getTag();
		}

		final HashMap item = (HashMap) items.get(position);
		String path = (String) item.get("PATH");

		if ("image".equals(item.get("TYPE"))) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into opts, so the sample size can be
			// computed before any pixels are decoded.
			opts.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = SampleSizeCalculator
					.calculateInSampleSize(opts);
			opts.inJustDecodeBounds = false;
			// An OutOfMemoryError during the full decode falls back to a placeholder image instead
			// of crashing the list.
			try {
				bitmap = BitmapFactory.decodeFile(path, opts);
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}

			if (bitmap != null) {
				holder.thumbnailView.setImageBitmap(bitmap);
			} else {
				holder.thumbnailView
						.setImageResource(R.drawable.media_gb_red);
			}
		} else if ("video".equals(item.get("TYPE"))) {
			holder.thumbnailView.setImageResource(R.drawable.sp_x);
		}

		holder.path = path;
		holder.nameView.setText((CharSequence) item.get("NAME"));
		// Visibility is set on every bind because a recycled row may still carry the previous
		// record's setting.
		if (mode == 2) {
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		// 删除按钮点击事件
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			// The listener is replaced on each bind, so a recycled row removes the attachment it
			// currently shows, found through the final item captured here.
			public void onClick(View v) {
				((MediaDetailActivity) activity).removeAttachment(item);
			}
		});
		return convertView;
	}

}
