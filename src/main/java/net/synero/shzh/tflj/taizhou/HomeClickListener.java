/*
 * Leaves the setting screen for MainActivity. FLAG_ACTIVITY_CLEAR_TOP brings an existing
 * MainActivity instance to the top and clears the activities above it, instead of stacking another
 * copy.
 */
package net.synero.shzh.tflj.taizhou;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.main.MainActivity;

final class HomeClickListener implements View.OnClickListener {
    private final TFLJSettingActivity activity;

    HomeClickListener(TFLJSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
