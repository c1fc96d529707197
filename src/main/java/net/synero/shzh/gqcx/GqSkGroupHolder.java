/*
 * Holds a group row's caption TextView, kept as that row's view tag.
 */
package net.synero.shzh.gqcx;

import android.widget.TextView;

final class GqSkGroupHolder {
    TextView groupName;

    final GqSkExpandableAdapter owner;

    GqSkGroupHolder(GqSkExpandableAdapter owner) {
        this.owner = owner;
    }
}
