/*
 * Caches a row's checkbox so ConcernSkAdapter can reuse it on recycled rows.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.widget.CheckBox;

final class ViewHolder {
	CheckBox checkBox;
}
