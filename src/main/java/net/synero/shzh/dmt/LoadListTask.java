/*
 * Reloads the upload records, newest first, on a background thread while dialog 2003 is shown. On
 * the UI thread it then either creates the list adapter with its delete and upload listeners or
 * refreshes the existing one.
 */
package net.synero.shzh.dmt;

import android.os.AsyncTask;

final class LoadListTask extends AsyncTask {

	final DMTListActivity activity;

	LoadListTask(DMTListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(final Object... params) {
		// 从数据库加载上报记录
		activity.uploadItems = activity.dbHelper.query("uploadListTable", null, null, null, "time desc");
		return null;
	}

	@Override
	protected void onPostExecute(Object obj) {
		activity.removeDialog(2003);
		// The adapter and its listeners are wired only on the first load; later loads just notify
		// the existing adapter.
		if (activity.uploadAdapter == null) {
			activity.uploadAdapter = new UploadListAdapter(activity, activity.uploadItems);
			activity.uploadAdapter.setDeleteListener(activity.deleteListener);
			activity.uploadAdapter.setUploadListener(activity.uploadListener);
			activity.uploadListView.setAdapter(activity.uploadAdapter);
		} else {
			activity.uploadAdapter.notifyDataSetChanged();
		}
		super.onPostExecute(obj);
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(2003);
		super.onPreExecute();
	}
}
