/*
 * Host fix: Robolectric's ShadowActivity answers showDialog(id, args) with onCreateDialog(id)
 * only, so screens that create their dialogs in onCreateDialog(id, args) showed none. This shadow
 * lets Activity's own managed-dialog code run.
 */
package stub;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject private Activity real;

    @Implementation
    protected void showDialog(int id) {
        reflector(ActivityReflector.class, real).showDialog(id, null);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ActivityReflector.class, real).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(ActivityReflector.class, real).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(ActivityReflector.class, real).removeDialog(id);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
