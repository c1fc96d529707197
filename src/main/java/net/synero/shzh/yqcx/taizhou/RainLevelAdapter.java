/*
 * Supplies the fixed rainfall-grade choices for the grade list in the region panel: six rows, each
 * an icon and a range label. Rows are built from three parallel arrays indexed by position. Each
 * row carries its label and integer grade as view tags, which the panel's item click reads back
 * instead of calling getItem.
 */
package net.synero.shzh.yqcx.taizhou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.synero.shzh.R;

/**
 * 台州雨情查询-降水量等级Adapter
 */
public final class RainLevelAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 图标数组
     */
    private int[] levelIcons = new int[]{
            R.drawable.yqrec_1,
            R.drawable.yqrec_2,
            R.drawable.yqrec_3,
            R.drawable.yqrec_4,
            R.drawable.yqrec_5,
            R.drawable.yqrec_6,
    };

    /**
     * 降水等级数值数组
     */
    private int[] levelValues = new int[]{
            1, 2, 3, 4, 5, 6,
    };

    /**
     * 降水等级名称数组
     */
    private String[] levelLabels = new String[]{
            "0.1-10", "10-25", "25-50", "50-100", "100-250", "250以上"
    };

    public RainLevelAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count comes from the icon array, so the value and label arrays must stay the same
        // length or getView would index past their end.
        return levelIcons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View realConvertView;
        if (convertView == null) {
            realConvertView = View.inflate(context, R.layout.yq_selectbox_lj_item, null);
        } else {
            realConvertView = convertView;
        }

        final TextView textview_dom = (TextView) realConvertView.findViewById(R.id.tvLj);
        final ImageView imageview_dom = (ImageView) realConvertView.findViewById(R.id.ivlj);

        textview_dom.setText(this.levelLabels[position]);
        imageview_dom.setImageResource(this.levelIcons[position]);

        realConvertView.setTag(R.id.name, this.levelLabels[position]);
        // For position 2 the row shows "25-50" with icon yqrec_3 and is tagged with value 3,
        // stored as an Integer that the panel unboxes.
        realConvertView.setTag(R.id.value, this.levelValues[position]);

        return realConvertView;
    }
}
