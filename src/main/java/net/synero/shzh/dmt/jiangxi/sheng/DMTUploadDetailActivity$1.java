/*
 * Click handler shared by the detail screen's picture, video and path-collection buttons, though
 * only the collection button's id is acted on. Each press flips isCollecting and sends
 * LocationService op 1001 to start or 1002 to stop. It also swaps the button's background and
 * label so the button offers the opposite action.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.R;
import net.synero.shzh.dmt.LocationService;

final class DMTUploadDetailActivity$1 implements android.view.View.OnClickListener {

    final DMTUploadDetailActivity activity;
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.btn_collectionStar_Stop:
            Intent intent = new Intent();
            intent.setClass(activity, LocationService.class);
            // The flag decides which op is sent, not the label. The button and the service
            // therefore only stay in step through this toggle.
            if (activity.isCollecting == false) {
                intent.putExtra("op", 1001);
                activity.isCollecting = true;
                activity.collectButton.setBackgroundResource(R.drawable.media_btn_stop);
                activity.collectButton.setText("结束采集路径");
            } else {
                intent.putExtra("op", 1002);
                activity.isCollecting = false;
                activity.collectButton.setBackgroundResource(R.drawable.media_btn_star);
                activity.collectButton.setText("开始采集路径");
            }
            // The service is started on every press, with the op chosen above.
            activity.startService(intent);
            break;
        }
    }

    DMTUploadDetailActivity$1(DMTUploadDetailActivity detailActivity) {
        activity = detailActivity;
    }
}
