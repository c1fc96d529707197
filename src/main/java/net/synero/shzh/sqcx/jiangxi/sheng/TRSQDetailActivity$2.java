/*
 * Home button handler: closes this screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so
 * an existing MainActivity lower in the back stack is brought forward and the activities above it
 * are cleared.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.main.MainActivity;

final class TRSQDetailActivity$2 implements View.OnClickListener {
    final TRSQDetailActivity activity;

    TRSQDetailActivity$2(TRSQDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
