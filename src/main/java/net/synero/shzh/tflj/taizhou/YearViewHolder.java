/*
 * Per-row state for the typhoon list: the row's CheckedTextView and raw typhoon number, set by
 * YearListAdapter and read by YearItemClickListener.
 */
package net.synero.shzh.tflj.taizhou;

import android.widget.CheckedTextView;

public final class YearViewHolder {
    public CheckedTextView checkedView;
    public String yearNo;
    
    final TFLJSettingActivity activity;
    
    public YearViewHolder(TFLJSettingActivity activity) {
        this.activity = activity;
    }
}
