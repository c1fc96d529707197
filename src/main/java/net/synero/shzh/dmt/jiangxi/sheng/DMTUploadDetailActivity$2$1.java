/*
 * Positive button of the still-collecting prompt. It replays a click on the collection button,
 * which stops path collection and resets the button. Sharing does not continue afterwards.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.DialogInterface;

final class DMTUploadDetailActivity$2$1 implements DialogInterface.OnClickListener {

    final DMTUploadDetailActivity$2 listener;

    public void onClick(DialogInterface dialog, int whichButton)
    {
        listener.activity.onClickListener.onClick(listener.activity.collectButton);
    }

    DMTUploadDetailActivity$2$1(DMTUploadDetailActivity$2 shareListener) {
        listener = shareListener;
    }
}
