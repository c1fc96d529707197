/*
 * Holds a group row's name TextView, kept as the row's tag for reuse.
 */
package net.synero.shzh.xgzl.hangzhou;

import android.widget.TextView;

final class GroupViewHolder
{
    TextView nameView;
}
