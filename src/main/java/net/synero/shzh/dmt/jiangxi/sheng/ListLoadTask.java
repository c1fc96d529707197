/*
 * Reads every row of uploadListTable, newest first, into the list activity's uploadRecords on a
 * background thread while dialog 2003 is shown. When it finishes, the dialog is removed. The first
 * run builds the adapter with the delete and upload listeners and attaches it to the list view,
 * and later runs only notify the existing adapter.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.os.AsyncTask;

import net.synero.shzh.dmt.UploadListAdapter;

    class ListLoadTask extends AsyncTask
    {

        final DMTListActivity activity;

        protected void onPostExecute(Object result)
        {
            activity.removeDialog(2003);
            // Only the first load creates the adapter, and the search box filters nothing until
            // then.
            if(activity.adapter == null)
            {
                activity.adapter = new UploadListAdapter(activity, activity.uploadRecords);
                activity.adapter.setDeleteListener(activity.deleteListener);
                activity.adapter.setUploadListener(activity.uploadListener);
                activity.uploadList.setAdapter(activity.adapter);
            } else
            {
                activity.adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

        protected void onPreExecute()
        {
            activity.showDialog(2003);
            super.onPreExecute();
        }

        protected Object doInBackground(Object params[])
        {
            // Runs on the worker thread, and the assignment replaces the list object rather than
            // filling the old one.
            activity.uploadRecords = activity.dbHelper.query("uploadListTable", null, null, null, "time desc");
            return null;
        }

        ListLoadTask(DMTListActivity listActivity)
        {
            activity = listActivity;
        }
    }
