/*
 * Opens the file of the tapped attachment with FileOpener.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import net.synero.shzh.dmt.Attachment;
import net.synero.util.FileOpener;

final class DMTUploadDetailActivity$3 implements AdapterView.OnItemClickListener {

    final DMTUploadDetailActivity activity;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used as an index straight into attachments, so the list view must
        // show that list in the same order.
        Attachment item = (Attachment) activity.attachments.get(position);

        String filename = item.path;

        // An attachment whose path is the empty string is ignored.
        if (!filename.equals(""))
            FileOpener.openFile(new File(filename), activity);
    }

    DMTUploadDetailActivity$3(DMTUploadDetailActivity detailActivity) {
        activity = detailActivity;
    }
}
