/*
 * Fills DMTUploadDetailActivity's attachment list from attachementTable on a background thread,
 * then builds or refreshes the list adapter on the UI thread. doInBackground opens a DbManager and
 * leaves it open, so the query runs on the already-open connection. onPostExecute closes it and
 * removes the dialog that onPreExecute showed.
 */
package net.synero.shzh.dmt;

import android.os.AsyncTask;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.synero.util.NetworkUtil;

/**
 * Loads the attachment rows for one upload key into the activity's list, showing dialog 2003 while
 * it runs. The first argument is the key.
 */
final class LoadAttachmentsTask extends AsyncTask {

	String uploadKeyId = "";
	final DMTUploadDetailActivity activity;

	LoadAttachmentsTask(DMTUploadDetailActivity activity) {
		super();
		this.activity = activity;
	}

	protected final Object doInBackground(Object[] args) {
		try {
			// keeps the checked SQLException handler below legal
			if (false) {
				throw (SQLException) null;
			}
			// The helper is opened when external storage is mounted, as the list screen does.
			if (NetworkUtil.isSdCardAvailable()) {
				this.activity.dbHelper = new DbManager(this.activity);
				this.activity.dbHelper.open();

			}
		} catch (SQLException e) {
			Log.e("注意", "系统未检测到内存卡");
			// The task still finishes through onPostExecute, which closes whatever helper the
			// activity holds.
			return "";
		}

		this.uploadKeyId = (String) args[0];
		String[] arrayOfString = { this.uploadKeyId };
		String[] arrayOfString2 = new String[] { "_id", "uploadKeyId", "title",
				"name", "uuid", "type", "path" };
		ArrayList localArrayList = new ArrayList();

		// Rows come newest first by time, with every value as a string.
		localArrayList = this.activity.dbHelper.query(
				"attachementTable", arrayOfString2, "uploadKeyId=?",
				arrayOfString, "time desc");
		if (localArrayList.size() > 0) {
			for (int i = 0; i < localArrayList.size(); i++) {
				HashMap localHashMap = (HashMap) localArrayList.get(i);
				final Attachment localAttachment = new Attachment();
				// Only name, path, type and uuid are copied into each Attachment.
				localAttachment.name = ((String) localHashMap.get("name"));
				localAttachment.path = ((String) localHashMap.get("path"));
				localAttachment.type = ((String) localHashMap.get("type"));
				localAttachment.uuid = ((String) localHashMap.get("uuid"));
				// New attachments are appended after any the activity already holds.
				this.activity.attachments.add(localAttachment);
			}

		}
		return null;
	}

	protected final void onPostExecute(Object paramVoid) {
		this.activity.removeDialog(2003);
		if (this.activity.dbHelper != null) {
			this.activity.dbHelper.close();
		}
		// The adapter is created on the first load and is only notified on later loads.
		if (this.activity.attachmentAdapter == null) {
			this.activity.attachmentAdapter = new DetailAdapter(this.activity,
					this.activity.attachments);
			this.activity.attachmentListView
					.setAdapter(this.activity.attachmentAdapter);
		} else {
			this.activity.attachmentAdapter.notifyDataSetChanged();
		}
		this.activity.refreshSelectedCount();
		super.onPostExecute(paramVoid);
	}

	protected final void onPreExecute() {
		this.activity.showDialog(2003);
		super.onPreExecute();

	}

}
