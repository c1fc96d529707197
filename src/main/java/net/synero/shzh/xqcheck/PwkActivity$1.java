/*
 * Loads one record's detail off the UI thread and fills the activity's form with it. onStart
 * creates and shows the progress dialog that onResult later dismisses, so onStart must run first.
 * runInBackground returns a two-element status/payload array, and onResult reads the payload as
 * JSON on success or as the error text otherwise.
 */
package net.synero.shzh.xqcheck;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONObject;

final class PwkActivity$1 implements TaskCallback {
	ProgressDialog progressDialog;
	final PwkActivity activity;

	PwkActivity$1(PwkActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object runInBackground(Object... params) {
		// The only parameter is the detail URL that loadDetail has already filled in.
		return JsonRequestTask.parseResponse(this.activity, ((String[]) params)[0]);
	}

	@Override
	public final void onStart() {
		this.progressDialog = this.activity.createLoadingDialog();
		this.progressDialog.show();
	}

	@Override
	public final void onResult(Object result) {
		String[] msg = (String[]) result;
		this.progressDialog.dismiss();
		JSONObject jobj = null;
		if (msg[0].equals("success")) {
			try {
				jobj = new JSONObject(msg[1]);
			} catch (Exception e) {
				e.printStackTrace();
				// An empty object keeps the setText calls below valid, since optString then yields
				// an empty string for every key and the fields are cleared.
				jobj = new JSONObject();
				this.activity.showErrorDialog(this.activity.getString(R.string.dataparseerror));
			}
			this.activity.nameEdit.setText(jobj.optString("NAME"));
			this.activity.remarkEdit.setText(jobj.optString("REMARK"));
			this.activity.jwdText.setText(jobj.optString("JWD"));
			this.activity.pfTypeText.setText(jobj.optString("PF_TYPE"));
			this.activity.rhTypeText.setText(jobj.optString("RH_TYPE"));
			this.activity.bindDetail(this.activity.picText, jobj, "PIC");
		} else {
			this.activity.showErrorDialog(msg[1]);
		}
	}

	@Override
	public final void onProgress(Object... progress) {
	}

}
