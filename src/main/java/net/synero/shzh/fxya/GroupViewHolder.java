/*
 * Holds the group row's label so recycled rows skip findViewById.
 */
package net.synero.shzh.fxya;

import android.widget.TextView;

final class GroupViewHolder {
    TextView label;
}
