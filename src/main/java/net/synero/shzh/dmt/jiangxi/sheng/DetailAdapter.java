/*
 * Fills the rows of the upload-detail attachment list from a list of Attachment objects. Recycled
 * row views are reused through a DetailViewHolder kept in each view's tag. Images are decoded at
 * reduced size from their file path, videos get a fixed icon, and the delete icon is hidden in
 * this list. LoadAttachmentsTask builds this adapter over the activity's attachments list, and the
 * delete listener edits that same list directly before notifying the activity's adapter and
 * refreshing its selected count.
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

final class DetailAdapter extends BaseAdapter {

    final DMTUploadDetailActivity activity;
    /**
     * The constructor stores the reference without copying it, so changes to the list show after
     * notifyDataSetChanged.
     */
    ArrayList items;

    DetailAdapter(final DMTUploadDetailActivity activity, ArrayList items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    /**
     * A null list counts as an empty list instead of failing.
     */
    public final int getCount() {
        int i;
        if (this.items == null) {
            i = 0;
        } else {
            i = this.items.size();
        }
        return i;
    }

    public final Object getItem(int paramInt) {
        // Unlike getCount, this needs a non-null list and an index below its size.
        return this.items.get(paramInt);
    }

    public final long getItemId(int paramInt) {
        // The position is the id, so ids shift when an earlier item is removed.
        return paramInt;
    }

    public final View getView(final int paramInt, View view,
            ViewGroup paramViewGroup) {
        final DetailViewHolder holder;
        Bitmap localBitmap2 = null;
        // Only a fresh view is inflated and wired up; a recycled view already carries its holder
        // in its tag.
        if (view == null) {
            holder = new DetailViewHolder(this);
            view = View.inflate(activity, R.layout.media_list_item, null);
            holder.picView = (ImageView) view.findViewById(R.id.img_pic);
            holder.nameView = (TextView) view
                    .findViewById(R.id.tv_uploadFileName);
            holder.deleteView = (ImageView) view.findViewById(R.id.img_delete);
            // Hidden for every row this adapter inflates.
            holder.deleteView.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (DetailViewHolder) view.getTag();
        }
        final Attachment attach = (Attachment) this.items.get(paramInt);
        // Only the image and video types set a picture, and a null type throws here.
        if (attach.type.equals("image")) {
            BitmapFactory.Options localOptions1 = new BitmapFactory.Options();
            // This first pass reads only the image bounds into the options without allocating
            // pixels, so the sample size can be computed from the width and height.
            localOptions1.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(attach.path, localOptions1);
            int i1 = SampleSizeCalculator.calculateInSampleSize(localOptions1);
            // A sample size of 4, for example, keeps every fourth pixel in each direction, so a
            // 2000x1600 photo decodes to 500x400.
            localOptions1.inSampleSize = i1;
            localOptions1.inJustDecodeBounds = false;
            Bitmap localBitmap;
            try {
                // decodeFile returns null for a missing or unreadable file, and that case falls to
                // the red placeholder drawable.
                localBitmap2 = BitmapFactory.decodeFile(attach.path, localOptions1);
                localBitmap = localBitmap2;
                if (localBitmap != null) {
                    holder.picView.setImageBitmap(localBitmap);
                } else {
                    holder.picView.setImageResource(R.drawable.media_gb_red);
                }
            } catch (final OutOfMemoryError e) {
                // The decode threw before assigning, so localBitmap2 still holds its initial null
                // and the placeholder is shown.
                localBitmap = localBitmap2;
                if (localBitmap != null) {
                    holder.picView.setImageBitmap(localBitmap);
                } else {
                    holder.picView.setImageResource(R.drawable.media_gb_red);
                }
            }
        } else if (attach.type.equals("video")) {
            holder.picView.setImageResource(R.drawable.sp_x);
        }
        holder.path = attach.path;
        holder.nameView.setText(attach.name);
        // A new listener is set on every bind, replacing the one from the row's previous use, so a
        // tap always refers to the attachment now shown in this row.
        holder.deleteView
                .setOnClickListener(new android.view.View.OnClickListener() {

                    public final void onClick(final View v) {
                        // The contains check makes a second tap on an item that was already
                        // removed do nothing.
                        if (activity.attachments.contains(attach)) {
                            activity.attachments.remove(attach);
                            activity.detailHelper.notifyDataSetChanged();
                            activity.refreshSelectedCount();
                        }
                    }
                });
        return view;
    }
}
