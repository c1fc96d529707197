/*
 * Background task that fetches a URL through JsonRequestTask and shows the progress bar while it
 * runs. A non-empty JSON array goes to the result listener; anything else goes to the fail
 * listener.
 */
package net.synero.shzh.common.pic;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;

import org.json.JSONArray;

/**
 * Loads the timed image list of a picture series: RESULT is a JSON array of {URL, TIME}.
 */
public final class PicLoadTask extends AsyncTask<String, Void, JSONArray> {
	private final Context context;
	private final View progressBar;
	private LoadResultListener resultListener;
	private LoadFailListener failListener;

	/** folder names the series' cache folder, which PlaybackController fills. */
	public PicLoadTask(Context context, String folder, View root) {
		this.context = context;
		this.progressBar = root.findViewById(R.id.progressbar_updown);
	}

	public void setResultListener(LoadResultListener listener) {
		resultListener = listener;
	}

	public void setFailListener(LoadFailListener listener) {
		failListener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected JSONArray doInBackground(String... urls) {
		// The response pair holds a status in [0] and the body in [1].
		String[] result = JsonRequestTask.parseResponse(context, urls[0]);
		try {
			return result[0].equals("success") ? new JSONArray(result[1]) : null;
		} catch (Exception e) {
			// A non-success status and an unparseable body both end as null, so onNoData covers
			// errors and empty lists alike.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONArray data) {
		progressBar.setVisibility(View.GONE);
		if (data != null && data.length() > 0) {
			// Both listeners must be set before the task runs, since neither is checked for null.
			resultListener.onSuccess(data);
		} else {
			failListener.onNoData();
		}
	}
}
