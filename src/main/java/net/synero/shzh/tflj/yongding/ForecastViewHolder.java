/*
 * Holds the typhoon number and the CheckedTextView that YearListAdapter keeps in each row's tag.
 */
package net.synero.shzh.tflj.yongding;

import android.widget.CheckedTextView;

public final class ForecastViewHolder {
    final TFLJSettingActivity activity;

    public ForecastViewHolder(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    public String         yearNo;
    public CheckedTextView checkedView;
}
