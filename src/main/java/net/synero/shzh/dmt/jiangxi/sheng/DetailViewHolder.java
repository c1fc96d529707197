/*
 * Holds the views and file path of one attachment row, stored in the row's tag by DetailAdapter so
 * recycled rows skip view lookups.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.widget.ImageView;
import android.widget.TextView;

final class DetailViewHolder {

    ImageView deleteView;
    ImageView picView;
    String path;
    TextView nameView;
    final DetailAdapter adapter;

    DetailViewHolder(final DetailAdapter paramUploadMediaAdapter) {
        this.adapter = paramUploadMediaAdapter;
    }
}
