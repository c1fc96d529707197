/*
 * Handles the share button on the detail screen. While a path is being collected, the user is
 * first asked to stop. Otherwise the current title, content and attachments go to
 * ShareHelper.sendEmail.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.app.AlertDialog;
import android.view.View;

final class DMTUploadDetailActivity$2 implements android.view.View.OnClickListener {

    final DMTUploadDetailActivity activity;

    public void onClick(final View v) {
        // Both texts are read when the button is clicked, so edits made on this screen are what
        // gets shared.
        final String title = activity.titleEdit.getText().toString();
        final String content = activity.contentEdit.getText().toString();

        // Choosing cancel leaves collection running and shares nothing.
        if (activity.isCollecting == true) {
            AlertDialog.Builder dialog = (new AlertDialog.Builder(
                    this.activity)).setTitle("提示").setMessage("采集路径中，是否结束采集路径")
                    .setPositiveButton("确定", new DMTUploadDetailActivity$2$1(this))
                    .setNegativeButton("取消", null);
            dialog.create().show();
        } else {
            // 分享的逻辑
            (new ShareHelper(activity)).sendEmail(title, content, activity.attachments);
        }
    }

    DMTUploadDetailActivity$2(DMTUploadDetailActivity detailActivity) {
        activity = detailActivity;
    }
}
