/*
 * Starts UploadService for one record when the adapter's upload action fires. It sends operation
 * code 2001, the record key and the upload URL.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Intent;

import net.synero.shzh.dmt.OnItemUploadListener;
import net.synero.shzh.dmt.UploadService;

final class DMTListActivity$4 implements OnItemUploadListener {

    final DMTListActivity activity;
    @Override
    public void onItemUpload(String uploadKeyId) {
        Intent intent = new Intent(activity, UploadService.class);
        intent.putExtra("op", 2001);
        intent.putExtra("uploadKeyId", uploadKeyId);
        // uploadUrl is filled from APPURL in onHide and stays null until then.
        intent.putExtra("url", activity.uploadUrl);
        activity.startService(intent);
    }

    DMTListActivity$4(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
