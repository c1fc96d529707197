/*
 * Shows the attachments chosen on the upload screen as rows with a thumbnail, a name and a delete
 * icon. Recycled row views are reused through an UploadViewHolder kept in each view's tag. Images
 * are decoded at reduced size from their path, and videos get a fixed icon. Tapping delete removes
 * the attachment from the activity's attachments list, notifies the activity's attachmentAdapter
 * and updates its selected count.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.synero.shzh.R;
import net.synero.shzh.dmt.Attachment;
import net.synero.shzh.dmt.SampleSizeCalculator;

final class UploadMediaAdapter extends BaseAdapter {

		ArrayList items;
		final DMTUploadActivity activity;

		UploadMediaAdapter(final DMTUploadActivity paramArrayList,
				ArrayList items) {
			this.activity = paramArrayList;
			this.items = items;
		}

		/**
		 * A null list counts as empty.
		 */
		public final int getCount() {
			int i;
			if (this.items == null)
				i = 0;
			else
				i = this.items.size();
			return i;
		}

		public final Object getItem(int paramInt) {
			return this.items.get(paramInt);
		}

		public final long getItemId(int paramInt) {
			return paramInt;
		}

		public final View getView(int position, View convertView,
				ViewGroup paramViewGroup) {
			UploadViewHolder holder;
			Bitmap bitmap = null;
			// Views are inflated and looked up only once; a recycled view returns its holder from
			// the tag.
			if (convertView == null) {
				holder = new UploadViewHolder(this);
				convertView = View.inflate(activity, R.layout.media_list_item, null);
				holder.picView = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_uploadFileName);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.img_delete);
				convertView.setTag(holder);
			} else {
				holder = (UploadViewHolder) convertView.getTag();
			}

			final Attachment attach = (Attachment) this.items.get(position);
			if (attach.type.equals("image")) {
				BitmapFactory.Options localOptions1 = new BitmapFactory.Options();
				// This bounds-only decode fills in the width and height without allocating pixels,
				// so the sample size can be chosen before the real decode.
				localOptions1.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(attach.path, localOptions1);
				int i1 = SampleSizeCalculator
						.calculateInSampleSize(localOptions1);
				// With a sample size of 2, a 1200x800 picture decodes to 600x400, a quarter of the
				// pixels.
				localOptions1.inSampleSize = i1;
				localOptions1.inJustDecodeBounds = false;
				Bitmap bitmap2;
				try {
					bitmap2 = BitmapFactory.decodeFile(
							attach.path, localOptions1);
					bitmap = bitmap2;
				} catch (OutOfMemoryError e1) {
				}
				// Only a decoded bitmap is set; a null result from a missing or unreadable file
				// sets nothing.
				if (bitmap != null) {
					holder.picView.setImageBitmap(bitmap);
				}
			} else if (attach.type.equals("video")) {
				holder.picView.setImageResource(R.drawable.sp_x);
			}
			holder.path = attach.path;
			holder.nameView.setText(attach.name);
			// Replaced on each bind so the listener holds the attachment now shown in this row.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					// The contains check stops a repeated tap from removing or notifying twice.
					if (activity.attachments.contains(attach)) {
						activity.attachments.remove(attach);
						activity.attachmentAdapter.notifyDataSetChanged();
						activity.updateSelectCount();
					}
				}
			});
			return convertView;

		}
	}
