/*
 * Holds the group row's name view so a recycled group row skips the view lookup.
 */
package net.synero.shzh.zmjk;

import android.widget.TextView;

/**
 * 用于分组视图的持有类
 */
final class GroupViewHolder {
	TextView nameView;// 站名称
}
