/*
 * Holds a group row's caption TextView for GqXhExpandableAdapter, stored as the view tag.
 */
package net.synero.shzh.gqcx;

import android.widget.TextView;

final class GqXhGroupHolder {
    TextView groupName;

    final GqXhExpandableAdapter owner;

    GqXhGroupHolder(GqXhExpandableAdapter owner) {
        this.owner = owner;
    }
}
