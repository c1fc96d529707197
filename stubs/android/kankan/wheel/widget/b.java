/*
 * Stand-in for the android-wheel library: the listener a WheelView tells when the user settles
 * on a new item. The view passed is the item view of the newly selected row.
 */
package kankan.wheel.widget;

import android.view.View;

public interface b {

    void a(View view);
}
