/*
 * Reloads the upload list, then starts uploading one record, after the entry screen returns a new
 * record key. doInBackground takes the key from the first execute argument and rereads
 * uploadListTable newest first. onPostExecute then builds a new adapter, relabels the matching
 * visible row and sends UploadService op 2001 with the key and upload URL. Dialog 2003 stays up
 * for the whole reload.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import net.synero.shzh.R;
import net.synero.shzh.dmt.UploadListAdapter;
import net.synero.shzh.dmt.UploadService;
import net.synero.shzh.dmt.ViewHolder;

    class UploadStartTask extends AsyncTask
    {

        final DMTListActivity activity;
        String uploadKeyId;

        protected void onPostExecute(Object result)
        {
            activity.removeDialog(2003);
            // A fresh adapter is built because doInBackground replaced uploadRecords.
            activity.adapter = new UploadListAdapter(activity, activity.uploadRecords);
            activity.adapter.setDeleteListener(activity.deleteListener);
            activity.adapter.setUploadListener(activity.uploadListener);
            activity.uploadList.setAdapter(activity.adapter);
            // Scans only the child views currently laid out. The loop stops at the first
            // ViewHolder whose key matches, or after the last child. For example, with 5 children
            // and a match at index 2, only indexes 0 to 2 are read.
            int i = 0;
            do
            {
                if(i >= activity.uploadList.getChildCount())
                    break;
                ViewHolder holder = (ViewHolder)activity.uploadList.getChildAt(i).getTag();
                // Rows with a different key are skipped by moving to the next index.
                if(!holder.uploadKeyId.equals(uploadKeyId))
                {
                    i++;
                    continue;
                }
                View view = activity.uploadList.getChildAt(i);
                if(view != null)
                {
                    view.findViewById(R.id.prb_progress);
                    TextView stateText = (TextView)view.findViewById(R.id.tv_state);
                    view.findViewById(R.id.tv_upload);
                    // Only the matching row's state text changes, to a fixed label.
                    stateText.setText("\u4E0A\u4F20\u4E2D...");
                }
                break;
            } while(true);
            // The service is started whether or not a matching row was found on screen.
            Intent intent = new Intent(activity, UploadService.class);
            intent.putExtra("op", 2001);
            intent.putExtra("uploadKeyId", uploadKeyId);
            intent.putExtra("url", activity.uploadUrl);
            activity.startService(intent);
            super.onPostExecute(result);
        }

        protected void onPreExecute()
        {
            activity.showDialog(2003);
            super.onPreExecute();
        }

        protected Object doInBackground(Object params[])
        {
            // The key is set here, so the empty value from the constructor holds until the
            // background step runs.
            uploadKeyId = ((String[])params)[0];
            activity.uploadRecords = activity.dbHelper.query("uploadListTable", null, null, null, "time desc");
            return null;
        }

        UploadStartTask(DMTListActivity listActivity)
        {
            activity = listActivity;
            uploadKeyId = "";
        }
    }
