/*
 * Opens the upload entry screen for a new record and passes along the app settings text.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Intent;
import android.view.View;

final class DMTListActivity$2 implements View.OnClickListener {

    final DMTListActivity activity;
    @Override
    public void onClick(View v) {
        final Intent entryIntent = new Intent(activity, DMTUploadActivity.class);
        entryIntent.putExtra("app", activity.appInfo.toString());
        // DMTListActivity.onActivityResult matches request code 2005 to start uploading the record
        // key this screen returns.
        activity.startActivityForResult(entryIntent, 2005);
    }

    DMTListActivity$2(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
