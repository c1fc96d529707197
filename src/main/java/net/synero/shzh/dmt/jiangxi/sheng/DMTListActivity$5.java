/*
 * Implements EmptyMarker with no members of its own and only keeps a reference to the list
 * activity.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import net.synero.shzh.dmt.EmptyMarker;

final class DMTListActivity$5 implements EmptyMarker {
    
    final DMTListActivity activity;

    DMTListActivity$5(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
