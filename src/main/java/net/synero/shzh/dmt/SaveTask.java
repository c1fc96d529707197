package net.synero.shzh.dmt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Saves a new report and its attachments off the UI thread while dialog 2003 is shown. It then
 * returns RESULT_OK with the app info and the latest upload key to the caller and finishes the
 * activity.
 */
final class SaveTask extends AsyncTask {

	final DMTUploadActivity activity;

	SaveTask(DMTUploadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// params must hold the title, message, coordinate string and attachment list, in that
		// order; a shorter array throws ArrayIndexOutOfBoundsException.
		Object[] obj = (Object[]) params;
		String title = (String) obj[0];
		String msg = (String) obj[1];
		String jwd = (String) obj[2];
		ArrayList<Attachment> attachments = (ArrayList<Attachment>) obj[3];
		// 保存上报简述
		activity.saveUploadRecords(title, msg, jwd, attachments);
		return null;
	}

	@Override
	protected void onPostExecute(Object obj) {
		// 关闭加载
		activity.removeDialog(2003);
		Intent intent = new Intent();
		intent.putExtra("app", activity.appInfo.toString());
		// The static key is read only after saveUploadRecords has run in doInBackground.
		intent.putExtra("uploadKeyId", DMTUploadActivity.lastUploadKeyId);
		activity.setResult(Activity.RESULT_OK, intent);
		// 销毁
		activity.finish();
		super.onPostExecute(obj);
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(2003);
		super.onPreExecute();
	}
}
