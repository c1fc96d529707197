/*
 * Reads the APPNODE array from the activity's app info in the background, then on the UI thread
 * wraps it in a MainMenuAdapter and installs that adapter on the menu list.
 */
package net.synero.shzh.xqcheck;

import android.os.AsyncTask;

import org.json.JSONArray;

final class MainMenuLoadTask extends AsyncTask {
	final TJBMainActivity activity;

	MainMenuLoadTask(TJBMainActivity activity) {
		this.activity = activity;
	}

	private JSONArray loadAppNodes() {
		// Stays null when APPNODE is absent or is not an array; the adapter then reports zero
		// rows.
		JSONArray appNodes = null;
		try {
			appNodes = activity.appInfo.optJSONArray("APPNODE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appNodes;
	}

	protected final Object doInBackground(Object... params) {
		return loadAppNodes();
	}

	protected final void onPostExecute(Object result) {
		JSONArray appNodes = (JSONArray) result;
		MainMenuAdapter adapter = new MainMenuAdapter(this.activity, appNodes);
		this.activity.menuList.setAdapter(adapter);
	}
}
