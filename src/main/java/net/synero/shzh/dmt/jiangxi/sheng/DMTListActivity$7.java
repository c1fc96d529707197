/*
 * Opens the detail screen for a tapped list row. The row's map supplies the title, content,
 * lonlats value and record key, which travel in a Bundle together with the app settings text.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class DMTListActivity$7 implements AdapterView.OnItemClickListener {

    final DMTListActivity activity;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap item = (HashMap) parent.getItemAtPosition(position);
        // The key is also kept in a static field, so it outlives this click and the activity
        // instance.
        DMTListActivity.selectedUploadKeyId = (String) item.get("uploadKeyId");
        Intent intent = new Intent();
        intent.setClass(activity, DMTUploadDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("mTitle", (String) item.get("title"));
        mBundle.putString("mContent", (String) item.get("content"));
        // The lonlats value travels under the extra name mJwdCount, which DMTUploadDetailActivity
        // reads into lonlatsText.
        mBundle.putString("mJwdCount", (String) item.get("lonlats"));
        mBundle.putString("uploadId", (String) item.get("uploadKeyId"));
        mBundle.putString("app", activity.appInfo.toString());
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }

    DMTListActivity$7(DMTListActivity listActivity) {
        activity = listActivity;
    }
}
