/*
 * Runs a login request off the UI thread: onPreExecute shows a loading dialog, doInBackground
 * fetches and parses the response for the URL given as the first parameter, and onPostExecute
 * dismisses the dialog and then either completes the login or shows the error.
 */
package net.synero.shzh.xqcheck;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import net.synero.shzh.common.JsonRequestTask;

/**
 * 登录任务
 */
final class LoginTask extends AsyncTask {
	ProgressDialog dialog;

	final TJBLogin login;

	LoginTask(TJBLogin login) {
		this.login = login;
	}

	protected final Object doInBackground(Object... params) {
		String url = (String) params[0];
		return JsonRequestTask.parseResponse(this.login, url);
	}

	protected final void onPostExecute(Object result) {
		String[] resultObj = (String[]) result;
		this.dialog.dismiss();
		// The parsed result is a string array: index 0 holds the outcome flag, and index 1 holds
		// the payload on success or the message to show on failure.
		if (resultObj[0].equals("success")) {
			TJBLogin.handleLoginResult(this.login, resultObj[1]);
			this.login.openMainActivity();
		} else {
			Toast.makeText(this.login, resultObj[1], Toast.LENGTH_SHORT).show();
		}
	}

	public final void onPreExecute() {
		this.dialog = login.createLoadingDialog();
		this.dialog.show();
	}
}
